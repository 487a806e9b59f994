/*
 * Drives, end to end under Robolectric, the dialog that asks a logged-in player to set a login
 * name and password. A GatewayStub serves the login and set-name services at
 * GlobalVars.gatewayUrl, SdkActivityRouter shows the dialog in a real activity, and a listener set
 * on the controller class records the outcome and releases a latch. Helpers open the dialog the
 * way the login flows do, locate rows and widgets by walking the view tree, and submit input.
 * Because the router, the registry and GlobalVars are static, setUp and tearDown reset them around
 * each test.
 */
package cn.uc.gamesdk.core.account.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.activity.SdkActivityRouter;
import cn.uc.gamesdk.core.login.view.InitLoginInfoLayout;
import cn.uc.gamesdk.core.model.GameLoginRecord;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.net.ApiClient;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.net.request.RequestParams;
import cn.uc.gamesdk.core.ui.account.config.AccountListRegistry;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.view.widget.CustomLinearLayout;
import cn.uc.gamesdk.core.ui.view.widget.InputFieldLayout;
import cn.uc.gamesdk.core.util.crypto.PasswordCipher;
import cn.uc.gamesdk.core.util.security.Encryptor;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.stub.GatewayStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InitLoginInfoLayoutControllerTest {
    private static final int GAME = 7;
    /**
     * The gateway counts requests to this service, which shows whether a submit reached the
     * network.
     */
    private static final String SERVICE = "ucid.account.initLoginNameAndPassword";

    private GatewayStub gateway;
    private Activity activity;
    private Dialog dialog;
    private InitLoginInfoLayout layout;
    private InputFieldLayout first, username, password;
    private final CountDownLatch answered = new CountDownLatch(1);
    /**
     * Either "success" or "error" followed by the response code; it stays null while no answer has
     * come.
     */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        GlobalVars.gatewayUrl = gateway.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        GlobalVars.gameParam = new GameParam(GAME);
        GlobalVars.gameName = "G";
        GlobalVars.curLoginVo = new LoginVo();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears any QQ binding left by bindQq, since isNeedToPop and the dialog layout both read
        // these settings.
        AccountListRegistry.settings.clear();
        SdkActivityRouter.getInstance().attach(activity);
        // The callback is set on the class, so each test's new listener replaces the one from the
        // previous test.
        InitLoginInfoLayoutController.setCallback(new LoginResultListener() {
            public void onSuccess(LoginResponse response, LoginVo vo) {
                outcome = "success";
                answered.countDown();
            }

            public void onError(LoginResponse response, LoginVo vo) {
                outcome = "error " + response.getCode();
                answered.countDown();
            }
        });
    }

    @After
    public void tearDown() {
        // The router outlives the test's activity.
        SdkActivityRouter.getInstance().closeAll();
        gateway.stop();
    }

    private static LoginResponse response(String json) throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used in the JSON literals
        // below.
        return LoginResponse.success(new JSONObject(json), "");
    }

    private static void bindQq(int state) {
        AccountListRegistry.settings.put("QQ", new AccountListSettings("qq", 1, "", state, "", ""));
    }

    /** Asks for the dialog the way the login flows do: the intent is stashed, then the view is pushed if there is an activity. */
    private void open(LoginResponse response) {
        InitLoginInfoLayoutController.setLoginResponse(response);
        Bundle b = new Bundle();
        b.putString("from", "core");
        b.putInt("activity_work_type", 5);
        b.putInt("login_view_type", 8);
        Intent intent = new Intent();
        intent.putExtra("data", b);
        Bundle wrapper = new Bundle();
        wrapper.putParcelable("intent", intent);
        SdkActivityRouter.getInstance().push(wrapper);
        // With no activity attached, isActive is false and only the stashed wrapper remains, so
        // the test calls found() itself after attaching.
        if (SdkActivityRouter.getInstance().isActive()) {
            SdkActivityRouter.getInstance().push(b);
            found();
        }
    }

    private void found() {
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        layout = find(dialog.getWindow().getDecorView(), InitLoginInfoLayout.class).get(0);
        // The first InputFieldLayout is the ucid row, then the name row, then the password row;
        // the tests depend on that order.
        List<InputFieldLayout> rows = find(layout, InputFieldLayout.class);
        first = rows.get(0);
        username = rows.get(1);
        password = rows.get(2);
    }

    /** A login through the stand-in by a new third-party account, which has neither name nor password. */
    private void openAfterQqLogin() throws Exception {
        RequestParams p = new RequestParams();
        p.put("accountType", 301);
        p.put("token", gateway.issueToken("小明"));
        // Logs in through ApiClient with accountType 301 and a token the gateway issued for the
        // nickname 小明; the greeting later shows that nickname.
        LoginResponse login = ApiClient.request("ucid.account.login", p, "test");
        GlobalVars.currentSid = login.getData().getString("sid");
        GlobalVars.ucid = login.getData().getLong("ucid");
        open(login);
    }

    /**
     * Collects every view of the given type, the root included, in depth-first pre-order, so index
     * 0 is the first such view in layout order.
     */
    private static <T extends View> List<T> find(View v, Class<T> type) {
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

    /** The text of the tip when it is shown, else null. */
    private String tip() {
        for (CustomLinearLayout l : find(layout, CustomLinearLayout.class)) {
            // The tip is taken to be the first CustomLinearLayout with exactly one child; that
            // child holds the message, and the layout's visibility says whether it shows.
            if (l.getChildCount() == 1) {
                return l.getVisibility() == View.VISIBLE ? ((TextView) l.getChildAt(0)).getText().toString() : null;
            }
        }
        throw new AssertionError("no tip");
    }

    private String greeting() {
        for (TextView t : find(layout, TextView.class)) {
            // The greeting is the first TextView that starts with the greeting prefix; the method
            // returns null if none does.
            if (t.getText().toString().startsWith("亲爱的")) {
                return t.getText().toString();
            }
        }
        return null;
    }

    private Drawable bar() {
        List<ImageView> images = find(layout, ImageView.class);
        // The strength bar is the last ImageView in the layout, and its drawable is null while the
        // password is empty.
        return images.get(images.size() - 1).getDrawable();
    }

    private void submit(String name, String pw) {
        username.getInput().setText(name);
        password.getInput().setText(pw);
        find(layout, Button.class).get(0).performClick();
    }

    /** Waits for the listener, then for the main-thread step that hides the progress indicator. */
    private void awaitAnswer() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        // A submit that passes the input checks shows a ProgressDialog first, so it must be the
        // latest dialog at this point.
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper so that the step hiding the progress can run; after ten
        // seconds the loop gives up and the assertion below fails.
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void needToPopFollowsNameSecureLevelAndQqBinding() throws Exception {
        // A failed response never pops, and needPop must be 1. Level 0 pops with or without a
        // name, and with QQ bound or not. Otherwise the dialog pops only with no loginName and QQ
        // unbound: a name with level 2 or with no level does not pop, and once QQ is bound a bare
        // needPop:1 no longer does.
        assertTrue(InitLoginInfoLayoutController.isNeedToPop(response("{needPop:1}")));
        assertTrue(InitLoginInfoLayoutController.isNeedToPop(response("{needPop:1,loginName:'a',passwordSecureLevel:0}")));
        assertFalse(InitLoginInfoLayoutController.isNeedToPop(response("{needPop:1,loginName:'a',passwordSecureLevel:2}")));
        assertFalse(InitLoginInfoLayoutController.isNeedToPop(response("{needPop:1,loginName:'a'}")));
        assertFalse(InitLoginInfoLayoutController.isNeedToPop(response("{needPop:0}")));
        assertFalse(InitLoginInfoLayoutController.isNeedToPop(LoginResponse.failure(102, "x")));
        bindQq(1);
        assertFalse(InitLoginInfoLayoutController.isNeedToPop(response("{needPop:1}")));
        assertTrue(InitLoginInfoLayoutController.isNeedToPop(response("{needPop:1,passwordSecureLevel:0}")));
    }

    @Test
    public void showsUcidGreetingAndTheRowsAsked() throws Exception {
        // Before any activity is there the router keeps the request; the activity that comes opens it.
        SdkActivityRouter.getInstance().attach(null);
        open(response("{ucid:5001,needPop:1,qqNickName:'小明',passwordSecureLevel:0}"));
        assertNull(ShadowDialog.getLatestDialog());
        SdkActivityRouter.getInstance().attach(activity);
        found();
        // The first row shows the ucid from the response and cannot be edited, and the greeting
        // uses qqNickName.
        assertEquals("5001", first.getInput().getText().toString());
        assertFalse(first.getInput().isEnabled());
        assertEquals("亲爱的小明，请完善以下账号信息。", greeting());
        assertEquals("", username.getInput().getText().toString());
        assertTrue(username.getInput().isEnabled());
        assertTrue(password.getInput().isEnabled());
        // With level 0, the strength label starts empty and the password row is toPixels(60) tall.
        assertEquals("", password.getLabel().getText().toString());
        assertEquals(DialogLayout.toPixels(60), password.getLayoutParams().height);

        // QQ bound, name and password set: the name row goes, the password shows as set with its level.
        bindQq(1);
        open(response("{ucid:5002,needPop:1,loginName:'bob',passwordSecureLevel:2}"));
        assertEquals("5002", first.getInput().getText().toString());
        // Without qqNickName, the greeting falls back to 玩家.
        assertEquals("亲爱的玩家，请完善以下账号信息。", greeting());
        assertEquals(View.GONE, username.getVisibility());
        // Hiding the name row shrinks the layout's first child by one row height: toPixels(420)
        // minus toPixels(60).
        assertEquals(DialogLayout.toPixels(420) - DialogLayout.toPixels(60), layout.getChildAt(0).getLayoutParams().height);
        assertFalse(password.getInput().isEnabled());
        // A password that is already set shows a disabled field with the set hint, and level 2
        // shows the middle label 一般 together with a bar.
        assertEquals("已设置", password.getInput().getHint().toString());
        assertEquals("一般", password.getLabel().getText().toString());
        assertNotNull(bar());
    }

    @Test
    public void aShortNameAfterALongOneDropsTheToggle() throws Exception {
        open(response("{ucid:5001,needPop:1,passwordSecureLevel:0}"));
        layout.setAccountName("player01");
        // A long name followed by a short one; after two clicks on the greeting it must still read
        // in full with the short name.
        layout.setAccountName("ab");
        for (TextView t : find(layout, TextView.class)) {
            if (t.getText().toString().startsWith("亲爱的")) {
                t.performClick();
                t.performClick();
            }
        }
        assertEquals("亲爱的ab，请完善以下账号信息。", greeting());
    }

    @Test
    public void typingAPasswordShowsItsStrength() throws Exception {
        open(response("{ucid:5001,needPop:1,passwordSecureLevel:0}"));
        // Each row holds the typed password, the expected label and the label colour: letters only
        // give the lowest level, a digit raises it to the middle one, and a symbol to the highest.
        String[][] levels = { { "abc", "危险", "#ff5927" }, { "abc1", "一般", "#ff8800" }, { "abc1!", "安全", "#1ac269" } };
        List<Drawable> bars = new ArrayList<Drawable>();
        for (String[] level : levels) {
            password.getInput().setText(level[0]);
            assertEquals(level[1], password.getLabel().getText().toString());
            assertEquals(Color.parseColor(level[2]), password.getLabel().getCurrentTextColor());
            bars.add(bar());
            assertNotNull(bar());
        }
        assertNotSame(bars.get(0), bars.get(1));
        assertNotSame(bars.get(1), bars.get(2));
        password.getInput().setText("");
        assertEquals("", password.getLabel().getText().toString());
        assertNull(bar());
    }

    @Test
    public void badNameOrPasswordShowsItsTipAndSendsNothing() throws Exception {
        openAfterQqLogin();
        // 100 letters plus a digit make 101 characters, one over the limit stated in the tip.
        String longPassword = new String(new char[100]).replace('\0', 'a') + "1";
        String[][] cases = { { "", "abc123", "用户名不能为空" }, { "a b", "abc123", "用户名不能含有空格" },
                { "player1", "", "密码不能为空" }, { "player1", "abc 123", "密码不能含有空格" },
                { "player1", longPassword, "密码长度不能超过100位" } };
        for (String[] c : cases) {
            submit(c[0], c[1]);
            assertEquals(c[2], tip());
        }
        // An illegal character typed after a legal start.
        password.getInput().setText("abc");
        submit("player1", "abc中");
        assertEquals("密码包含有非法字符", tip());
        // Idling the main looper first runs anything a submit posted, so the checks that follow
        // prove no request went out, no listener fired and the dialog stayed open.
        ShadowLooper.idleMainLooper();
        assertEquals(0, gateway.getCount(SERVICE));
        assertNull(outcome);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void goodSubmitSetsNameAndPasswordStoresAndCloses() throws Exception {
        openAfterQqLogin();
        assertEquals("亲爱的小明，请完善以下账号信息。", greeting());
        HistoryRecord qq = new HistoryRecord();
        qq.setUcid(GlobalVars.ucid);
        qq.setGameId(GAME);
        // Seeds a QQ history row for this ucid and game on both sides, giving the success path a
        // row whose login name it can set.
        assertTrue(AccountRepository.getQqHistoryDao().upsertBoth(qq));

        submit("player1", "abc123!");
        awaitAnswer();
        assertEquals("success", outcome);
        assertFalse(dialog.isShowing());
        // Closed and released: typing no longer reaches the strength meter.
        password.getInput().setText("abc");
        // 安全 is the level left over from abc123!; typing abc into a live dialog would show 危险.
        assertEquals("安全", password.getLabel().getText().toString());

        RequestParams p = new RequestParams();
        p.put("account", "player1");
        p.setPassword(Encryptor.encrypt(1, "abc123!"));
        // Logging in with the new name and the Encryptor form of the password shows that the
        // gateway stored both.
        assertTrue(ApiClient.request("ucid.account.login", p, "test").isSuccess());

        assertEquals("player1", AccountRepository.getQqHistoryDao().queryByUcidAndGameid(GlobalVars.ucid, GAME)
                .getLoginName());
        // Each side, 0 and 1, holds a ucid history row with the new name and a password that
        // decrypts to the typed one, plus the ucid-game row for game 7.
        for (int from = 0; from < 2; from++) {
            GameRecord game = AccountRepository.getUcidHistoryDao().listAll(from).get(0);
            assertEquals(String.valueOf(GlobalVars.ucid), game.getId());
            assertEquals("player1", game.getAccount());
            assertEquals("abc123!", PasswordCipher.decrypt(game.getPassword(), ""));
            GameLoginRecord login = AccountRepository.getUcidGameDao().loadAll(from).get(0);
            assertEquals("player1", login.getAccount());
            assertEquals(GAME, login.getGameId());
        }
    }

    @Test
    public void refusedSubmitToastsAndStaysOpen() throws Exception {
        gateway.addAccount("taken1", "secret1");
        openAfterQqLogin();
        submit("taken1", "abc123!");
        awaitAnswer();
        // The gateway already has taken1, so its refusal code 163 reaches onError and its message
        // is toasted. The dialog stays open for another try, and exactly one request was sent.
        assertEquals("error 163", outcome);
        assertEquals("login name taken", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, gateway.getCount(SERVICE));
    }
}
