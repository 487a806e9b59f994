/*
 * Stores account history rows in the account_history table and reads them back as AccountRecord
 * lists. Most reads run one SQL template, built in the constructor, that left-joins ucid_game on
 * account, hides rows whose status is 'D', and sorts newest first by this table's last_login_time
 * and then by the joined table's. queryAccounts fills the template's {where} slot and moves the
 * current user's account to the front. Writes go through BaseDao2 helpers, and lockType 0 selects
 * the local database while any other value selects the SD database. Every query runs while holding
 * LOCK and closes its cursor before returning.
 */
package cn.uc.gamesdk.core.account.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.account.BaseDao2;
import cn.uc.gamesdk.core.dao.SqlEscaper;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.user.CurrentUser;
import cn.uc.gamesdk.core.util.StringUtils;

import java.util.ArrayList;

public class AccountHistoryDao extends BaseDao2 {
	public static final String TABLE_NAME = "account_history";
    private static final String TAG = "AccountHistoryDao";
    /**
     * Alias that sqlTemplate gives to ucid_game's last_login_time column in the select list.
     */
    private static final String LAST_LOGIN_ALIAS = "ucgameidlastlogin";
    private static String[] fullColumns = new String[] { Columns.ACCOUNT, Columns.TICKET, Columns.CATEGORY,
            Columns.LAST_LOGIN_TIME, "game_id", "game_name" };
    /**
     * Columns that listAllAccounts reads straight from account_history, with no join.
     */
    private static String[] shortColumns = new String[] { Columns.ACCOUNT, Columns.TICKET, Columns.CATEGORY,
            Columns.LAST_LOGIN_TIME, Columns.STATUS };
    /**
     * Built once per instance and reused. The literal {where} is replaced by queryAccounts, so any
     * fragment put there must begin with " and ", because it is appended after the status test.
     */
    private String sqlTemplate;

    /**
     * Column names of account_history; _ID and _COUNT come from BaseColumns.
     */
    public static final class Columns implements BaseColumns {
        public static final String ACCOUNT = "account";
        public static final String CATEGORY = "category";
        public static final String TICKET = "ticket";
        public static final String LAST_LOGIN_TIME = "last_login_time";
        public static final String STATUS = "status";

        private Columns() {
        }
    }

    public AccountHistoryDao() {
        super();

        tableName = TABLE_NAME;

        // With where " and account_history.account=?" the statement reads "select
        // account_history.account account, ... where account_history.status <> 'D' and
        // account_history.account=? order by account_history.last_login_time desc, ...". Because
        // of the left join, an account with several ucid_game rows yields several result rows.
        sqlTemplate = "select " + aliasedColumn(Columns.ACCOUNT) + "," + aliasedColumn(Columns.TICKET) + ","
                + aliasedColumn(Columns.CATEGORY) + "," + aliasedColumn(Columns.LAST_LOGIN_TIME) + ","
                + aliasedColumn(Columns.STATUS) + "," + UcidGameidDao.qualified("game_id") + ","
                + UcidGameidDao.qualified("game_name") + ","
                + UcidGameidDao.qualifiedAs("last_login_time", LAST_LOGIN_ALIAS) + " from "
                + TABLE_NAME + " left join ucid_game on "
                + UcidGameidDao.qualifiedName("account") + " = " + qualifiedColumn(Columns.ACCOUNT)
                + " where " + qualifiedColumn(Columns.STATUS) + " <> 'D'" + " {where}" + " order by "
                + qualifiedColumn(Columns.LAST_LOGIN_TIME) + " desc, "
                + UcidGameidDao.qualifiedName("last_login_time") + " desc";
    }

    /**
     * Calls the overload that passes a null where, so no filter is added and rows arrive in the
     * template's order.
     */
    public ArrayList<AccountRecord> listByLastLogin(int lockType) {
        return queryAccounts(fullColumns, Columns.LAST_LOGIN_TIME + " DESC", lockType);
    }

    /** 保存一条账户 **/
    public boolean saveAccount(AccountRecord r, final int lockType) {
        // Inserts all of r's values and returns the insertValues result.
        return insertValues(r.toContentValues(), TABLE_NAME, lockType);
    }

    // 保存一条账户
    public boolean saveAccount(AccountRecord r) {
        // lockType 1 selects the SD database.
        return saveAccount(r, 1);
    }

    public int deleteAccount(AccountRecord r) {
        return deleteAccount(r, 1);
    }

    /**
     * Overwrites the stored row whose account equals r's account with all of r's values and
     * returns the number of rows changed. It returns 0 without touching the database when the
     * account is null or empty.
     */
    public int deleteAccount(AccountRecord r, final int lockType) {
        if (r.getAccount() != null && r.getAccount().length() != 0) {
            // The account is escaped and quoted inline here, whereas delete binds it as a
            // parameter.
            String where = Columns.ACCOUNT + "='" + SqlEscaper.escape(r.getAccount()) + "'";
            return updateValues(r.toContentValues(), where, TABLE_NAME, lockType);
        } else {
            return 0;
        }
    }

