/*
 * Exercises the account DAOs reached through AccountRepository, each writing side 0, side 1 or
 * both. The tests cover the recent-account list with its tickets, QQ login history, the table with
 * one row per account and game together with its purge, and the ucid history that also feeds the
 * account table. Every test runs with game 7 current and external storage mounted. Rows are read
 * back through the same DAO or a sibling one to show where each write landed.
 */
package cn.uc.gamesdk.core.account.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.model.GameLoginRecord;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        // Game 7 is current for every test; UcidGameidDao.upsert and upsertAccount return false
        // once gameParam is null, as the third test shows.
        GlobalVars.gameParam = new GameParam(7);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds an AccountRecord for the given account with the given last login time, which decides
     * the list order.
     */
    private static AccountRecord account(String ucid, long time) {
        AccountRecord r = new AccountRecord();
        r.setAccount(ucid);
        r.setLastLoginTime(time);
        return r;
    }

    @Test
    public void accountHistoryListsNewestFirstWithLastGame() {
        AccountHistoryDao dao = AccountRepository.accountDao();
        AccountRecord a = account("100", 5);
        a.setTicket("t1");
        assertTrue(dao.saveAccount(a));
        assertTrue(dao.saveAccount(account("200", 9)));
        GameLoginRecord g = new GameLoginRecord();
        g.setAccount("100");
        g.setGameId(7);
        g.setGameName("G");
        // Puts on side 1 the game row whose name listRecent reports as the detail of account 100.
        AccountRepository.getUcidGameDao().insert(g, 1);

        ArrayList<AccountRecord> list = dao.listRecent();
        assertEquals(2, list.size());
        // Account 200 (time 9) comes before account 100 (time 5), and only 100 has detail G
        // because only it has a game row.
        assertEquals("200", list.get(0).getId());
        assertEquals("G", list.get(1).getDetail());
        assertEquals("t1", dao.getTicket("100"));

        // upsert updates the existing row instead of adding one
        a.setTicket("t2");
        assertTrue(dao.upsertAccount(a));
        assertEquals(2, dao.countAccounts());
        assertEquals("t2", dao.findByAccount("100").getTicket());
    }

    @Test
    public void qqHistoryStoresUpdatesAndFinds() {
        QqHistoryDao dao = AccountRepository.getQqHistoryDao();
        HistoryRecord r = new HistoryRecord();
        r.setUcid(11);
        r.setGameId(7);
        r.setLastLoginTime(5);
        r.setNickname("nick");
        r.setToken("tok");
        // upsertBoth writes the record to both sides; updateAll then sets the login name and time
        // 9 and keeps the nickname and token.
        assertTrue(dao.upsertBoth(r));
        r.setAccount("name");
        r.setLastLoginTime(9);
        assertTrue(dao.updateAll(r));

        HistoryRecord found = dao.queryByUcidAndGameid(11, 7);
        assertEquals("name", found.getLoginName());
        assertEquals("nick", found.getName());
        assertEquals("tok", found.getAccessToken());
        assertEquals(9, found.getLastLoginTime());

        HistoryRecord other = new HistoryRecord();
        other.setUcid(12);
        other.setGameId(7);
        other.setLastLoginTime(3);
        assertTrue(dao.upsert(other, 0));
        // the SD list wins as long as it has rows
        assertEquals(1, dao.listByGameId(7).size());
        assertEquals(2, dao.queryByGameId(7, 0).size());
        assertEquals(11, dao.queryLatestByGameId(7).getUcid());
    }

    @Test
    public void ucidGameKeepsOneRowPerAccountAndGame() {
        UcidGameidDao dao = AccountRepository.getUcidGameDao();
        GlobalVars.curLoginVo = new LoginVo();
        GlobalVars.curLoginVo.setAccount("name");
        GlobalVars.gameName = "G";
        GlobalVars.ucAccount = "100";
        // Saving the same account twice for the current game leaves a single side-1 row.
        assertTrue(dao.save("100"));
        assertTrue(dao.save("100"));
        assertEquals(1, dao.loadAll(1).size());

        // the account gets its login name
        GlobalVars.ucAccount = "newName";
        // The stored account comes from GlobalVars.ucAccount, not from the "100" argument: the
        // same row now reads newName.
        assertTrue(dao.upsertAccount("100", "G", 1));
        ArrayList<GameLoginRecord> rows = dao.loadAll(1);
        assertEquals(1, rows.size());
        assertEquals("newName", rows.get(0).getAccount());
        assertEquals("G", rows.get(0).getGameName());

        // no game: nothing is saved
        GlobalVars.gameParam = null;
        assertFalse(dao.upsert("100", 1));
        assertFalse(dao.upsertAccount("100", "G", 1));

        // insert still works with gameParam null and writes side 0; clearTable then empties side 0
        // and leaves the side-1 row.
        assertTrue(dao.insert(rows.get(0), 0));
        dao.clearTable();
        assertEquals(0, dao.loadAll(0).size());
        assertEquals(1, dao.loadAll(1).size());
    }

    @Test
    public void ucidGamePurgeKeepsEveryGameOfAKnownAccount() {
        AccountRepository.accountDao().saveAccount(account("100", 5), 0);
        UcidGameidDao dao = AccountRepository.getUcidGameDao();
        for (int game = 7; game <= 9; game++) {
            GameLoginRecord g = new GameLoginRecord();
            g.setAccount(game == 9 ? "999" : "100");
            g.setGameId(game);
            g.setLastLoginTime(game);
            dao.insert(g, 0);
        }
        // A double-brace anonymous UcidGameidDao runs the purge from its initializer with delete
        // on side 0 and purgeQuery(). It drops the game 9 row of account 999, which has no account
        // row, and keeps games 7 and 8 of account 100.
        new UcidGameidDao() {{ delete(TABLE_NAME, purgeQuery(), null, 0); }};
        ArrayList<GameLoginRecord> rows = dao.loadAll(0);
        assertEquals(2, rows.size());
        assertEquals("100", rows.get(0).getAccount());
        assertEquals("100", rows.get(1).getAccount());
    }

    @Test
    public void ucidHistorySavesFindsAndDeletesFromBothSides() {
        GameDao dao = AccountRepository.getUcidHistoryDao();
        GameRecord g = new GameRecord();
        g.setAccount("name");
        g.setPassword("enc");
        g.setGameName("G");
        g.setLastLoginTime(5);
        // One save on side 0, then two on side 1 with a changed password; the delete count of 2
        // below shows each side kept one row.
        assertTrue(dao.save("100", g, 0));
        assertTrue(dao.save("100", g, 1));
        g.setPassword("enc2");
        assertTrue(dao.save("100", g, 1));

        assertEquals(1, dao.listAllGames().size());
        assertEquals("100", dao.listAllGames().get(0).getId());
        // save also writes the account table under the login name, and the later side-1 save left
        // password enc2 there.
        assertEquals("enc2", AccountRepository.getAccountDao().findAccount("name").getPassword());

        GameRecord del = new GameRecord();
        del.setId("100");
        // Deleting id 100 through gameDao removes one row per side, and listAll through the ucid
        // history DAO then finds none, so both DAOs reach the same rows.
        assertEquals(2, AccountRepository.gameDao().delete(del));
        assertEquals(0, dao.listAll(0).size() + dao.listAll(1).size());
    }
}
