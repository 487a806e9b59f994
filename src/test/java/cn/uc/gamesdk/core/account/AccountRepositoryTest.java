/*
 * Checks that removing an account and its QQ history through AccountRepository hides both from
 * every query, while the account row itself is kept with status "D". The test seeds one history
 * record on both sides and one account named after that record's ucid. It then calls removeAccount
 * and removeHistory with the same record and reads both sides back.
 */
package cn.uc.gamesdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountRepositoryTest {

    @Test
    public void removeSoftDeletesAccountAndQqHistory() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted before any DAO call, since the assertions read
        // side 1 as well as side 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HistoryRecord r = new HistoryRecord();
        r.setUcid(11);
        r.setGameId(7);
        AccountRepository.getQqHistoryDao().upsertBoth(r);
        AccountRecord a = new AccountRecord();
        // The account is named after ucid 11, the only link between it and the record that
        // removeAccount receives.
        a.setAccount("11");
        AccountRepository.accountDao().saveAccount(a);

        AccountRepository.getInstance().removeAccount(r);
        AccountRepository.getInstance().removeHistory(r);

        assertEquals(0, AccountRepository.getQqHistoryDao().queryByGameId(7, 0).size());
        assertEquals(0, AccountRepository.getQqHistoryDao().queryByGameId(7, 1).size());
        assertNull(AccountRepository.accountDao().findByAccount("11"));
        assertEquals(0, AccountRepository.accountDao().listRecent().size());
        // the rows stay, marked deleted
        assertEquals("D", AccountRepository.accountDao().listAllAccounts(1).get(0).getStatus());
    }
}
