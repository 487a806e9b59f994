/*
 * Shared base for the resource-database DAOs. Every DAO instance goes through one static helper,
 * which helper() rebuilds through DatabaseOpener whenever the database path under
 * GlobalVars.context changes. The schema and the drop list live here, so all four tables are
 * created together and dropped together on upgrade.
 */
package cn.uc.gamesdk.core.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.core.dao.DatabaseOpener;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * UI资源数据库（rex_project、rex_node、rex_file、rex_meta）的Dao基类，所有Dao共用一个连接
 */
public abstract class BaseDao {

    public static final String DB_NAME = "ucgamesdk_rex.db";

    /**
     * Raising this triggers onUpgrade, which drops all four tables and recreates them empty.
     */
    public static final int DB_VERSION = 1;

    private static final String[] DROP_TABLES = { "DROP TABLE IF EXISTS rex_project",
            "DROP TABLE IF EXISTS rex_node", "DROP TABLE IF EXISTS rex_file", "DROP TABLE IF EXISTS rex_meta" };

    private static final String[] CREATE_TABLES = {
            "CREATE TABLE rex_project (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, pack_time TEXT,"
                    + " asset_based INTEGER, is_valid INTEGER, status INTEGER, last_modified INTEGER)",
            "CREATE TABLE rex_node (_id INTEGER PRIMARY KEY AUTOINCREMENT, is_valid INTEGER, last_modified INTEGER,"
                    + " down_path TEXT, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, version TEXT)",
            "CREATE TABLE rex_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, rex_node_id INTEGER, rex_file_name TEXT,"
                    + " path TEXT, state INTEGER, last_modified INTEGER)",
            "CREATE TABLE rex_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)" };

    /**
     * Shared by all subclasses and instances. It is only read or replaced inside the synchronized
     * helper().
     */
    private static SQLiteOpenHelper helper;

    private static synchronized SQLiteOpenHelper helper() {
        // Runs on every database access. With an unchanged path, DatabaseOpener hands back the
        // same helper, so the connection is reused.
        helper = DatabaseOpener.open(helper, GlobalVars.context.getDatabasePath(DB_NAME).getPath(), DB_VERSION,
                CREATE_TABLES, DROP_TABLES);
        return helper;
    }

    /**
     * GlobalVars.context must be set before the first call.
     */
    protected SQLiteDatabase getWritableDatabase() {
        return helper().getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return helper().getReadableDatabase();
    }
}