    /** 软删除：在SD卡副本中把该账号标记为'D' */
    public int delete(AccountRecord r) {
        ContentValues values = new ContentValues();
        values.put(Columns.STATUS, "D");
        return updateValues(values, Columns.ACCOUNT + "=?", new String[] { r.getAccount() }, TABLE_NAME, 1);
    }

    /**
     * Binds ucid to the ? in the where fragment. A null ucid is bound as the text "null" by
     * String.valueOf. The result is the first row, or null when nothing matches or the query
     * fails.
     */
    public AccountRecord findByAccount(String ucid) {
        ArrayList<AccountRecord> recordList = queryAccounts(fullColumns, " and " + qualifiedColumn(Columns.ACCOUNT)
                + "=?", null, 1, ucid);
        AccountRecord r = null;
        if (recordList != null && recordList.size() > 0) {
            r = recordList.get(0);
        }

        return r;
    }

    /**
     * Clears the status and first tries to update an existing row. If no row changes, which
     * includes an empty account, it inserts r instead. Example: an account already stored gives
     * count 1 and returns true without inserting.
     */
    public boolean upsertAccount(AccountRecord r) {
        boolean success = false;
        r.setStatus("");
        int count = deleteAccount(r);
        if (count > 0) {
            success = true;
        } else {
            r.setStatus("");
            success = saveAccount(r);
        }

        return success;
    }

    /**
     * Clears the status and stamps last_login_time with the current time in milliseconds on the SD
     * database. It returns the number of rows changed, or 0 when the account is null or empty.
     */
    public int markLoggedOut(AccountRecord r) {
        int count = 0;
        if (r.getAccount() != null && r.getAccount().length() != 0) {
            String where = Columns.ACCOUNT + "='" + SqlEscaper.escape(r.getAccount()) + "'";
            ContentValues values = new ContentValues();
            values.put(Columns.STATUS, "");
            values.put(Columns.LAST_LOGIN_TIME, System.currentTimeMillis());

            count = updateValues(values, where, TABLE_NAME, 1);
        }

        return count;
    }

    // 获取账户ticket
    public String getTicket(String ucid) {
        String ticket = "";
        AccountRecord r = findByAccount(ucid);
        if (r != null) {
            ticket = r.getTicket();
        }

        if (ticket == null) {
            ticket = "";
        }

        return ticket;
    }

