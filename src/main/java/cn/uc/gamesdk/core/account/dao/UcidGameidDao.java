/*
 * Keeps one row per account and game id in table ucid_game, holding the game name and last login
 * time, in the local database when from is 0 and in the SD database otherwise. Rows come either
 * from a GameLoginRecord through toValues or from the current global login state through
 * buildValues. upsert and upsertAccount try an update keyed on account and game id first, and
 * insert when no row matched. loadAll reads every row under LOCK, and purgeQuery gives the
 * condition for rows of accounts no longer found in the other history tables.
 */
package cn.uc.gamesdk.core.account.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.account.BaseDao2;
import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.GameLoginRecord;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.ArrayList;

public class UcidGameidDao extends BaseDao2 {
	private static final String TAG = "UcidGameidDao";
	public static final String TABLE_NAME = "ucid_game";
	public static final String LAST_LOGIN_TABLE = "ucgameidlastlogin";

	/**
	 * loadAll looks each column up by name, so the order here does not matter to it.
	 */
	private static String[] COLUMNS = { "account", "game_id", "game_name", "last_login_time" };

	public UcidGameidDao() {
		tableName = TABLE_NAME;
	}

	private ContentValues toValues(GameLoginRecord item) {
		ContentValues values = null;
		if (item != null) {
			values = new ContentValues();
			values.put("account", item.getAccount());
			values.put("game_id", item.getGameId());
			values.put("game_name", item.getGameName());
			// A last login time of 0 is stored as the current time, so a new record without a time
			// still sorts as freshly used.
			values.put("last_login_time", item.getLastLoginTime() == 0 ? System.currentTimeMillis() : item.getLastLoginTime());
		}
		return values;
	}

	/**
	 * For example, "account" gives "ucid_game.account account", a column name qualified with the
	 * table and aliased to its plain name.
	 */
	public static String qualified(String column) {
		return qualifiedAs(column, column);
	}

	public static String qualifiedAs(String column, String as) {
		return TABLE_NAME + "." + column + " " + as;
	}

	/**
	 * For example, "account" gives "ucid_game.account", with no alias.
	 */
	public static String qualifiedName(String column) {
		return TABLE_NAME + "." + column;
	}
	
	/**
	 * False when the given account is empty, the current login account is empty, there is no game
	 * param, the game id is 0, or the game name is null or empty.
	 */
	private boolean canSave (String account) {
		return !(StringUtils.isEmpty(account)
				|| GlobalVars.curLoginVo.getAccount().length() == 0
				|| GlobalVars.gameParam == null
				|| GlobalVars.gameParam.getGameId() == 0
				|| GlobalVars.gameName == null
				|| GlobalVars.gameName.length() == 0);
	}

	/**
	 * The stored account is GlobalVars.ucAccount and not the argument, which only gates canSave.
	 * The game id and name come from globals, and the time is always now. Returns null when
	 * canSave fails.
	 */
	private ContentValues buildValues (String account) {
		ContentValues values = null;
		if (canSave(account)) {
			values = new ContentValues();
			values.put(Columns.ACCOUNT, GlobalVars.ucAccount);
			values.put(Columns.GAME_ID, GlobalVars.gameParam.getGameId());
			values.put(Columns.GAME_NAME, GlobalVars.gameName);
			values.put(Columns.LAST_LOGIN_TIME, System.currentTimeMillis());
		}

		return values;
	}

	public boolean insert(GameLoginRecord item,int from){
		return insertValues(toValues(item), TABLE_NAME,from);
	}

