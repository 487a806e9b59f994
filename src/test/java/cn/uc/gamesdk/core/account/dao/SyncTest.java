/*
 * Checks that each of the five SyncBase implementations merges one record set between side 0 and
 * side 1. Each test supplies a Store that writes and reads its own DAO and builds its own
 * SyncBase. checkSync runs the same scenario against every store, so the five tests differ only in
 * how rows are keyed and stored.
 */
package cn.uc.gamesdk.core.account.dao;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.model.AccountRecord2;
import cn.uc.gamesdk.core.model.GameLoginRecord;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** One record set on both sides: 0 internal, 1 SD. */
    private abstract static class Store {
        /**
         * Writes one row for the key on the given side with the given last login time.
         */
        abstract void put(int side, String key, long time);

        /** key -> last login time */
        abstract Map<String, Long> read(int side);

        /**
         * Returns a fresh SyncBase for this store; checkSync builds one for each storage state and
         * runs its sync() once.
         */
        abstract SyncBase sync();
    }

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.gameParam = new GameParam(7);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * "1" only internal, "2" only SD, "3" newer on SD, "4" newer internal. Without external storage
     * nothing moves; with it both sides end with every row at its newer time.
     */
    private void checkSync(Store s) {
        s.put(0, "1", 10);
        s.put(1, "2", 20);
        s.put(0, "3", 30);
        s.put(1, "3", 35);
        s.put(0, "4", 45);
        s.put(1, "4", 40);
        // Snapshots taken before any sync: side 0 holds 1→10, 3→30 and 4→45, while side 1 holds
        // 2→20, 3→35 and 4→40.
        Map<String, Long> local = s.read(0);
        Map<String, Long> sd = s.read(1);

        // All rows were written while setUp had storage mounted; only the sync that follows runs
        // with it reported removed, and both snapshots must survive unchanged.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        s.sync().sync();
        assertEquals(local, s.read(0));
        assertEquals(sd, s.read(1));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Key 3 takes 35 from side 1 and key 4 keeps 45 from side 0, so the newer time wins on
        // both sides, and keys 1 and 2 are copied to the side that lacked them.
        s.sync().sync();
        // read() also returns TreeMaps, so the comparison ignores row order.
        Map<String, Long> expected = new TreeMap<String, Long>();
        expected.put("1", 10L);
        expected.put("2", 20L);
        expected.put("3", 35L);
        expected.put("4", 45L);
        assertEquals(expected, s.read(0));
        assertEquals(expected, s.read(1));
    }

    @Test
    public void syncAccount() {
        checkSync(new Store() {
            void put(int side, String key, long time) {
                AccountRecord2 r = new AccountRecord2();
                r.setUsername(key);
                r.setPassword("pw");
                r.setLastLogin(time);
                // read() keys these rows by username; the password is fixed because only login
                // times are compared.
                AccountRepository.baseDao().saveRecord(r, side);
            }

            Map<String, Long> read(int side) {
                Map<String, Long> m = new TreeMap<String, Long>();
                for (AccountRecord2 r : AccountRepository.baseDao().listByLastLogin(side))
                    m.put(r.getUsername(), r.getLastLogin());
                return m;
            }

            SyncBase sync() {
                // SyncAccount, unlike the other syncs, is built with the context.
                return new SyncAccount(GlobalVars.context);
            }
        });
    }

    @Test
    public void syncGameRecord() {
        checkSync(new Store() {
            void put(int side, String key, long time) {
                GameRecord r = new GameRecord();
                r.setId(key);
                r.setLastLoginTime(time);
                // read() keys game records by id.
                AccountRepository.gameDao().insert(r, side);
            }

            Map<String, Long> read(int side) {
                Map<String, Long> m = new TreeMap<String, Long>();
                for (GameRecord r : AccountRepository.gameDao().listAll(side))
                    m.put(r.getId(), r.getLastLoginTime());
                return m;
            }

            SyncBase sync() {
                return new SyncGameRecord();
            }
        });
    }

    @Test
    public void syncItemRecord() {
        checkSync(new Store() {
            void put(int side, String key, long time) {
                AccountRecord r = new AccountRecord();
                r.setAccount(key);
                r.setLastLoginTime(time);
                // AccountRecord rows are keyed by account and written by saveAccount with an
                // explicit side.
                AccountRepository.accountDao().saveAccount(r, side);
            }

            Map<String, Long> read(int side) {
                Map<String, Long> m = new TreeMap<String, Long>();
                for (AccountRecord r : AccountRepository.accountDao().listAllAccounts(side))
                    m.put(r.getAccount(), r.getLastLoginTime());
                return m;
            }

            SyncBase sync() {
                return new SyncItemRecord();
            }
        });
    }

    @Test
    public void syncUcidGameid() {
        checkSync(new Store() {
            void put(int side, String key, long time) {
                GameLoginRecord r = new GameLoginRecord();
                r.setAccount(key);
                // Every row is for game 7, so rows differ only by account, which is the key read
                // back.
                r.setGameId(7);
                r.setLastLoginTime(time);
                AccountRepository.getUcidGameDao().insert(r, side);
            }

            Map<String, Long> read(int side) {
                Map<String, Long> m = new TreeMap<String, Long>();
                for (GameLoginRecord r : AccountRepository.getUcidGameDao().loadAll(side))
                    m.put(r.getAccount(), r.getLastLoginTime());
                return m;
            }

            SyncBase sync() {
                return new SyncUcidGameid();
            }
        });
    }

    @Test
    public void syncQqHistory() {
        checkSync(new Store() {
            void put(int side, String key, long time) {
                HistoryRecord r = new HistoryRecord();
                // The numeric key becomes the ucid, and every row is for game 7.
                r.setUcid(Long.parseLong(key));
                r.setGameId(7);
                r.setLastLoginTime(time);
                AccountRepository.getQqHistoryDao().insert(r, side);
            }

            Map<String, Long> read(int side) {
                Map<String, Long> m = new TreeMap<String, Long>();
                ArrayList<HistoryRecord> list = AccountRepository.getQqHistoryDao().queryByGameId(7, side);
                for (HistoryRecord r : list)
                    m.put(String.valueOf(r.getUcid()), r.getLastLoginTime());
                // A ucid that appears twice on one side would collapse in the map and fail this
                // check, so the merge must update rows rather than add them.
                assertEquals("one row per ucid and game", m.size(), list.size());
                return m;
            }

            SyncBase sync() {
                return new SyncQqHistory();
            }
        });
    }
}
