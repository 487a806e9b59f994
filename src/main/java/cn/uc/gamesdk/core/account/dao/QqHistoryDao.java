/*
 * Stores and reads QQ login history in the qq_history table, keyed by ucid together with gameid,
 * on either the local database (dbtype 0) or the SD-card database (any other dbtype). Record lists
 * come from queryRecords, which fills the template's {where} slot, drops rows whose status is "D"
 * and returns them newest login first. Writes go through toContentValues, which copies only the
 * fields that are set, so an update leaves unset columns as they were. Deletion is soft and only
 * sets status to "D". upsert checks existence before choosing update or insert, and the list and
 * latest lookups try the SD database first, falling back to local storage only when it yields
 * nothing.
 */
package cn.uc.gamesdk.core.account.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.account.BaseDao2;
import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

import java.util.ArrayList;

/**
 * QQ登录记录
 */
public class QqHistoryDao extends BaseDao2 {
    private static String LOG_TAG = "QqHistoryDao";

    public static final String TABLE_NAME = "qq_history";

    /**
     * Shared by every list read. {where} must become either an empty string or a clause that
     * starts with " AND ", because it follows the status test; for example " AND gameid = ? "
     * gives ... WHERE status <> "D" AND gameid = ? ORDER BY last_login_time DESC.
     */
    private String queryTemplate = "SELECT "
	    + QqHistoryColumns.COLUMN_UCID + " , " + QqHistoryColumns.COLUMN_OPENID + " , "
	    + QqHistoryColumns.COLUMN_TICKET + " , " + QqHistoryColumns.COLUMN_ACCESS_TOKEN + " , "
	    + QqHistoryColumns.COLUMN_QQ_NICKNAME + " , " + QqHistoryColumns.COLUMN_NICKNAME + " , "
	    + QqHistoryColumns.COLUMN_LOGIN_NAME + " , " + QqHistoryColumns.COLUMN_GAMEID + " , "
	    + QqHistoryColumns.COLUMN_LAST_LOGIN_TIME + " , " + QqHistoryColumns.COLUMN_STATUS + " , "
	    + QqHistoryColumns.COLUMN_EX + " FROM " + TABLE_NAME + " WHERE "
	    + QqHistoryColumns.COLUMN_STATUS + " <> \"D\" {where} ORDER BY "
	    + QqHistoryColumns.COLUMN_LAST_LOGIN_TIME + " DESC ";

