package cn.uc.gamesdk.core.login.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;

/**
 * 1.x 单表数据库：内部存储一份，SD卡上一份副本（可读写）
 */
public abstract class BaseDao {

    /** SD卡上存放数据库副本的目录 */
    public static final String SD_DIR = "ucgamesdk";

    protected String tableName;

    protected String sortOrder;

    protected String uniqueKey;

    private final String createSql;

    private final String dropSql;

    private final String dbName;

    private final int dbVersion;

    private final boolean sdCopy;

    private SQLiteOpenHelper localHelper;

    private SQLiteOpenHelper sdHelper;

    /**
     * @param sdCopy 是否在SD卡上保存副本
     */
    protected BaseDao(String tableName, String createSql, String dropSql, String dbName, int dbVersion,
            String sortOrder, boolean sdCopy, String uniqueKey) {
        this.tableName = tableName;
        this.createSql = createSql;
        this.dropSql = dropSql;
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.sortOrder = sortOrder;
        this.sdCopy = sdCopy;
        this.uniqueKey = uniqueKey;
    }

    /** 内部存储的数据库 */
    protected synchronized SQLiteDatabase writableDb() {
        localHelper = helper(localHelper, GlobalVars.context.getDatabasePath(dbName).getPath());
        return localHelper.getWritableDatabase();
    }

    /** SD卡上的数据库副本，可写 */
    protected synchronized SQLiteDatabase readableDb() {
        sdHelper = helper(sdHelper, UrlOpener.getSdCardPath() + "/" + SD_DIR + "/" + dbName);
        return sdHelper.getWritableDatabase();
    }

    /** 保存SD卡副本且SD卡可用 */
    public boolean hasSdDatabase() {
        return sdCopy && UrlOpener.isSdCardAvailable();
    }

    /** 路径变了（换了存储或应用环境）就在新路径打开 */
    private SQLiteOpenHelper helper(SQLiteOpenHelper current, String path) {
        if (current != null && current.getDatabaseName().equals(path)) {
            return current;
        }
        if (current != null) {
            current.close();
        }
        new File(path).getParentFile().mkdirs();
        return new SQLiteOpenHelper(GlobalVars.context, path, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(createSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL(dropSql);
                onCreate(db);
            }
        };
    }
}
