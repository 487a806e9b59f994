/*
 * Keeps saved login records (username, password, autologin, lastlogin, flag) in the table defined
 * by LoginTable, handing its names, SQL, version, sort order and unique key to BaseDao. Public
 * methods turn AccountRecord2 values into ContentValues and back. Passwords pass through
 * PasswordCipher.encrypt on write and PasswordCipher.decrypt on read. Private helpers run the
 * insert, update, delete and query against writableDb() when lockType is 0 and readableDb()
 * otherwise; the public defaults pass 1. Database errors are logged and come back as 0, false or
 * an empty list.
 */
package cn.uc.gamesdk.core.login.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.AccountRecord2;
import cn.uc.gamesdk.core.util.crypto.PasswordCipher;

import java.util.ArrayList;

public class LoginRecordDao extends BaseDao {
	/**
	 * Used as the log tag and as the empty password value.
	 */
	private static final String EMPTY = "";

	public LoginRecordDao() {
		super(LoginTable.TABLE_NAME, LoginTable.CREATE_SQL, LoginTable.DROP_SQL, LoginTable.DB_NAME,
				LoginTable.DB_VERSION, LoginTable.SORT_ORDER, true, LoginTable.UNIQUE_KEY);
	}

    /**
     * 更新指定username登录账户
     * @return 影响的行数
     */
	private int updateRecords(String username, ContentValues c, final int lockType) {
    	int count = 0;
        ContentValues values;
        if (c != null) {
            values = new ContentValues(c);
        } else {
            values = new ContentValues();
        }

        try {
            SQLiteDatabase db;
            if (lockType == 0) {
                db = writableDb();
            } else {
                db = readableDb();
            }

            if (username.length() > 0) {
                count = db.update(tableName, values, "username=?", new String[] { username });
            } else {
                count = db.update(tableName, values, null, null);
            }

            Logger.log(EMPTY, "update", "update records @" + username + ",records count:" + count);
        } catch (Exception e) {
            Logger.log(EMPTY, "update", EMPTY, "更新操作异常,where条件:" + username, e, 2,
                    ErrorCodes.DB_ERROR);
        }
        return count;
    }

    /**
     * 查询
     */
    @SuppressWarnings("FinallyDiscardsException")
	private ArrayList<AccountRecord2> queryRecords(String[] projection, String sortOrder, final int lockType) {
        Cursor c = null;
        ArrayList<AccountRecord2> accountList = new ArrayList<AccountRecord2>();
        try {
            SQLiteDatabase db = lockType == 0 ? writableDb() : readableDb();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);
            c = qb.query(db, // The database to query
                    projection, // The columns to return from the query
                    null, // The columns for the where clause
                    null, // The values for the where clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    sortOrder); // The sort order

            AccountRecord2 row;
            while (c.moveToNext()) {
                row = new AccountRecord2();
                row.setAutoLogin(c.getInt(c.getColumnIndex("autologin")));
                row.setLastLogin(c.getInt(c.getColumnIndex("lastlogin")));

                String password = c.getString(c.getColumnIndex("password"));
                if (password == null) {
                    password = EMPTY;
                }
                row.setPassword(PasswordCipher.decrypt(password, EMPTY));
                row.setFlag(c.getInt(c.getColumnIndex("flag")));
                row.setUsername(c.getString(c.getColumnIndex("username")));
                row.setLastLogin(c.getLong(c.getColumnIndex("lastlogin")));
                accountList.add(row);
            }

        } catch (Exception e) {
            Logger.log(EMPTY, "query", EMPTY, "查询操作异常", e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
        } finally {
            if (c != null)
                c.close();
        }
        return accountList;
    }

    // 插入一条账户
    private boolean insertRecord(ContentValues c, final int lockType) {
    	boolean success = false;

        ContentValues values;
        if (c != null) {
            values = new ContentValues(c);
        } else {
            values = new ContentValues();
        }

        // Make sure that the mandatory fields are set
        if (!values.containsKey("username")) {
            throw new IllegalArgumentException("null contents to insert exception :" + c);
        }

        try {
            SQLiteDatabase db;
            if (lockType == 0) {
                db = writableDb();
            } else {
                db = readableDb();
            }

            long rowId = db.insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 when the row was not inserted.
            success = rowId != -1;
            Logger.log(EMPTY, "insert", "insert tables @" + rowId + ",new records");
        } catch (Exception e) {
            Logger.log(EMPTY, "insert", EMPTY, "插入操作异常", e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
        }
        return success;
    }

    /**
     * 删除指定username登录账户
     * @return 影响的行数
     */
	private int deleteRecords(String username) {
    	int count = 0;
        try {
            SQLiteDatabase db = readableDb();

            count = db.delete(tableName, "username=?", new String[] { username });
            Logger.log(EMPTY, "delete", "delete records @" + username + ",records count:" + count);
        } catch (Exception e) {
            Logger.log(EMPTY, "delete", EMPTY, "删除操作异常", e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
        }
        return count;
    }
    
    /**
     * Returns records with the newest lastlogin first.
     */
    public ArrayList<AccountRecord2> listByLastLogin(final int lockType) {
        return queryRecords(LoginTable.COLUMNS, "lastlogin DESC", lockType);
    }

    /** 保存一条账户 **/
    public boolean saveRecord(AccountRecord2 r) {
    	return saveRecord(r, 1);
    }

    /** 保存一条账户 **/
    public boolean saveRecord(AccountRecord2 r, final int lockType) {
        ContentValues values = new ContentValues();
        values.put("username", r.getUsername());
        if (r.getPassword().length() > 0) {
            values.put("password", PasswordCipher.encrypt(r.getPassword(), EMPTY));
        } else {
            values.put("password", EMPTY);
        }

        values.put("autologin", r.getAutoLogin());
        values.put("lastlogin", r.getLastLogin());

        return insertRecord(values, lockType);
    }

    /**
     * 删除指定username登录账户
     */
    public boolean removeByUsername(String username) {
    	// True when at least one row was deleted.
    	return deleteRecords(username) > 0;
    }

    /** 更新一条账户数据 **/
    public boolean updateRecord(AccountRecord2 r) {
    	return updateRecord(r, 1);
    }

    /**
     * Always writes lastlogin and autologin. The password is written only when it is non-null and
     * non-empty, so an empty password keeps the stored one. The row is matched by username, and an
     * empty username updates every row.
     */
    public boolean updateRecord(AccountRecord2 r, final int lockType) {
        ContentValues values = new ContentValues();
        values.put("lastlogin", r.getLastLogin());
        if (r.getPassword() != null && r.getPassword().length() > 0) {
            values.put("password", PasswordCipher.encrypt(r.getPassword(), EMPTY));
        }

        values.put("autologin", r.getAutoLogin());

        return updateRecords(r.getUsername(), values, lockType) > 0;
    }

    /**
     * Same as listByLastLogin with lockType 1.
     */
    public ArrayList<AccountRecord2> listAll() {
    	return listByLastLogin(1);
    }
}
