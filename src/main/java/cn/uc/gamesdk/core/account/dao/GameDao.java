/*
 * Stores one row per ucid in ucid_history with login name, password, auto-login flag, game and
 * last login time. Rows go to either database copy by selector; reads turn cursor rows into
 * GameRecord objects in COLUMNS order, newest login first. save updates by ucid and inserts only
 * when nothing matched, and delete removes the ucid from both copies.
 */
package cn.uc.gamesdk.core.account.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.account.BaseDao2;
import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.GameRecord;

import java.util.ArrayList;

/**
 * ucid_history表：每个ucid最后登录的账号、密码和游戏，一个ucid一条记录
 */
public class GameDao extends BaseDao2 {
    private static final String TAG = "GameDao";
    public static final String TABLE_NAME = "ucid_history";

    /**
     * This order fixes the cursor indexes read in query: 0 ucid, 1 account, 2 password, 3
     * auto_login, 4 game_id, 5 game_name, 6 last_login_time.
     */
    private static final String[] COLUMNS = { Columns.UCID, Columns.ACCOUNT, Columns.PASSWORD, Columns.AUTO_LOGIN,
            Columns.GAME_ID, Columns.GAME_NAME, Columns.LAST_LOGIN_TIME };

    public static final class Columns implements BaseColumns {
        public static final String UCID = "ucid";
        public static final String ACCOUNT = "account";
        public static final String PASSWORD = "password";
        public static final String AUTO_LOGIN = "auto_login";
        public static final String GAME_ID = "game_id";
        public static final String GAME_NAME = "game_name";
        public static final String LAST_LOGIN_TIME = "last_login_time";

        private Columns() {
        }
    }

    public GameDao() {
        tableName = TABLE_NAME;
    }

    private ContentValues toValues(GameRecord r) {
        ContentValues values = new ContentValues();
        // The record's id is stored as the ucid column.
        values.put(Columns.UCID, r.getId());
        values.put(Columns.ACCOUNT, r.getAccount());
        values.put(Columns.PASSWORD, r.getPassword());
        // Stored as 1 or 0; query reads any nonzero value back as true.
        values.put(Columns.AUTO_LOGIN, r.isAutoLogin() ? 1 : 0);
        values.put(Columns.GAME_ID, r.getGameId());
        values.put(Columns.GAME_NAME, r.getGameName());
        values.put(Columns.LAST_LOGIN_TIME, r.getLastLoginTime());
        return values;
    }

    /**
     * from 0 reads the internal copy, any other value the SD copy. On an exception the error is
     * logged and the rows read so far are returned; the cursor is closed in every case.
     */
    private ArrayList<GameRecord> query(String where, String[] whereArgs, int from) {
        ArrayList<GameRecord> list = new ArrayList<GameRecord>();
        synchronized (LOCK) {
            Cursor c = null;
            try {
                c = (from == 0 ? getLocalDatabase() : getSdDatabase()).query(TABLE_NAME, COLUMNS, where, whereArgs,
                        null, null, Columns.LAST_LOGIN_TIME + " DESC");
                while (c.moveToNext()) {
                    GameRecord r = new GameRecord();
                    r.setId(c.getString(0));
                    r.setAccount(c.getString(1));
                    r.setPassword(c.getString(2));
                    r.setAutoLogin(c.getInt(3) != 0);
                    r.setGameId(c.getInt(4));
                    r.setGameName(c.getString(5));
                    r.setLastLoginTime(c.getLong(6));
                    list.add(r);
                }
            } catch (Exception e) {
                Logger.log(TAG, "query", "DB", "查询操作异常@" + TAG, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DB_ERROR);
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return list;
    }

    /** 最近登录的在前 */
    public ArrayList<GameRecord> listAll(int from) {
        return query(null, null, from);
    }

    public ArrayList<GameRecord> listAllGames() {
        // Reads the SD copy only.
        return listAll(1);
    }

    /** 按登录账号查找，没有时为null */
    public GameRecord findAccount(String account) {
        // Searches only the SD copy; with several rows for one account, the DESC order makes the
        // most recent login win.
        ArrayList<GameRecord> list = query(Columns.ACCOUNT + "=?", new String[] { account }, 1);
        return list.size() > 0 ? list.get(0) : null;
    }

    public boolean insert(GameRecord r, int from) {
        return insertValues(toValues(r), TABLE_NAME, from);
    }

    /** 按ucid更新，返回更新的行数 */
    public int update(GameRecord r, int from) {
        return updateValues(toValues(r), Columns.UCID + "=?", new String[] { r.getId() }, TABLE_NAME, from);
    }

    /** 保存ucid的记录：有则更新，无则插入 */
    public boolean save(String ucid, GameRecord r, int from) {
        r.setId(ucid);
        // Sets the ucid on the caller's record first. For ucid "42" with no row yet, update counts
        // 0 and insert runs; the next save for "42" updates instead.
        return update(r, from) > 0 || insert(r, from);
    }

    /**
     * 从两边删除该ucid的记录，否则同步会把另一边的记录再复制回来
     * 
     * @return 删除的行数
     */
    public int delete(GameRecord r) {
        String[] args = new String[] { r.getId() };
        // The sum of both sides, for example 1 + 1 = 2 when each copy held the ucid.
        return delete(TABLE_NAME, Columns.UCID + "=?", args, 0) + delete(TABLE_NAME, Columns.UCID + "=?", args, 1);
    }

    @Override
    protected String[] getKeyColumns() {
        // Rows are identified by ucid alone.
        return new String[] { Columns.UCID };
    }
}
