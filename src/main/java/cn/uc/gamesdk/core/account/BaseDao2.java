/*
 * Base for DAOs over one SQLite file holding the four 2.x account tables, kept in two copies: one
 * in the app's database directory and one on the SD card. Every method takes a selector, 0 for the
 * internal copy and any other value for the SD copy, and goes through database(). All reads and
 * writes hold the static LOCK shared by every subclass. Errors are logged with DB_ERROR and turned
 * into false or 0 instead of thrown. Subclasses set tableName and name their key columns.
 */
package cn.uc.gamesdk.core.account;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.dao.DatabaseOpener;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 2.x 账号数据库：account_history、ucid_game、ucid_history、qq_history 四张表在同一个文件里。
 * 选择器 0 为内部存储（应用的数据库），其他值为SD卡上的副本（可读写）。
 */
public abstract class BaseDao2 {

    private static final String TAG = "BaseDao2";

    public static final String DB_NAME = "ucgamesdk_account.db";

    /**
     * Passed to DatabaseOpener with the create and drop statements for both copies.
     */
    public static final int DB_VERSION = 1;

    /** SD卡上存放数据库副本的目录 */
    public static final String SD_DIR = "ucgamesdk";

    /** status 列不为NULL，'D'表示已删除 */
    private static final String[] CREATE_SQL = {
            "CREATE TABLE account_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, ticket TEXT,"
                    + " category INTEGER NOT NULL DEFAULT 0, last_login_time INTEGER NOT NULL DEFAULT 0,"
                    + " status TEXT NOT NULL DEFAULT '')",
            "CREATE TABLE ucid_game (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT,"
                    + " game_id INTEGER NOT NULL DEFAULT 0, game_name TEXT, last_login_time INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE ucid_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, ucid TEXT, account TEXT, password TEXT,"
                    + " auto_login INTEGER NOT NULL DEFAULT 0, game_id INTEGER NOT NULL DEFAULT 0, game_name TEXT,"
                    + " last_login_time INTEGER NOT NULL DEFAULT 0)",
            // 同步把较新的记录插入另一边，同一ucid和gameid的旧记录被替换
            "CREATE TABLE qq_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, ucid INTEGER NOT NULL DEFAULT 0,"
                    + " openid TEXT, ticket TEXT, access_token TEXT, qq_nickname TEXT, nickname TEXT, login_name TEXT,"
                    + " last_login_time INTEGER NOT NULL DEFAULT 0, gameid INTEGER NOT NULL DEFAULT 0,"
                    + " status TEXT NOT NULL DEFAULT '', ex TEXT, UNIQUE (ucid, gameid) ON CONFLICT REPLACE)" };

    /**
     * One DROP per table in CREATE_SQL, in the same order.
     */
    private static final String[] DROP_SQL = { "DROP TABLE IF EXISTS account_history",
            "DROP TABLE IF EXISTS ucid_game", "DROP TABLE IF EXISTS ucid_history", "DROP TABLE IF EXISTS qq_history" };

    /** 所有DAO共用一个数据库，也共用这把锁 */
    protected static final Object LOCK = new Object();

    /**
     * Static, so every DAO shares the two helpers; each call passes the cached helper back to
     * DatabaseOpener.open and stores what it returns, always under LOCK.
     */
    private static SQLiteOpenHelper localHelper;

    private static SQLiteOpenHelper sdHelper;

    protected String tableName;

    /** 内部存储的数据库 */
    protected SQLiteDatabase getLocalDatabase() {
        synchronized (LOCK) {
            // The path comes from GlobalVars.context, so the context must be set before the first
            // database call; a null context throws here.
            localHelper = DatabaseOpener.open(localHelper, GlobalVars.context.getDatabasePath(DB_NAME).getPath(),
                    DB_VERSION, CREATE_SQL, DROP_SQL);
            return localHelper.getWritableDatabase();
        }
    }

    /** SD卡上的数据库，可写 */
    protected SQLiteDatabase getSdDatabase() {
        synchronized (LOCK) {
            // The SD copy lives at the SD-card path followed by "/ucgamesdk/ucgamesdk_account.db".
            sdHelper = DatabaseOpener.open(sdHelper, UrlOpener.getSdCardPath() + "/" + SD_DIR + "/" + DB_NAME,
                    DB_VERSION, CREATE_SQL, DROP_SQL);
            return sdHelper.getWritableDatabase();
        }
    }

    private SQLiteDatabase database(int selector) {
        // Any nonzero selector, including a negative one, picks the SD copy.
        return selector == 0 ? getLocalDatabase() : getSdDatabase();
    }

    /** SD卡可用时才有SD卡副本可同步 */
    public boolean isSdAvailable() {
        return UrlOpener.isSdCardAvailable();
    }

    /** values 为null时返回false */
    protected boolean insertValues(ContentValues values, String table, int selector) {
        // A null values object returns false without opening a database.
        if (values == null) {
            return false;
        }
        synchronized (LOCK) {
            try {
                // SQLite's insert returns -1 on failure, so both that and an exception become
                // false.
                return database(selector).insert(table, null, values) != -1;
            } catch (Exception e) {
                Logger.log(TAG, "insert", "DB", "插入操作异常@" + table, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
                return false;
            }
        }
    }

    /** @return 更新的行数 */
    protected int updateValues(ContentValues values, String where, String table, int selector) {
        // whereArgs is null here, so the where clause must carry its values inline.
        return updateValues(values, where, null, table, selector);
    }

    protected int updateValues(ContentValues values, String where, String[] whereArgs, String table, int selector) {
        synchronized (LOCK) {
            try {
                return database(selector).update(table, values, where, whereArgs);
            } catch (Exception e) {
                Logger.log(TAG, "update", "DB", "更新操作异常@" + table, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
                return 0;
            }
        }
    }

    /** @return 删除的行数 */
    protected int delete(String table, String where, String[] whereArgs, int selector) {
        synchronized (LOCK) {
            try {
                return database(selector).delete(table, where, whereArgs);
            } catch (Exception e) {
                Logger.log(TAG, "delete", "DB", "删除操作异常@" + table, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
                return 0;
            }
        }
    }

    protected void clearTable(String table, int selector) {
        // A null where clause deletes every row of the table on the chosen side.
        delete(table, null, null, selector);
    }

    /** tableName 表的行数 */
    protected int countRows(int selector) {
        synchronized (LOCK) {
            try {
                // queryNumEntries gives a long, cast to int; it counts the subclass's tableName on
                // the chosen side.
                return (int) DatabaseUtils.queryNumEntries(database(selector), tableName);
            } catch (Exception e) {
                Logger.log(TAG, "count", "DB", "查询操作异常@" + tableName, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
                return 0;
            }
        }
    }

    /** 确定一条记录的列 */
    protected abstract String[] getKeyColumns();

    /** 清理无用记录的where条件，没有则为null */
    protected String purgeQuery() {
        // null means there is nothing to purge.
        return null;
    }
}
