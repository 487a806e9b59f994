/*
 * Drives the QQ login dialog end to end under Robolectric. Each test seeds per-game history
 * records through the QQ history DAO and opens the dialog with
 * ThirdPartyLoginController.startQqLogin. It then clicks views found by their text and checks the
 * dialog, the account picker, the stored records and the events sent to its callback. Logins go to
 * a local gateway whose URL is put in GlobalVars before anything starts. Answers arrive on a
 * worker thread, so tests poll with await while draining the main looper. The events and results
 * lists collect callback output across a test and are read in arrival order.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.activity.SdkActivityRouter;
import cn.uc.gamesdk.core.control.ThirdPartyLoginController;
import cn.uc.gamesdk.core.login.view.InitLoginInfoLayout;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.ui.account.config.AccountListRegistry;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.util.security.Encryptor;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.stub.GatewayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QqLoginDialogTest {
    /**
     * Game id given to GameParam and to every seeded record; the first test checks that a record
     * under GAME + 1 is not listed.
     */
    private static final int GAME = 9;
    /**
     * URL stored in the account-list settings; in mode 1 the add button starts an activity with it
     * as the data string.
     */
    private static final String H5 = "https://login.sdk.example/qq";

    private GatewayStub gateway;
    private Activity activity;
    /**
     * Each entry is {action, data} from the dialog's callback, in arrival order; tests read index
     * 0 as the first event.
     */
    private final List<Object[]> events = new ArrayList<Object[]>();
    /**
     * SDK listener codes; the listener adds under a lock on this list because it can run off the
     * main thread, and one test compares the whole sequence.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        // Points the SDK's gateway URL at the local gateway that tests add accounts and issue
        // tokens on.
        GlobalVars.gatewayUrl = gateway.getUrl();
        // A started activity gives the dialogs a window and records the activities they launch,
        // read back with getNextStartedActivity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        GlobalVars.gameParam = new GameParam(GAME);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Collects SDK callback codes; the enter-game test expects exactly [0, -600] once the
        // session ends.
        CoreDispatcher.getInstance().setSdkCallbackListener(new UniversalCallback<Bundle>() {
            public void callback(Integer code, Bundle data) {
                synchronized (results) {
                    results.add(code);
                }
            }
        });
    }

    @After
    public void tearDown() {
        // Closes windows the router opened and stops the gateway, so the next test starts with
        // neither.
        SdkActivityRouter.getInstance().closeAll();
        gateway.stop();
    }

    /**
     * Builds a history record for GAME and stores it with upsertBoth before returning it. The
     * last-login time sets list order, newest first. An empty loginName gives an account without a
     * user name, and tests pair an empty token with a login name whose password is saved in the
     * account DAO.
     */
    private static HistoryRecord record(long ucid, String nick, String loginName, String token, long time) {
        HistoryRecord r = new HistoryRecord();
        r.setUcid(ucid);
        r.setQqNickname(nick);
        r.setLoginName(loginName);
        r.setToken(token);
        r.setGameId(GAME);
        r.setLastLoginTime(time);
        AccountRepository.getQqHistoryDao().upsertBoth(r);
        return r;
    }

    /** Starts the QQ login as the login widget does; type 1 is the account-list mode. */
    private QqLoginDialog start(int type, String url) {
        // Cleared first so the "QQ" entry built here is the only one; the settings carry the mode
        // type and the URL the add button opens.
        AccountListRegistry.settings.clear();
        AccountListSettings settings = new AccountListSettings("qq", type, url, 1, "", "");
        AccountListRegistry.settings.put("QQ", settings);
        ThirdPartyLoginController.startQqLogin(activity, settings, 3, new Callback<Integer>() {
            public void onEvent(Integer action, Object data) {
                events.add(new Object[] { action, data });
            }
        });
        // Drains the looper so the dialog is shown before it is fetched as the latest dialog and
        // asserted visible.
        idle();
        QqLoginDialog dialog = (QqLoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-thread work until the condition holds; the login answers on a worker thread. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 5 ms for up to 10 s, draining the main looper each round so results posted
        // back from the worker thread run; a miss fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    private void awaitEvent() throws Exception {
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !events.isEmpty();
            }
        });
    }

    private static <T extends View> List<T> find(View v, Class<T> type) {
        // Depth-first walk that collects the view itself and then its descendants of the given
        // type, in tree order; tests rely on that order, e.g. the fail dialog's second TextView or
        // first Button.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    private static <T extends View> List<T> find(Dialog d, Class<T> type) {
        return find(d.getWindow().getDecorView(), type);
    }

    private static void click(Dialog d, String text) {
        // Buttons match too, since Button extends TextView; the first view whose text contains the
        // fragment is clicked and the looper drained, and finding none throws so a missing label
        // fails the test.
        for (TextView v : find(d, TextView.class)) {
            if (v.getText().toString().contains(text)) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static ListView picker() {
        // The account picker is the latest AlertDialog; its first ListView has one row per stored
        // account.
        return find(ShadowAlertDialog.getLatestAlertDialog(), ListView.class).get(0);
    }

    private static View row(int position) {
        // Builds a row straight from the adapter, so no layout pass is needed; the first child is
        // the selection radio button and the last child the delete control, as the tests use them.
        return picker().getAdapter().getView(position, null, picker());
    }

    @Test
    public void showsTheGamesStoredAccountsNewestFirstOrTheEmptyView() {
        QqLoginDialog dialog = start(1, H5);
        // With no records for GAME the dialog shows the empty view and no account list.
        assertEquals(1, find(dialog, EmptyHistoryView.class).size());
        assertTrue(find(dialog, AccountListView.class).isEmpty());

        // Times 100 and 200 for GAME plus 300 under another game: the newest GAME record, ucid 12,
        // becomes the default selection, and the other game's record is left out, giving 2 picker
        // rows.
        record(11, "老王", "wang", "t1", 100);
        record(12, "小李", "", "t2", 200);
        HistoryRecord other = new HistoryRecord();
        other.setUcid(13);
        other.setGameId(GAME + 1);
        other.setLastLoginTime(300);
        AccountRepository.getQqHistoryDao().upsertBoth(other);
        // Reopened so the records written after the first start are shown.
        dialog.dismiss();
        idle();
        dialog = start(1, H5);
        assertEquals(1, find(dialog, AccountListView.class).size());
        assertEquals(12, dialog.getSelectedAccount().getUcid());
        // For a record with an empty loginName the area label is the nickname, a line break, then
        // text ending in the ucid in parentheses.
        click(dialog, "小李\n未设置UC用户名(12)");
        assertEquals(2, picker().getCount());
    }

    @Test
    public void theAccountAreaOpensThePickerWhereAPickSelectsAndADeleteRemovesTheRecord() {
        // Times 200, 100, 50 give picker order 12, 11, 14; record 14 has neither nickname nor
        // login name.
        record(11, "老王", "wang", "t1", 100);
        record(12, "小李", "", "t2", 200);
        record(14, "", "", "t4", 50);
        QqLoginDialog dialog = start(1, H5);
        click(dialog, "小李");
        assertEquals(3, picker().getCount());
        // Row 0 holds the current selection, so only its leading radio button is checked.
        assertTrue(((RadioButton) ((ViewGroup) row(0)).getChildAt(0)).isChecked());
        assertFalse(((RadioButton) ((ViewGroup) row(1)).getChildAt(0)).isChecked());
        // Picking row 1 selects ucid 11 and leaves the login dialog open; its account area then
        // shows the login name wang.
        picker().performItemClick(null, 1, 0);
        idle();
        assertEquals(11, dialog.getSelectedAccount().getUcid());
        assertTrue(dialog.isShowing());
        // Reopens the picker from the relabelled area for the delete step.
        click(dialog, "UC用户名：wang");

        // Row 0 is still ucid 12, the newest; its last child asks for confirmation in another
        // alert dialog, which the positive button accepts.
        ViewGroup row = (ViewGroup) row(0);
        row.getChildAt(row.getChildCount() - 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only ucid 12 leaves the store; the rest stay newest first, 11 at time 100 then 14 at 50.
        List<HistoryRecord> left = AccountRepository.getQqHistoryDao().listByGameId(GAME);
        assertEquals(2, left.size());
        assertEquals(11, left.get(0).getUcid());
        assertEquals(14, left.get(1).getUcid());
    }

    @Test
    public void enterGameLogsInWithTheTokenSavesTheHistoryClosesAndEndsTheSession() throws Exception {
        // The token is issued by the gateway for a real account while the record has no login
        // name; a successful login fills in bob.
        long ucid = gateway.addAccount("bob", "pw12345a");
        record(ucid, "鲍勃", "", gateway.issueToken(ucid), 100);
        // Set so the test can wait for the login flow to clear it when the session ends.
        GlobalVars.isSdkShowing = true;
        QqLoginDialog dialog = start(1, H5);
        click(dialog, "进入游戏");
        awaitEvent();
        // ACTION_LOGIN_OK is the first event, and the dialog has closed by then.
        assertEquals(QqLoginDialog.ACTION_LOGIN_OK, events.get(0)[0]);
        assertFalse(dialog.isShowing());
        HistoryRecord saved = AccountRepository.getQqHistoryDao().queryByUcidAndGameid(ucid, GAME);
        assertEquals("bob", saved.getLoginName());
        assertEquals("A", saved.getStatus());
        // Waiting for the flag ensures both SDK callbacks ran before the sequence and the cleared
        // token are checked.
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !GlobalVars.isSdkShowing;
            }
        });
        assertEquals("[0, -600]", results.toString());
        assertNull(GlobalVars.curLoginVo.getToken());
    }

    @Test
    public void aBoundAccountLogsInWithItsStoredPasswordAndAnIncompleteOneOpensTheCompleteAccountDialog()
            throws Exception {
        // The gateway account and the DAO entry share carol's password, encrypted with
        // Encryptor.encrypt(1, ...); the record has the login name but an empty token, so the
        // login uses the stored password.
        gateway.addAccount("carol", "pw777");
        GameRecord game = new GameRecord();
        game.setAccount("carol");
        game.setPassword(Encryptor.encrypt(1, "pw777"));
        AccountRepository.getAccountDao().save("1", game, 1);
        record(21, "卡罗", "carol", "", 100);
        click(start(1, H5), "进入游戏");
        awaitEvent();
        assertEquals(QqLoginDialog.ACTION_LOGIN_OK, events.get(0)[0]);

        events.clear();
        // Second case: a gateway token with no login name in the record; with the widget flag on
        // and the router attached, the login leads to a dialog holding InitLoginInfoLayout.
        record(22, "新人", "", gateway.issueToken("新人"), 200);
        GlobalVars.isUsingLoginWidget = true;
        SdkActivityRouter.getInstance().attach(activity);
        click(start(1, H5), "进入游戏");
        awaitEvent();
        // An extra drain lets the dialog opened after the event show before the latest dialog is
        // read.
        idle();
        assertEquals(1, find(ShadowDialog.getLatestDialog(), InitLoginInfoLayout.class).size());
    }

    /** Logs in and waits for a fail dialog other than the given one. */
    private static Dialog failAfterLogin(QqLoginDialog dialog, final Dialog previous) throws Exception {
        click(dialog, "进入游戏");
        // The previous check matters on the second call: the first fail dialog stays the latest
        // until the new one appears, so waiting for any QqLoginFailDialog would return at once.
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof QqLoginFailDialog && d != previous;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void code150OpensTheFailDialogWhoseButtonHandsTheAccountBackAndBackReopensTheLogin()
            throws Exception {
        // The token "forged" was never issued by the gateway, so the login fails and opens the
        // fail dialog.
        HistoryRecord r = record(31, "丢失", "lost", "forged", 100);
        QqLoginDialog dialog = start(1, H5);
        Dialog fail = failAfterLogin(dialog, null);
        assertFalse(dialog.isShowing());
        // The fail dialog's second TextView names the record's login name.
        assertTrue(find(fail, TextView.class).get(1).getText().toString().contains("lost"));
        // Cancelling reopens the login dialog and sends nothing to the callback.
        fail.cancel();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(events.isEmpty());

        // Second failure; the fail dialog's first button sends action 0 with the stored record as
        // data and closes the login dialog.
        find(failAfterLogin(dialog, fail), Button.class).get(0).performClick();
        idle();
        assertEquals(0, events.get(0)[0]);
        assertEquals(r.getUcid(), ((HistoryRecord) events.get(0)[1]).getUcid());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void codes101And102CloseTheDialogAsACancel() throws Exception {
        // The stored password differs from the gateway's, so the login fails; the dialog closes
        // with ACTION_CANCEL and data "dialog dismiss", and a toast follows.
        gateway.addAccount("dave", "right1");
        GameRecord game = new GameRecord();
        game.setAccount("dave");
        game.setPassword(Encryptor.encrypt(1, "wrong1"));
        AccountRepository.getAccountDao().save("2", game, 1);
        record(41, "戴夫", "dave", "", 100);
        QqLoginDialog dialog = start(1, H5);
        click(dialog, "进入游戏");
        awaitEvent();
        assertEquals(QqLoginDialog.ACTION_CANCEL, events.get(0)[0]);
        assertEquals("dialog dismiss", events.get(0)[1]);
        assertFalse(dialog.isShowing());
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddButtonRetriesTheThirdPartyLoginOrOpensTheConfiguredUrl() {
        // In mode 1 the add button starts an activity for the H5 URL and sends no callback event.
        click(start(1, H5), "添加新QQ号");
        assertEquals(H5, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(events.isEmpty());

        // Mode 0 with a stored record offers another button that opens its URL when valid; a
        // string that is not a URL starts nothing and shows a toast instead.
        record(51, "老王", "wang", "t1", 100);
        click(start(0, "https://sdk.example/find"), "找回其他QQ号角色");
        assertEquals("https://sdk.example/find", shadowOf(activity).getNextStartedActivity().getDataString());
        click(start(0, "not a url"), "找回其他QQ号角色");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("打开地址不合法", ShadowToast.getTextOfLatestToast());
    }
}
