/*
 * Constants for the login_record table and its own database file. They are in the shape the
 * single-table BaseDao constructor takes: name, create and drop SQL, file name, version, sort
 * order and unique key.
 */
package cn.uc.gamesdk.core.login.dao;

/**
 * 1.x 记住的登录账号表，独立的数据库文件
 */
public class LoginTable {

    public static final String TABLE_NAME = "login_record";

    public static final String DB_NAME = "ucgamesdk_login.db";

    public static final int DB_VERSION = 1;

    /**
     * Newest login first.
     */
    public static final String SORT_ORDER = "lastlogin DESC";

    public static final String UNIQUE_KEY = "username";

    /**
     * Lists only the data columns; _id is left out.
     */
    public static final String[] COLUMNS = { "username", "password", "autologin", "lastlogin", "flag" };

    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT,"
            + " autologin INTEGER NOT NULL DEFAULT 0, lastlogin INTEGER NOT NULL DEFAULT 0,"
            + " flag INTEGER NOT NULL DEFAULT 0)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private LoginTable() {
    }
}