	/**
	 * Matches the row by escaped account and game id. A null or empty account returns 0 rows
	 * without touching the database.
	 */
	public int update(GameLoginRecord item,int from) {
		String account = item.getAccount();
		int gameid = item.getGameId();
		if (account != null && account.length() != 0)
			return updateValues(toValues(item), Columns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account) + " and "
					+ Columns.GAME_ID + "=" + gameid, TABLE_NAME,from);
		else
			return 0;
	}

	public ArrayList<GameLoginRecord> loadAll(int from) {
		Cursor cursor = null;
		ArrayList<GameLoginRecord> datas = new ArrayList<GameLoginRecord>();
		synchronized (LOCK) {
			try {
				SQLiteDatabase db = null;
				// Only 0 selects the local database, and any other value selects the SD database.
				if (from == 0)
					db = getLocalDatabase();
				else
					db = getSdDatabase();

				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables(TABLE_NAME);
				cursor = builder.query(db, COLUMNS, null, null, null, null, null);
				while (cursor.moveToNext()) {
					GameLoginRecord item = new GameLoginRecord();
					item.setAccount(cursor.getString(cursor.getColumnIndex(Columns.ACCOUNT)));
					item.setGameId(cursor.getInt(cursor.getColumnIndex(Columns.GAME_ID)));
					item.setGameName(cursor.getString(cursor.getColumnIndex(Columns.GAME_NAME)));
					item.setLastLoginTime(cursor.getLong(cursor.getColumnIndex(Columns.LAST_LOGIN_TIME)));
					datas.add(item);
				}
			} catch (Exception e) {
				// On any exception this logs and falls through, so the caller gets whatever rows
				// were read before the failure, possibly none.
				Logger.logException(TAG, "getUcidGameidHistories", "DB", "查询操作异常@UcidGameidDao", e, UCLogLevel.ERROR.ordinal(), ErrorCodes.MAX_LINE);
			} finally {
				// The cursor stays null when the query threw before returning one.
				if (cursor != null)
					cursor.close();
			}
		}
		return datas;
	}

	/***
	 * @param from
	 *            0 本地，1 网络
	 */
	public boolean upsert(String account, int from) {

		ContentValues values = buildValues(account);

		if (values != null) {
			String where = Columns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(account)) + " and " + Columns.GAME_ID + "="
					+ GlobalVars.gameParam.getGameId();
			// Update first and insert only when no row matched, so each account and game id keeps
			// a single row, matching getKeyColumns.
			if (updateValues(values, where, TABLE_NAME,from) == 0) { // no one updated , so insert
				return insertValues(values, TABLE_NAME,from);
			}
			// True here means at least one existing row was updated.
			return true;
		} else {
			return false;
		}
	}

	public boolean upsertAccount(String account, String gameName, int from) {
		// buildValues receives gameName, so canSave checks the game name rather than the account.
		ContentValues values = buildValues(gameName);

		if (account != null && account.length() != 0) {
			if (values != null) {
				String where = Columns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account) + " and " + Columns.GAME_ID + "="
						+ GlobalVars.gameParam.getGameId();
				if (updateValues(values, where, TABLE_NAME,from) == 0) { // no one updated , so insert
					return insertValues(values, TABLE_NAME,from);
				}
				return true;
			} else {
				return false;
			}
		} else {
			// A null or empty account skips the update and inserts directly. values may be null
			// here when canSave failed.
			return insertValues(values, TABLE_NAME,from);
		}
	}

	/**
	 * Writes to store 1, the non-local store in loadAll terms.
	 */
	public boolean saveAccount(String account, String gameName){
		return upsertAccount(account, gameName, 1);
	}

	
	
	/**
	 * Same as upsert with from 1.
	 */
	public boolean save(String account) {
		return upsert(account, 1);
	}

	public static final class Columns implements BaseColumns {
		
		public static final String ACCOUNT = "account";
		
		public static final String GAME_ID = "game_id";
		
		public static final String GAME_NAME = "game_name";
		
		public static final String LAST_LOGIN_TIME = "last_login_time";
		
		private Columns () {}
		
	}

	@Override
	protected String[] getKeyColumns() {
		// The same pair the upsert where clauses match on.
		return new String[]{Columns.ACCOUNT, Columns.GAME_ID};
	}

	@Override
	protected String purgeQuery() {
		// Matches every _id outside the inner select. That select takes every row of the accounts
		// that also appear in ucid_history or account_history and whose largest last_login_time
		// is not zero, so each game row of a kept account stays.
		return String.format(
				" %s not in (select %s from %s where %s in (select %s from %s " + 
					" where %s in (select distinct %s from (select %s from %s union all select %s from %s)) " + 
					"group by %s having max(%s)))", 
					Columns._ID, Columns._ID, TABLE_NAME, Columns.ACCOUNT, Columns.ACCOUNT, TABLE_NAME,
					Columns.ACCOUNT, Columns.ACCOUNT, Columns.ACCOUNT, "ucid_history",
					Columns.ACCOUNT, "account_history",
					Columns.ACCOUNT, Columns.LAST_LOGIN_TIME);
	}

	/**
	 * Clears only the local store, from 0.
	 */
	public void clearTable(){
		clearTable(TABLE_NAME, 0); 
	}
}
