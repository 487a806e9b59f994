/*
 * Opens or reuses an SQLiteOpenHelper for a given file path. If the current helper already points
 * at that path it is kept. Otherwise it is closed and a new helper is built: its create step runs
 * the given statements, and its upgrade step drops and recreates. Callers keep the returned helper
 * and pass it back in on the next call.
 */
package cn.uc.gamesdk.core.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;

/**
 * 在给定路径打开 SQLite 数据库；路径变了（换了存储或应用环境）就关掉旧的，在新路径打开
 */
public class DatabaseOpener {

    /**
     * @param current 目前打开的 helper，可为 null
     * @param createSql 新建数据库时执行的语句
     * @param dropSql 升级时先执行的语句，之后重新建表
     * @return 该路径上的 helper
     */
    public static SQLiteOpenHelper open(SQLiteOpenHelper current, String path, int version,
            final String[] createSql, final String[] dropSql) {
        // The helper was built with the full path as its name, so comparing names detects a path
        // change. On the same path the helper comes back unchanged.
        if (current != null && current.getDatabaseName().equals(path)) {
            return current;
        }
        if (current != null) {
            current.close();
        }
        // Parent directories are created first so the database file can be made at that path.
        new File(path).getParentFile().mkdirs();
        return new SQLiteOpenHelper(GlobalVars.context, path, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : createSql) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade runs every drop statement and then the create statements, so stored
                // rows are lost whenever the version is raised.
                for (String sql : dropSql) {
                    db.execSQL(sql);
                }
                onCreate(db);
            }
        };
    }
}
