/*
 * Checks ThirdPartyLoginController's QQ flows on a Robolectric activity backed by a GatewayStub.
 * The flows are logging in with a token, handling a refused token, opening the H5 login page and
 * showing the notices that depend on game state. setUp resets the static account-list registry,
 * mounts storage and queues every dispatcher result code; tearDown closes activities held by the
 * router. The login answers on a worker thread, so awaitDialog and the toast loops poll while
 * idling the main looper, each with a 10 s limit.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.activity.SdkActivityRouter;
import cn.uc.gamesdk.core.login.view.InitLoginInfoLayout;
import cn.uc.gamesdk.core.ui.account.config.AccountListRegistry;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginControllerTest {
    /**
     * The URL the H5 login is expected to open; jumpToH5LoginOpensOnlyATrustedUrl shows other
     * hosts and schemes are refused.
     */
    private static final String H5 = "https://login.sdk.example/qq";

    private GatewayStub gateway;
    private Activity activity;
    /**
     * Codes delivered to the game; tests that end in a dialog expect it to stay empty.
     */
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        GlobalVars.gatewayUrl = gateway.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        GlobalVars.gameParam = new GameParam(5);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The registry is static, so entries from an earlier test are cleared.
        AccountListRegistry.settings.clear();
        CoreDispatcher.getInstance().setSdkCallbackListener(new UniversalCallback<Bundle>() {
            public void callback(Integer code, Bundle data) {
                results.add(code);
            }
        });
    }

    @After
    public void tearDown() {
        SdkActivityRouter.getInstance().closeAll();
        gateway.stop();
    }

    private static AccountListSettings qq(String url) {
        // Settings for "QQ" with the given URL; the other arguments are fixed as they stand.
        return new AccountListSettings("QQ", 1, url, 1, "", "");
    }

    private static void idle() {
        // Runs the tasks the worker thread has posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs main-thread work until the latest dialog shows a view of the type; the login answers on a worker
     * thread.
     */
    private static Dialog awaitDialog(Class<?> type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Dialog d = ShadowDialog.getLatestDialog();
            // Skips the progress dialog; the type matches either the dialog itself (an
            // AlertDialog) or the first view in its content, such as InitLoginInfoLayout.
            if (d != null && d.isShowing() && !(d instanceof ProgressDialog) && (type.isInstance(d)
                    || type.isInstance(((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)))) {
                return d;
            }
            // Fails the test once the 10 s deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    @Test
    public void loginWithQqTokenLogsInWithTheTokenAndOpensTheCompleteAccountDialog() throws Exception {
        // With the login widget in use and the activity attached to the router, an accepted token
        // leads to the complete-account dialog.
        GlobalVars.isUsingLoginWidget = true;
        SdkActivityRouter.getInstance().attach(activity);
        AccountListRegistry.settings.put("QQ", qq(H5));
        ThirdPartyLoginController.loginWithQqToken(qq(H5), gateway.issueToken("小明"), false);
        awaitDialog(InitLoginInfoLayout.class);
        // Exactly one login call reached the gateway, and no result has been sent to the game yet.
        assertEquals(1, gateway.getCount("ucid.account.login"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aRefusedTokenHidesTheProgressToastsAndReopensTheH5Login() throws Exception {
        ThirdPartyLoginController.loginWithQqToken(qq(H5), "unknown", false);
        // Polls until some toast appears, idling the main looper each time.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null; Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        assertEquals("token not accepted", ShadowToast.getTextOfLatestToast());
        // The progress dialog was the last one shown and has been hidden again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the refusal the H5 login page is started again.
        assertEquals(H5, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void jumpToH5LoginOpensOnlyATrustedUrl() {
        ThirdPartyLoginController.jumpToH5Login(qq(H5), 3);
        assertEquals(H5, shadowOf(activity).getNextStartedActivity().getDataString());
        // A successful jump sets isJumpToH5FromWidget.
        assertTrue(GlobalVars.isJumpToH5FromWidget);

        // A host that only contains sdk.example as a label, an ftp scheme and null settings are
        // each refused.
        for (String url : new String[] { "https://sdk.example.evil.test/qq", "ftp://sdk.example/qq", null }) {
            ThirdPartyLoginController.jumpToH5Login(url == null ? null : qq(url), 3);
            // Lets the posted toast run before it is checked.
            idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(GlobalVars.isJumpToH5FromWidget);
            assertEquals("QQ登录暂时不可用", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anAlphaOrClosedGameShowsItsNoticeAndAnOpenOneEndsTheSession() throws Exception {
        long ucid = gateway.addAccount("erin", "pw4567b");
        // This game state yields a notice containing "内测" instead of a login.
        gateway.setGame(true, true);
        ThirdPartyLoginController.loginWithQqToken(qq(H5), gateway.issueToken(ucid), false);
        AlertDialog notice = (AlertDialog) awaitDialog(AlertDialog.class);
        assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString().contains("内测"));
        // Dismissed so the next awaitDialog finds the new notice, not this one.
        notice.dismiss();

        // This game state yields a notice containing "未对外开放"; still nothing reaches the game.
        gateway.setGame(false, true);
        ThirdPartyLoginController.loginWithQqToken(qq(H5), gateway.issueToken(ucid), false);
        notice = (AlertDialog) awaitDialog(AlertDialog.class);
        assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString().contains("未对外开放"));
        assertTrue(results.isEmpty());

        gateway.setGame(true, false);
        // Set here so the test can watch the cleanup clear it.
        GlobalVars.isSdkShowing = true;
        ThirdPartyLoginController.loginWithQqToken(qq(H5), gateway.issueToken(ucid), false);
        // In this game state the game gets 0 and then -600.
        assertEquals(0, (int) results.poll(10, TimeUnit.SECONDS));
        assertEquals(-600, (int) results.poll(10, TimeUnit.SECONDS));
        // the cleanup follows the results on the login thread
        for (long end = System.currentTimeMillis() + 10000; GlobalVars.isSdkShowing
                && System.currentTimeMillis() < end;) {
            Thread.sleep(5);
        }
        // The cleanup clears isSdkShowing and the current login token.
        assertFalse(GlobalVars.isSdkShowing);
        assertNull(GlobalVars.curLoginVo.getToken());
    }
}
