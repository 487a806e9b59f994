/*
 * Lazily creates one instance of each account and resource DAO and hands them out through static
 * accessors. Each accessor is synchronized on the class, so concurrent first calls still build a
 * single object. The two instance methods mark records deleted: removeAccount by the record's ucid
 * in account_history, removeHistory in the QQ history on both the local and the SD side.
 */
package cn.uc.gamesdk.core.account;

import cn.uc.gamesdk.core.account.dao.AccountHistoryDao;
import cn.uc.gamesdk.core.account.dao.GameDao;
import cn.uc.gamesdk.core.account.dao.QqHistoryDao;
import cn.uc.gamesdk.core.account.dao.UcidGameidDao;
import cn.uc.gamesdk.core.database.RexFileDao;
import cn.uc.gamesdk.core.database.RexNodeDao;
import cn.uc.gamesdk.core.database.dao.RexMetaDao;
import cn.uc.gamesdk.core.database.dao.RexProjectDao;
import cn.uc.gamesdk.core.login.dao.LoginRecordDao;
import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;

/**
 * 各个DAO的唯一实例
 */
public class AccountRepository {

    private static AccountRepository instance;

    private static AccountHistoryDao accountDao;

    private static GameDao gameDao;

    private static LoginRecordDao baseDao;

    private static QqHistoryDao qqHistoryDao;

    private static UcidGameidDao ucidGameDao;

    private static RexProjectDao projectDao;

    private static RexNodeDao nodeDao;

    private static RexFileDao fileDao;

    private static RexMetaDao metaDao;

    /**
     * The instance holds no state of its own; the DAOs are static fields reached through the
     * static accessors.
     */
    public static synchronized AccountRepository getInstance() {
        if (instance == null)
            instance = new AccountRepository();
        return instance;
    }

    /** account_history */
    public static synchronized AccountHistoryDao accountDao() {
        if (accountDao == null)
            accountDao = new AccountHistoryDao();
        return accountDao;
    }

    /** ucid_history */
    public static synchronized GameDao gameDao() {
        if (gameDao == null)
            gameDao = new GameDao();
        return gameDao;
    }

    /**
     * Both this and getAccountDao return the same GameDao as gameDao(), that is the ucid_history
     * table.
     */
    public static GameDao getUcidHistoryDao() {
        return gameDao();
    }

    public static GameDao getAccountDao() {
        return gameDao();
    }

    /** 1.x 记住的登录账号 */
    public static synchronized LoginRecordDao baseDao() {
        if (baseDao == null)
            baseDao = new LoginRecordDao();
        return baseDao;
    }

    /** qq_history */
    public static synchronized QqHistoryDao getQqHistoryDao() {
        if (qqHistoryDao == null)
            qqHistoryDao = new QqHistoryDao();
        return qqHistoryDao;
    }

    /** ucid_game */
    public static synchronized UcidGameidDao getUcidGameDao() {
        if (ucidGameDao == null)
            ucidGameDao = new UcidGameidDao();
        return ucidGameDao;
    }

    /** 把该记录的ucid从账号历史中删除（标记为已删除） */
    public void removeAccount(HistoryRecord r) {
        // The ucid, not a login name, is put into the account field of the record handed to
        // accountDao().delete.
        AccountRecord account = new AccountRecord();
        account.setAccount(String.valueOf(r.getUcid()));
        accountDao().delete(account);
    }

    /** 把该QQ登录记录在两边都标记为已删除 */
    public void removeHistory(HistoryRecord r) {
        // Both copies are marked so neither the local nor the SD database keeps the record as
        // live.
        getQqHistoryDao().markDeletedLocal(r);
        getQqHistoryDao().markDeletedSd(r);
    }

    /**
     * The resource DAOs follow the same lazy, class-synchronized pattern.
     */
    public static synchronized RexProjectDao projectDao() {
        if (projectDao == null)
            projectDao = new RexProjectDao();
        return projectDao;
    }

    public static synchronized RexNodeDao nodeDao() {
        if (nodeDao == null)
            nodeDao = new RexNodeDao();
        return nodeDao;
    }

    public static synchronized RexFileDao fileDao() {
        if (fileDao == null)
            fileDao = new RexFileDao();
        return fileDao;
    }

    public static synchronized RexMetaDao metaDao() {
        if (metaDao == null)
            metaDao = new RexMetaDao();
        return metaDao;
    }
}
