/*
 * Drives the SDK end to end inside a Robolectric test. It builds a game Activity, fills the
 * GlobalVars the SDK reads, and registers a callback that turns every SDK result into a line in a
 * queue. It points the gateway URL and the HTTP-DNS server list at local GatewayStub and
 * HttpDnsStub servers. It then calls resource setup, channel storage, domain resolution, login,
 * signing, friend list, the U-point charge page, QQ token login and account sync in that order,
 * printing each result. SDK calls that answer on worker threads are waited for through blocking
 * queues or await, and the finally block stops both servers and the network receiver even when a
 * step throws.
 */
package cn.uc.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.account.dao.SyncAccount;
import cn.uc.gamesdk.core.account.dao.SyncGameRecord;
import cn.uc.gamesdk.core.account.dao.SyncItemRecord;
import cn.uc.gamesdk.core.account.dao.SyncQqHistory;
import cn.uc.gamesdk.core.account.dao.SyncUcidGameid;
import cn.uc.gamesdk.core.account.init.LoginExecutor;
import cn.uc.gamesdk.core.account.init.LoginResultListener;
import cn.uc.gamesdk.core.activity.SdkActivityRouter;
import cn.uc.gamesdk.core.channel.ChannelIdStore;
import cn.uc.gamesdk.core.control.FriendListController;
import cn.uc.gamesdk.core.control.SignController;
import cn.uc.gamesdk.core.control.ThirdPartyLoginController;
import cn.uc.gamesdk.core.control.UPointChargeController;
import cn.uc.gamesdk.core.dns.DomainResolver;
import cn.uc.gamesdk.core.dns.NetworkChangeReceiver;
import cn.uc.gamesdk.core.model.AccountRecord2;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.rex.RexResourceController;
import cn.uc.gamesdk.core.ui.account.config.AccountListRegistry;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.stub.GatewayStub;
import cn.uc.gamesdk.stub.HttpDnsStub;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The example game: one Activity of its own that loads the SDK, points it at the two loopback stand-ins in
 * stubs/ and calls its entry points, printing what each returned. Run with {@code mvn -Pexample test}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's own Activity. */
    public static class GameActivity extends Activity {
    }

    /**
     * Passed to GameParam and, as a string, to the signing calls as the game id, so both see the
     * same game.
     */
    private static final int GAME_ID = 1001;

    /**
     * Filled by the SDK callback listener registered below, one "code text" line per result;
     * take() in the friend-list step blocks until the SDK has answered.
     */
    private final BlockingQueue<String> fromSdk = new LinkedBlockingQueue<String>();

    @Test
    public void play() throws Exception {
        // setup() runs the Activity through create, start and resume, so a live Activity is
        // attached to the router.
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GlobalVars.context = activity;
        GlobalVars.gameParam = new GameParam(GAME_ID);
        GlobalVars.gameName = "Example Game";
        // Makes code that checks external storage find it mounted, so the SD-card side of the
        // account database can be opened during the sync step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoreDispatcher.getInstance().setSdkCallbackListener(new UniversalCallback<Bundle>() {
            @Override
            public void callback(Integer code, Bundle data) {
                // Uses the Bundle's "data" string, falling back to "message" and then to an empty
                // string; a null Bundle with code 1 gives "1 ".
                fromSdk.add(code + " " + (data == null ? "" : data.getString("data", data.getString("message", ""))));
            }
        });
        // Attaching before any SDK call lets the router open screen requests on this Activity
        // instead of only holding them as a pending Intent.
        SdkActivityRouter.getInstance().attach(activity);
        // Paired with unregister in the finally block.
        NetworkChangeReceiver.register();

        GatewayStub gateway = new GatewayStub();
        GlobalVars.gatewayUrl = gateway.getUrl();
        HttpDnsStub dns = new HttpDnsStub(Collections.singletonMap("api.sdk.example", "127.0.0.1"));
        // Cleared first so the resolver asks only the HttpDnsStub server, which maps
        // api.sdk.example to 127.0.0.1.
        DomainResolver.SERVER_URLS.clear();
        DomainResolver.SERVER_URLS.add(dns.getUrl());
        try {
            print("gateway stand-in", GlobalVars.gatewayUrl);
            print("HTTP-DNS stand-in", dns.getUrl());

            // A one-element array lets the anonymous callback hand its code out; it is read right
            // after the call, so if the callback has not run yet the print shows null.
            final String[] rex = new String[1];
            RexResourceController.checkInitialized(false, new UniversalCallback<String>() {
                @Override
                public void callback(Integer code, String data) {
                    rex[0] = String.valueOf(code);
                }
            });
            print("UI resources checked on a fresh install, code " + rex[0] + ", initialized",
                    RexResourceController.rexInitialized);
            // The copy runs in the background; await idles the main looper until singleTask stops
            // running, and checkInitialized is then called again to read the new state.
            RexResourceController.startAssetsCopy();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !RexResourceController.singleTask.isRunning();
                }
            });
            RexResourceController.checkInitialized(false, null);
            print("UI resources copied, initialized", RexResourceController.rexInitialized);
            print("logo.png served from", RexResourceController.resolvePath("logo.png"));

            ChannelIdStore.saveChannelId("example-channel");
            print("channel id read back", ChannelIdStore.readChannelId());

            print("api.sdk.example resolves to", DomainResolver.getIp("api.sdk.example"));

            // Both accounts are created on the gateway and linked as friends before login, so the
            // later friend-list call has a friend to return.
            long player = gateway.addAccount("player1", "secret123");
            gateway.addFriend(player, gateway.addAccount("friend1", "secret456"));
            // LoginExecutor calls back on its own thread; the queue hands the response to this
            // thread. Both callbacks add to it, so take() returns on a failed login too instead of
            // blocking forever.
            final BlockingQueue<LoginResponse> logins = new LinkedBlockingQueue<LoginResponse>();
            LoginVo vo = new LoginVo();
            vo.setAccount("player1");
            vo.setPassword("secret123");
            LoginExecutor.login(vo, new LoginResultListener() {
                @Override
                public void onSuccess(LoginResponse response, LoginVo vo) {
                    logins.add(response);
                }

                @Override
                public void onError(LoginResponse response, LoginVo vo) {
                    logins.add(response);
                }
            });
            LoginResponse login = logins.take();
            // GlobalVars.ucid is written by LoginExecutor before onSuccess runs, so it is already
            // set when take() returns a success.
            print("login as player1", login.getCode() + " ucid=" + GlobalVars.ucid + " sid=" + GlobalVars.currentSid);

            String url = "http://api.sdk.example/pay";
            // The same parameters, url and game id string are signed and then verified, so the
            // second print shows whether the md5 signature round-trips.
            LoginResponse md5 = SignController.signWithMethod("amount=6", url, "" + GAME_ID, "md5");
            print("md5 signature", md5.getData().optString("result"));
            print("md5 signature verifies", SignController.verifySign("amount=6", md5.getData().optString("result"),
                    "md5", url, "" + GAME_ID).getData().optString("result"));
            print("rsa signature", SignController.signWithMethod("amount=6", url, "" + GAME_ID, "rsa")
                    .getData().optString("result"));

            // The result is not returned here; it reaches the game through the SDK callback
            // listener, so it is read from fromSdk.
            FriendListController.getFriendList(activity, 1, 10, 0);
            print("friend list handed to the game", fromSdk.take());

            // The charge page is opened by starting an Activity; await polls the shadow Activity
            // for the next started Intent after each idle of the main looper.
            UPointChargeController.enterUPointChargePage(activity, 7);
            final Intent[] opened = new Intent[1];
            await(new Callable<Boolean>() {
                public Boolean call() {
                    opened[0] = shadowOf(activity).getNextStartedActivity();
                    return opened[0] != null;
                }
            });
            print("U-point charge page opened", opened[0].getDataString());

            // The QQ settings are registered under "QQ", the same object then passed to the token
            // login.
            GlobalVars.isUsingLoginWidget = true;
            AccountListSettings qq = new AccountListSettings("QQ", 1, "https://login.sdk.example/qq", 1, "", "");
            AccountListRegistry.settings.put("QQ", qq);
            ThirdPartyLoginController.loginWithQqToken(qq, gateway.issueToken("小明"), false);
            // Waits until the newest dialog is showing and its content view has at least one
            // child, so the child's class can be read at once; returning null keeps await polling.
            Dialog dialog = await(new Callable<Dialog>() {
                public Dialog call() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    return d != null && d.isShowing() && d.findViewById(android.R.id.content) != null
                            && ((ViewGroup) d.findViewById(android.R.id.content)).getChildCount() > 0 ? d : null;
                }
            });
            print("QQ login asks to complete the account with",
                    ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
            // Closes the opened screen and drops any pending request before the sync step.
            SdkActivityRouter.getInstance().closeAll();

            // One remembered login is saved with selector 0, then each Sync class runs once; the
            // count printed afterwards comes from listByLastLogin with argument 1.
            AccountRecord2 remembered = new AccountRecord2();
            remembered.setUsername("player1");
            remembered.setPassword("secret123");
            remembered.setLastLogin(System.currentTimeMillis());
            AccountRepository.baseDao().saveRecord(remembered, 0);
            new SyncAccount(activity).sync();
            new SyncGameRecord().sync();
            new SyncItemRecord().sync();
            new SyncUcidGameid().sync();
            new SyncQqHistory().sync();
            print("remembered logins on external storage after sync",
                    AccountRepository.baseDao().listByLastLogin(1).size());
        } finally {
            // Runs even when a step throws, so neither server nor the receiver outlives the test.
            NetworkChangeReceiver.unregister();
            gateway.stop();
            dns.stop();
        }
    }

    /**
     * Every line starts with "[example]" so the example's output can be picked out of the test
     * log.
     */
    private static void print(String what, Object value) {
        System.out.println("[example] " + what + ": " + value);
    }

    /** Runs the main thread's work until the condition gives a value; SDK calls answer on worker threads. */
    private static <T> T await(Callable<T> condition) throws Exception {
        // Deadline of 15 seconds from the first call.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks already posted to the main looper, such as those SdkActivityRouter
            // posts from worker threads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null value except Boolean.FALSE ends the wait, so Boolean conditions finish
            // on true and other conditions on any object; a Callable<Dialog> returning null keeps
            // waiting.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Checked after the condition, so a condition met on the last poll still returns its
            // value.
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the SDK did not answer in time");
            }
            // Polls every 10 ms, about 1500 times before the deadline, leaving worker threads time
            // to progress.
            Thread.sleep(10);
        }
    }
}