    // 查询所有账户
    @SuppressWarnings("FinallyDiscardsException")
	public ArrayList<AccountRecord> listAllAccounts(final int lockType) {
        ArrayList<AccountRecord> accountList = new ArrayList<AccountRecord>();
        synchronized (LOCK) {
            Cursor c = null;
            try {
                // 0 selects the local database and any other value selects the SD database.
                SQLiteDatabase db = lockType == 0 ? getLocalDatabase() : getSdDatabase();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_NAME);
                c = qb.query(db, // The database to query
                        shortColumns, // The columns to return from the query
                        null, // The columns for the where clause
                        null, // The values for the where clause
                        null, // don't group the rows
                        null, // don't filter by row groups
                        null); // The sort order

                AccountRecord r = null;
                while (c.moveToNext()) {
                    r = new AccountRecord();
                    r.setAccount(c.getString(c.getColumnIndex(Columns.ACCOUNT)));
                    r.setTicket(c.getString(c.getColumnIndex(Columns.TICKET)));
                    r.setCategory(c.getInt(c.getColumnIndex(Columns.CATEGORY)));
                    r.setLastLoginTime(c.getLong(c.getColumnIndex(Columns.LAST_LOGIN_TIME)));
                    r.setStatus(c.getString(c.getColumnIndex(Columns.STATUS)));
                    accountList.add(r);
                }

            } catch (Exception e) {
                Logger.log(TAG, "query", "", "查询操作异常@" + TAG, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return accountList;
    }


	/**
	 * Passes a null where and an empty ucid, so the current account may be added as a synthetic
	 * record.
	 */
	private ArrayList<AccountRecord> queryAccounts(String[] projection, String sortOrder, final int lockType) {
		return queryAccounts(projection, null, sortOrder, lockType, "");
	}

    /**
     * 查询账号列表,当前登录账号置顶
     * 
     * @param projection
     *            查询列
     * @param where
     *            where条件
     * @param lockType
     *            锁
     * @return 账号列表
     */
    @SuppressWarnings("FinallyDiscardsException")
	private ArrayList<AccountRecord> queryAccounts(String[] projection, String where, String sortOrder,
            final int lockType, String ucid) {
        // Runs sqlTemplate and builds one record per row, with a null game_name turned into "". A
        // record is skipped when accountList.contains finds an equal one, so duplicate join rows
        // collapse only as far as AccountRecord.equals allows. The current account goes to index
        // 0. Example: current account a2 with rows a1, a2, a3 gives [a2, a1, a3]. Errors are
        // logged, and the list built so far is returned.
        ArrayList<AccountRecord> accountList = new ArrayList<AccountRecord>();
        String currentAccount = CurrentUser.getAccount();
        synchronized (LOCK) {
            Cursor c = null;
            boolean containsCurrent = false;

            try {
                SQLiteDatabase db = lockType == 0 ? getLocalDatabase() : getSdDatabase();
                // The copy is edited so that sqlTemplate keeps its {where} slot for later calls.
                String sql = sqlTemplate;
                if (where != null) {
                    sql = sql.replace("{where}", where);
                    c = db.rawQuery(sql, new String[] { String.valueOf(ucid) });
                } else {
                    sql = sql.replace("{where}", "");
                    c = db.rawQuery(sql, null);
                }
                AccountRecord r = null;
                while (c.moveToNext()) {
                    r = new AccountRecord();
                    String account = c.getString(c.getColumnIndex(Columns.ACCOUNT));
                    r.setAccount(account);
                    r.setTicket(c.getString(c.getColumnIndex(Columns.TICKET)));
                    r.setLastLoginTime(c.getLong(c.getColumnIndex(Columns.LAST_LOGIN_TIME)));
                    r.setGameId(c.getInt(c.getColumnIndex("game_id")));

                    String gameName = c.getString(c.getColumnIndex("game_name"));
                    if (gameName == null) {
                        gameName = "";
                    }
                    r.setGameName(gameName);

                    r.setStatus(c.getString(c.getColumnIndex(Columns.STATUS)));
                    // Dedupes before placing the record, so a repeated current-account row cannot
                    // be inserted at the front twice.
                    if (!accountList.contains(r)) {
                        if (StringUtils.isNotEmpty(currentAccount) && StringUtils.equals(currentAccount, account)) {
                            accountList.add(0, r);
                            containsCurrent = true;
                        } else {
                            accountList.add(r);
                        }
                    }
                }
                // When a user is logged in but has no visible row, and no single account was asked
                // for, a record holding only that account and the current time is put first.
                if (StringUtils.isNotEmpty(currentAccount) && containsCurrent == false) {
                    if (StringUtils.isEmpty(ucid)) {
                        AccountRecord tempAccountRecord = new AccountRecord();
                        tempAccountRecord.setAccount(currentAccount);
                        tempAccountRecord.setLastLoginTime(System.currentTimeMillis());
                        accountList.add(0, tempAccountRecord);
                    }
                }
            } catch (Exception e) {
                Logger.log(TAG, "query", "", "查询操作异常@" + TAG, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return accountList;
    }

    @Override
    protected String[] getKeyColumns() {
        // Reports account as the key column to BaseDao2.
        return new String[] { Columns.ACCOUNT };
    }

    public void clearAccounts() {
        // Passes lockType 0, where the other defaults in this class pass 1.
        clearTable(TABLE_NAME, 0);
    }

    /**
     * Returns the head of listRecent. Because the current account is moved to the front, this head
     * is not always the row with the newest last_login_time, and it may be the synthetic record.
     */
    public AccountRecord findLatest() {
        ArrayList<AccountRecord> recordList = listRecent();
        AccountRecord r = null;
        if (recordList != null && recordList.size() > 0) {
            r = recordList.get(0);
        }

        return r;
    }

    /**
     * Returns 0 when no record exists. When the head is the synthetic record, the result is the
     * time at which the query ran.
     */
    public long getLatestLoginTime() {
        AccountRecord r = findLatest();
        long latestLoginTime = 0;
        if (r != null) {
            latestLoginTime = r.getLastLoginTime();
        }

        return latestLoginTime;
    }

    public ArrayList<AccountRecord> listRecent() {
        return listByLastLogin(1);
    }

    public int countAccounts() {
    	// Counts rows with lockType 1, the SD database.
    	return countRows(1);
    }

    /**
     * Example: columnWithAlias("ticket", "ticket") gives "account_history.ticket ticket".
     */
    private static String columnWithAlias(String column, String alias) {
        StringBuilder result = new StringBuilder();
        result.append(TABLE_NAME).append(".").append(column).append(" ").append(alias);
        return result.toString();
    }

    private static String aliasedColumn(String column) {
        return columnWithAlias(column, column);
    }

    /**
     * Example: qualifiedColumn("status") gives "account_history.status".
     */
    private static String qualifiedColumn(String column) {
        StringBuilder result = new StringBuilder();
        result.append(TABLE_NAME).append(".").append(column);
        return result.toString();
    }
}
