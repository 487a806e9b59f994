package cn.uc.gamesdk.core.account;

import cn.uc.gamesdk.core.database.RexFileDao;
import cn.uc.gamesdk.core.database.RexNodeDao;
import cn.uc.gamesdk.core.database.dao.RexMetaDao;
import cn.uc.gamesdk.core.database.dao.RexProjectDao;

/**
 * 各Dao的单例入口
 */
public class AccountRepository {

    private static RexProjectDao projectDao;

    private static RexNodeDao nodeDao;

    private static RexFileDao fileDao;

    private static RexMetaDao metaDao;

    public static synchronized RexProjectDao projectDao() {
        if (projectDao == null) projectDao = new RexProjectDao();
        return projectDao;
    }

    public static synchronized RexNodeDao nodeDao() {
        if (nodeDao == null) nodeDao = new RexNodeDao();
        return nodeDao;
    }

    public static synchronized RexFileDao fileDao() {
        if (fileDao == null) fileDao = new RexFileDao();
        return fileDao;
    }

    public static synchronized RexMetaDao metaDao() {
        if (metaDao == null) metaDao = new RexMetaDao();
        return metaDao;
    }
}