    /**
     * Runs the template on the chosen database while holding the shared LOCK, and maps each row to
     * a HistoryRecord. On any exception it logs the error and returns the records read up to that
     * point, so callers get an empty list rather than null when the query fails outright.
     */
    private ArrayList<HistoryRecord> queryRecords(String where, String[] wherevalues, String limit, int dbtype) {
	ArrayList<HistoryRecord> l = new ArrayList<HistoryRecord>();
	synchronized (LOCK) {
	    SQLiteDatabase s = null;
	    Cursor c = null;
	    try {
		if (dbtype == 0) {
		    s = getLocalDatabase();
		} else {
		    s = getSdDatabase();
		}
		String sqlRaw = queryTemplate;
		// Bind values are passed only together with a clause; with a null clause the placeholder
		// is cleared and the query runs with no arguments.
		if (where != null) {
		    sqlRaw = sqlRaw.replace("{where}", where);
		    c = s.rawQuery(sqlRaw, wherevalues);
		} else {
		    sqlRaw = sqlRaw.replace("{where}", "");
		    c = s.rawQuery(sqlRaw, null);
		}
		if (limit != null) {
		    sqlRaw += " " + limit;
		}
		while (c.moveToNext()) {
		    HistoryRecord r = new HistoryRecord();
		    // 分别获取相应的属性值
		    r.setUcid(c.getLong(c.getColumnIndex(QqHistoryColumns.COLUMN_UCID)));
		    r.setOpenid(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_OPENID)));
		    r.setTicket(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_TICKET)));
		    r.setAccessToken(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_ACCESS_TOKEN)));
		    r.setQqNickname(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_QQ_NICKNAME)));
		    r.setNickname(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_NICKNAME)));
		    // An empty QQ nickname falls back to the plain nickname, so the field has a value
		    // whenever either column holds one.
		    if (StringUtils.isEmpty(r.getQqNickname())) {
			r.setQqNickname(r.getNickname());
		    }
		    r.setLastLoginTime(c.getLong(c.getColumnIndex(QqHistoryColumns.COLUMN_LAST_LOGIN_TIME)));
		    r.setLoginName(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_LOGIN_NAME)));
		    r.setGameId(c.getInt(c.getColumnIndex(QqHistoryColumns.COLUMN_GAMEID)));
		    r.setStatus(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_STATUS)));
		    r.setEx(c.getString(c.getColumnIndex(QqHistoryColumns.COLUMN_EX)));
		    // 增加到结果列表中
		    l.add(r);
		}
	    } catch (Exception e) {
		Logger.error(LOG_TAG, "query", "DB", "查询操作异常@" + LOG_TAG, e,
			UCLogLevel.ERROR.ordinal(), ErrorCodes.DAO_ERROR);
	    } finally {
		// Only the cursor is closed here; the database handle comes from the base class.
		if (c != null) {
		    c.close();
		}
	    }
	    return l;
	}
    }

    /**
     * Writes the record's non-empty fields onto the row that matches its ucid and gameid. It
     * returns false without touching the database when the record is null or either key is 0, and
     * also returns false when no row was changed.
     */
    private boolean updateRecord(HistoryRecord r, int dbtype) {
	boolean result = false;
	if (r != null && r.getUcid() != 0 && r.getGameId() != 0) {
	    String where = QqHistoryColumns.COLUMN_UCID + " = " + r.getUcid()
		    + " AND " + QqHistoryColumns.COLUMN_GAMEID + " = " + r.getGameId();
	    if (updateValues(this.toContentValues(r), where, TABLE_NAME, dbtype) > 0) {
		// 修改完成
		result = true;
	    }
	}
	return result;
    }

    /**
     * Soft delete: the row stays in place with status "D", so queryRecords stops returning it
     * while existsByUcidAndGameid still counts it. Uses the same key checks and return value as
     * updateRecord.
     */
    private boolean markDeleted(HistoryRecord r, int dbtype) {
	boolean result = false;
	if (r != null && r.getUcid() != 0 && r.getGameId() != 0) {
	    String where = QqHistoryColumns.COLUMN_UCID + " = " + r.getUcid()
		    + " AND " + QqHistoryColumns.COLUMN_GAMEID + " = " + r.getGameId();
	    ContentValues values = new ContentValues();
	    values.put(QqHistoryColumns.COLUMN_STATUS, "D");
	    if (updateValues(values, where, TABLE_NAME, dbtype) > 0) {
		// 修改完成
		result = true;
	    }
	}
	return result;
    }

    /**
     * Skips zero numbers and empty strings, so an update never overwrites a stored token or time
     * with a blank value. A null record gives an empty ContentValues.
     */
    private ContentValues toContentValues(HistoryRecord r) {
	ContentValues values = new ContentValues();
	if (r != null) {
	    if (r.getUcid() != 0) {
		values.put(QqHistoryColumns.COLUMN_UCID, r.getUcid());
	    }
	    if (StringUtils.isNotEmpty(r.getOpenid())) {
		values.put(QqHistoryColumns.COLUMN_OPENID, r.getOpenid());
	    }
	    if (StringUtils.isNotEmpty(r.getTicket())) {
		values.put(QqHistoryColumns.COLUMN_TICKET, r.getTicket());
	    }
	    if (StringUtils.isNotEmpty(r.getAccessToken())) {
		values.put(QqHistoryColumns.COLUMN_ACCESS_TOKEN, r.getAccessToken());
	    }
	    if (StringUtils.isNotEmpty(r.getQqNickname())) {
		values.put(QqHistoryColumns.COLUMN_QQ_NICKNAME, r.getQqNickname());
	    }
	    if (StringUtils.isNotEmpty(r.getNickname())) {
		values.put(QqHistoryColumns.COLUMN_NICKNAME, r.getNickname());
	    }
	    if (StringUtils.isNotEmpty(r.getLoginName())) {
		values.put(QqHistoryColumns.COLUMN_LOGIN_NAME, r.getLoginName());
	    }
	    if (r.getLastLoginTime() != 0) {
		values.put(QqHistoryColumns.COLUMN_LAST_LOGIN_TIME, r.getLastLoginTime());
	    }
	    if (r.getGameId() != 0) {
		values.put(QqHistoryColumns.COLUMN_GAMEID, r.getGameId());
	    }
	    if (StringUtils.isNotEmpty(r.getStatus())) {
		values.put(QqHistoryColumns.COLUMN_STATUS, r.getStatus());
	    }
	    if (StringUtils.isNotEmpty(r.getEx())) {
		values.put(QqHistoryColumns.COLUMN_EX, r.getEx());
	    }
	}
	return values;
    }

    /**
     * 根据ucid，gameid获取QQ登录记录
     */
    public HistoryRecord queryByUcidAndGameid(long ucid, int gameid) {
	// Always reads the SD database (dbtype 1). Returns null when either key is 0 or when no live
	// row matches; rows marked "D" are not returned.
	HistoryRecord result = null;
	ArrayList<HistoryRecord> records = null;
	if (ucid != 0 && gameid != 0) {
	    records = queryRecords(" AND " + QqHistoryColumns.COLUMN_UCID + "= ? AND "
		    + QqHistoryColumns.COLUMN_GAMEID + " = ? ", new String[] { String.valueOf(ucid),
		    String.valueOf(gameid) }, null, 1);
	    if (records.size() > 0) {
		result = records.get(0);
	    }
	}
	return result;
    }

    /**
     * 根据gameid获取QQ登录记录列表
     */
    public ArrayList<HistoryRecord> queryByGameId(int gameid, int dbtype) {
	ArrayList<HistoryRecord> result = new ArrayList<HistoryRecord>();
	// A gameid of 0 means no game filter, so every non-deleted record in the chosen database is
	// returned, newest first.
	if (gameid == 0) {
	    result = queryRecords(null, null, null, dbtype);
	} else {
	    result = queryRecords(" AND " + QqHistoryColumns.COLUMN_GAMEID + " = ? ", new String[] { String
		    .valueOf(gameid) }, null, dbtype);
	}
	return result;
    }

    /**
     * 查询一条记录是否存在
     */
    public boolean existsByUcidAndGameid(long ucid, int gameid, int dbtype) {
	boolean result = false;
	// Counts matching rows with no status filter, so a row marked "D" still counts as existing.
	// Any error leaves count at 0, which makes the result false.
	String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + QqHistoryColumns.COLUMN_UCID
		+ " = " + ucid + " AND " + QqHistoryColumns.COLUMN_GAMEID + " = " + gameid;
	synchronized (LOCK) {
	    SQLiteDatabase s = null;
	    Cursor c = null;
	    int count = 0;
	    try {
		if (dbtype == 0) {
		    s = getLocalDatabase();
		} else {
		    s = getSdDatabase();
		}
		c = s.rawQuery(sql, null);
		if (c != null) {
		    if (c.moveToNext()) {
			count = c.getInt(0);
		    }
		}
	    } catch (Exception e) {
		Logger.error(LOG_TAG, "isExistQqLoginRecord", "DB", "获取qq_history表记录条数出错", e,
			UCLogLevel.ERROR.ordinal(), ErrorCodes.DAO_ERROR);
	    } finally {
		if (c != null) {
		    c.close();
		}
	    }
	    result = count > 0;
	}
	return result;
    }

    /**
     * 更新登录记录
     */
    public boolean updateAll(HistoryRecord r) {
	// The local update runs first, and because of && the SD update runs only when the local one
	// returned true.
	return this.updateLocal(r) && this.updateSd(r);
    }

    /**
     * 保存记录
     */
    public boolean upsert(HistoryRecord r, int dbtype) {
	// Records missing either key are rejected here, before the existence check, because insert
	// itself checks nothing. For example, if a row for ucid 5 and gameid 7 already exists it is
	// updated with the non-empty fields; otherwise a new row is inserted.
	if (r == null || r.getUcid() == 0 || r.getGameId() == 0) {
	    return false;
	}
	if (this.existsByUcidAndGameid(r.getUcid(), r.getGameId(), dbtype)) {
	    return this.updateRecord(r, dbtype);
	} else {
	    return this.insert(r, dbtype);
	}
    }

    /**
     * 根据gameid获取最近一条QQ登录记录，先取SD卡的，再取内部存储的
     */
    public HistoryRecord queryLatestByGameId(int gameid) {
	HistoryRecord result = null;
	// Rows come back newest first, so element 0 is the most recent live login for the game. The SD
	// database (1) is queried first, and local storage (0) only when the SD query gives no rows,
	// including when that query failed.
	ArrayList<HistoryRecord> records = queryRecords(" AND " + QqHistoryColumns.COLUMN_GAMEID + " = ? ",
		new String[] { String.valueOf(gameid) }, " limit 1 ", 1);
	if (records.size() > 0) {
	    result = records.get(0);
	} else {
	    records = queryRecords(" AND " + QqHistoryColumns.COLUMN_GAMEID + " = ? ", new String[] { String
		    .valueOf(gameid) }, " limit 1 ", 0);
	    if (records.size() > 0) {
		result = records.get(0);
	    }
	}
	return result;
    }

    /**
     * 本地存储更新登录记录
     */
    public boolean updateLocal(HistoryRecord r) {
	return this.updateRecord(r, 0);
    }

    /**
     * SD卡更新登录记录
     */
    public boolean updateSd(HistoryRecord r) {
	return this.updateRecord(r, 1);
    }

    /**
     * 保存记录
     */
    public boolean insert(HistoryRecord r, int dbtype) {
	// Inserts whatever toContentValues keeps, without checking for zero keys or an existing row.
	return insertValues(this.toContentValues(r), TABLE_NAME, dbtype);
    }

    /**
     * 标记记录为已删除
     */
    public boolean markDeletedLocal(HistoryRecord r) {
	return this.markDeleted(r, 0);
    }

    /**
     * 标记记录为已删除
     */
    public boolean markDeletedSd(HistoryRecord r) {
	return this.markDeleted(r, 1);
    }

    /**
     * 获取指定gameid的QQ登录记录列表，先取SD的，再取内部存储的
     */
    public ArrayList<HistoryRecord> listByGameId(int gameid) {
	// A non-empty SD list is returned as is; the local list is used only when the SD side returns
	// nothing.
	ArrayList<HistoryRecord> result = queryByGameId(gameid, 1);
	if (result.size() <= 0) {
	    result = queryByGameId(gameid, 0);
	}
	return result;
    }

    /**
     * 保存两边记录
     */
    public boolean upsertBoth(HistoryRecord r) {
	// Both stores are written whatever the first result was, unlike updateAll, and the result is
	// true only when both succeeded.
	boolean l = upsert(r, 0);
	boolean s = upsert(r, 1);
	return l && s;
    }

    @Override
    protected String[] getKeyColumns() {
	// Reports only ucid as the key column to the base class, while this class's own update and
	// delete match on ucid together with gameid.
	return new String[] { QqHistoryColumns.COLUMN_UCID };
    }

    // Columns of QqHistoryDao
    public static final class QqHistoryColumns implements BaseColumns {

	/**
	 * 构造函数
	 */
	private QqHistoryColumns() {
	}

	/*
	 * 用户ucid
	 */
	public static final String COLUMN_UCID = "ucid";

	/*
	 * QQ的openid
	 */
	public static final String COLUMN_OPENID = "openid";

	/*
	 * QQ的ticket
	 */
	public static final String COLUMN_TICKET = "ticket";

	/*
	 * QQ的access_token
	 */
	public static final String COLUMN_ACCESS_TOKEN = "access_token";

	/*
	 * QQ的昵称
	 */
	public static final String COLUMN_QQ_NICKNAME = "qq_nickname";

	/*
	 * 昵称
	 */
	public static final String COLUMN_NICKNAME = "nickname";

	/*
	 * 登录名
	 */
	public static final String COLUMN_LOGIN_NAME = "login_name";

	/*
	 * 最后登录时间
	 */
	public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";

	/*
	 * 登录的游戏id
	 */
	public static final String COLUMN_GAMEID = "gameid";

	/*
	 * 记录状态，"D"表示已删除
	 */
	public static final String COLUMN_STATUS = "status";

	/*
	 * 额外数据
	 */
	public static final String COLUMN_EX = "ex";
    }

}
