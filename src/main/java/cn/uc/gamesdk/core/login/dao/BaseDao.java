/*
 * Base for single-table DAOs that keep one database in internal storage and an optional copy on
 * the SD card. Each side has its own helper, opened through DatabaseOpener from the same create
 * and drop statements and version, and reopened when its path changes. writableDb serves the
 * internal file. readableDb serves the SD card copy, which is also opened for writing.
 */
package cn.uc.gamesdk.core.login.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.core.dao.DatabaseOpener;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 1.x 单表数据库：内部存储一份，SD卡上一份副本（可读写）
 */
public abstract class BaseDao {

    /** SD卡上存放数据库副本的目录 */
    public static final String SD_DIR = "ucgamesdk";

    /**
     * Kept for subclasses. This base class itself never reads tableName, sortOrder or uniqueKey.
     */
    protected String tableName;

    protected String sortOrder;

    protected String uniqueKey;

    private final String createSql;

    private final String dropSql;

    private final String dbName;

    private final int dbVersion;

    private final boolean sdCopy;

    /**
     * Each helper is touched only inside its own synchronized accessor.
     */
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
        localHelper = DatabaseOpener.open(localHelper, GlobalVars.context.getDatabasePath(dbName).getPath(), dbVersion,
                new String[] { createSql }, new String[] { dropSql });
        return localHelper.getWritableDatabase();
    }

    /** SD卡上的数据库副本，可写 */
    protected synchronized SQLiteDatabase readableDb() {
        // The path is the SD card root, then SD_DIR, then dbName. This method does not check
        // hasSdDatabase itself.
        sdHelper = DatabaseOpener.open(sdHelper, UrlOpener.getSdCardPath() + "/" + SD_DIR + "/" + dbName, dbVersion,
                new String[] { createSql }, new String[] { dropSql });
        return sdHelper.getWritableDatabase();
    }

    /** 保存SD卡副本且SD卡可用 */
    public boolean hasSdDatabase() {
        // Returns false whenever the subclass turned the copy off, whatever the SD card state.
        return sdCopy && UrlOpener.isSdCardAvailable();
    }
}
