/*
 * Checks FriendListController.getFriendList against a local GatewayStub. setUp registers an
 * account, opens a session for it and installs a CoreDispatcher listener that queues every (code,
 * Bundle) result. The fetch helper can then wait for the asynchronous answer. One test checks the
 * page of friends handed to the game, the other the error codes for a bad page, a bad session and
 * a path the gateway does not serve.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.stub.GatewayStub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListControllerTest {

    /**
     * Filled by the dispatcher callback, possibly off the test thread; the blocking queue lets
     * fetch wait for it.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    private GatewayStub gateway;

    private long me;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        GlobalVars.gatewayUrl = gateway.getUrl();
        me = gateway.addAccount("me", "pass1234");
        // The controller takes the session from GlobalVars.currentSid, which mapsTheErrorCodes
        // later replaces.
        GlobalVars.currentSid = gateway.openSession(me);
        CoreDispatcher.getInstance().setSdkCallbackListener(new UniversalCallback<Bundle>() {
            @Override
            public void callback(Integer code, Bundle data) {
                results.add(new Object[] { code, data });
            }
        });
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private Object[] fetch(int page, int pageSize) throws InterruptedException {
        FriendListController.getFriendList(null, page, pageSize, 0);
        // Waits up to 10 s and returns null on timeout, so a missing answer surfaces as a
        // NullPointerException at the caller's index.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void handsThePageToTheGame() throws Exception {
        for (String name : new String[] { "f1", "f2", "f3" }) {
            gateway.addFriend(me, gateway.addAccount(name, "pass1234"));
        }
        // Three friends with page size 2: page 1 holds f1 and f2, so page 2 holds only f3, while
        // total still counts all 3.
        Object[] result = fetch(2, 2);
        assertEquals(0, result[0]);
        JSONObject data = new JSONObject(((Bundle) result[1]).getString("data"));
        assertEquals(3, data.getInt("total"));
        assertEquals("f3", data.getJSONArray("friends").getJSONObject(0).getString("nickName"));
        assertEquals(1, data.getJSONArray("friends").length());
    }

    @Test
    public void mapsTheErrorCodes() throws Exception {
        // Page 0 is answered with -12, an unknown session with -10 and an unreachable service path
        // with -300.
        assertEquals(-12, fetch(0, 10)[0]);
        GlobalVars.currentSid = "not-a-session";
        assertEquals(-10, fetch(1, 10)[0]);
        // Same stub server, but the path it serves is swapped for one it does not.
        GlobalVars.gatewayUrl = gateway.getUrl().replace("/gateway", "/missing");
        assertEquals(-300, fetch(1, 10)[0]);
    }
}
