/*
 * Checks LoginHistoryDialog in both modes: MODE_UCID lists stored game records, MODE_ACCOUNT
 * stored account records. The row whose id matches the ucid given to show is marked, taps and
 * deletes are reported through the Callback, and the dialog closes when a row is chosen or the
 * last row is deleted. Helpers insert records through AccountRepository and take the ListView as
 * the first child of the dialog's container. They also build rows from its adapter to read the
 * radio button and click the delete control.
 */
package cn.uc.gamesdk.core.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryDialogTest {

    private Activity activity;
    /**
     * Every callback as (action, data), in order of arrival.
     */
    private final List<Object[]> events = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        // Cleared here; the delete test sets it to the row it removes first.
        GlobalVars.defaultUcid = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void game(String ucid, long time) {
        GameRecord r = new GameRecord();
        r.setId(ucid);
        r.setGameName("game" + ucid);
        r.setLastLoginTime(time);
        AccountRepository.gameDao().insert(r, 1);
    }

    private static void account(String account, long time) {
        AccountRecord r = new AccountRecord();
        r.setAccount(account);
        r.setLastLoginTime(time);
        AccountRepository.accountDao().saveAccount(r);
    }

    private LoginHistoryDialog show(int mode, String ucid) {
        LoginHistoryDialog d = new LoginHistoryDialog(activity, mode, new Callback<Integer>() {
            @Override
            public void onEvent(Integer action, Object data) {
                events.add(new Object[] { action, data });
            }
        });
        d.show(ucid);
        idle();
        return d;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(LoginHistoryDialog d) {
        return (ListView) ((ViewGroup) d.getContainer()).getChildAt(0);
    }

    private static View row(LoginHistoryDialog d, int position) {
        // Builds a fresh row view from the adapter, so it shows the adapter's current state.
        return list(d).getAdapter().getView(position, null, list(d));
    }

    private static boolean marked(LoginHistoryDialog d, int position) {
        // The radio button is the row's first child.
        return ((RadioButton) ((ViewGroup) row(d, position)).getChildAt(0)).isChecked();
    }

    /** Taps the row's delete control and answers the confirmation. */
    private static void delete(LoginHistoryDialog d, int position, boolean confirm) {
        ViewGroup row = (ViewGroup) row(d, position);
        // The delete control is the row's last child; clicking it opens a confirmation
        // AlertDialog.
        row.getChildAt(row.getChildCount() - 1).performClick();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        idle();
    }

    @Test
    public void bothModesListStoredRecordsMarkTheGivenOneAndHandTheTapOver() {
        // Four games are stored, but rows with ids "" and "1#2" are left out of the list.
        game("100", 40);
        game("", 30);
        game("1#2", 20);
        game("200", 10);
        // The list runs from latest login to oldest: "100" (40), then "200" (10), so ucid "200"
        // marks row 1.
        LoginHistoryDialog d = show(LoginHistoryDialog.MODE_UCID, "200");
        assertEquals(2, list(d).getCount());
        assertFalse(marked(d, 0));
        assertTrue(marked(d, 1));
        // Tapping row 1 sends action 1 with that GameRecord and closes the dialog.
        list(d).performItemClick(null, 1, 0);
        idle();
        assertEquals(1, events.get(0)[0]);
        assertEquals("200", ((GameRecord) events.get(0)[1]).getId());
        assertFalse(d.showing);

        account("300", 40);
        // "3#0" is left out, so "300" and "400" are listed, with "300" first and marked.
        account("3#0", 30);
        account("400", 20);
        d = show(LoginHistoryDialog.MODE_ACCOUNT, "300");
        assertEquals(2, list(d).getCount());
        assertTrue(marked(d, 0));
        assertFalse(marked(d, 1));
        list(d).performItemClick(null, 0, 0);
        idle();
        // The account tap is the second event, carrying the AccountRecord with id "300".
        assertEquals("300", ((AccountRecord) events.get(1)[1]).getId());
        assertFalse(d.showing);
    }

    @Test
    public void deletingAfterConfirmationRemovesTheRowAndTheStoredRecord() {
        game("100", 20);
        game("200", 10);
        GlobalVars.defaultUcid = "200";
        LoginHistoryDialog d = show(LoginHistoryDialog.MODE_UCID, "");
        // Row 1 is "200", the defaultUcid; deleting it after confirming removes row and record and
        // sends action 3.
        delete(d, 1, true);
        assertEquals(1, list(d).getCount());
        assertEquals(1, AccountRepository.gameDao().listAllGames().size());
        assertEquals(1, events.size());
        assertEquals(3, events.get(0)[0]);

        // Deleting the last row sends action 2 with data 0 and closes the dialog.
        delete(d, 0, true);
        assertEquals(0, list(d).getCount());
        assertEquals(0, AccountRepository.gameDao().listAllGames().size());
        assertEquals(2, events.get(1)[0]);
        assertEquals(0, events.get(1)[1]);
        assertEquals(2, events.size());
        assertFalse(d.showing);
    }

    @Test
    public void accountRowIsKeptOnCancelAndSoftDeletedOnConfirm() {
        account("300", 20);
        account("400", 10);
        LoginHistoryDialog d = show(LoginHistoryDialog.MODE_ACCOUNT, "");
        // Cancelling the confirmation keeps both the row and the stored account.
        delete(d, 0, false);
        assertEquals(2, list(d).getCount());
        assertEquals(2, AccountRepository.accountDao().listRecent().size());

        // Confirming removes "300" from the list and from listRecent, sends no event and leaves
        // the dialog open.
        delete(d, 0, true);
        assertEquals(1, list(d).getCount());
        assertEquals("400", AccountRepository.accountDao().listRecent().get(0).getId());
        assertTrue(events.isEmpty());
        assertTrue(d.showing);
    }
}
