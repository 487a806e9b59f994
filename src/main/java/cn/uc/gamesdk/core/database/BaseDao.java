package cn.uc.gamesdk.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * UI资源数据库（rex_project、rex_node、rex_file、rex_meta）的Dao基类，所有Dao共用一个连接
 */
public abstract class BaseDao {

    public static final String DB_NAME = "ucgamesdk_rex.db";

    public static final int DB_VERSION = 1;

    private static final String[] TABLES = { "rex_project", "rex_node", "rex_file", "rex_meta" };

    private static final String[] CREATE_TABLES = {
            "CREATE TABLE rex_project (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, pack_time TEXT,"
                    + " asset_based INTEGER, is_valid INTEGER, status INTEGER, last_modified INTEGER)",
            "CREATE TABLE rex_node (_id INTEGER PRIMARY KEY AUTOINCREMENT, is_valid INTEGER, last_modified INTEGER,"
                    + " down_path TEXT, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, version TEXT)",
            "CREATE TABLE rex_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, rex_node_id INTEGER, rex_file_name TEXT,"
                    + " path TEXT, state INTEGER, last_modified INTEGER)",
            "CREATE TABLE rex_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)" };

    private static SQLiteOpenHelper helper;

    private static Context helperContext;

    private static synchronized SQLiteOpenHelper helper() {
        Context context = GlobalVars.context.getApplicationContext();
        // 应用的Context换了就按新的Context重新打开数据库
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context;
            helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String sql : CREATE_TABLES) {
                        db.execSQL(sql);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (String table : TABLES) {
                        db.execSQL("DROP TABLE IF EXISTS " + table);
                    }
                    onCreate(db);
                }
            };
        }
        return helper;
    }

    protected SQLiteDatabase getWritableDatabase() {
        return helper().getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return helper().getReadableDatabase();
    }
}
