/*
 * Keeps the per-account, per-game login records of the ucid_gameid table the same in local storage
 * (0) and on the SD database (1) through SyncBase. Two records match only when both the account
 * and the game id are equal, so one account that played two games gives two separate records. The
 * later last-login time wins. applyDiff writes each change with insert or update into the store
 * opposite to where its item came from.
 */
package cn.uc.gamesdk.core.account.dao;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.model.GameLoginRecord;
import cn.uc.gamesdk.core.log.Logger;

import java.util.ArrayList;

/**
 * ucid_gameid表同步
 */
public class SyncUcidGameid extends SyncBase {

    /**
     * Hides SyncBase's TAG, so applyDiff here logs under this tag while sync in the base class
     * still logs under the base tag.
     */
    private static final String TAG = "Sync2xUcidGameid";

    private UcidGameidDao dao = AccountRepository.getUcidGameDao();

    /**
     * 比较被使用者更新
     */
    @Override
    protected int compare(Object e, Object e2) {
        return compareTime((GameLoginRecord) e, (GameLoginRecord) e2);
    }

    @Override
    protected void load() {
        localItems = dao.loadAll(0);
        if (dao.isSdAvailable()) {
            remoteItems = dao.loadAll(1);
        } else {
            remoteItems = null;
        }
    }

    /**
     * 应用差集，把记录写入对应的存储位置。
     */
    @Override
    protected void applyDiff(ArrayList diff) {
        Logger.log(TAG, "doSyncJob", "differ set size:" + diff.size());
        for (int i = 0; i < diff.size(); i++) {
            SyncChange c = (SyncChange) diff.get(i);
            if (c.action.equals("insert")) {
                if (c.location == 0) {
                    dao.insert((GameLoginRecord) c.item, 1);
                } else if (c.location == 1) {
                    dao.insert((GameLoginRecord) c.item, 0);
                }
            } else if (c.action.equals("update")) {
                if (c.location == 0) {
                    dao.update((GameLoginRecord) c.item, 1);
                } else if (c.location == 1) {
                    dao.update((GameLoginRecord) c.item, 0);
                }
            }
        }
    }

    protected boolean sameKey(GameLoginRecord e, GameLoginRecord e2) {
        // Both parts must agree. For example, account "a" with game 1 and account "a" with game 2
        // do not match, so each is synced on its own.
        return e.getAccount().equals(e2.getAccount()) && e.getGameId() == e2.getGameId();
    }

    protected int compareTime(GameLoginRecord e, GameLoginRecord e2) {
        // 1 means the SD item, the first argument, logged in later; equal times give 0, and
        // buildDiff then writes nothing for that pair.
        return e.getLastLoginTime() > e2.getLastLoginTime() ? 1 : e.getLastLoginTime() < e2.getLastLoginTime() ? -1
                : 0;
    }

    /**
     * 判断是否同一条记录，同一条记录定义是由子类定义。
     * 例如：同账号系统是账号字段相等就认为是同一条记录
     */
    @Override
    protected boolean isSameItem(Object e, Object e2) {
        return sameKey((GameLoginRecord) e, (GameLoginRecord) e2);
    }
}
