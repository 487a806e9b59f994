/*
 * Checks UPointChargeController.enterUPointChargePage. When the gateway's answer carries an
 * object, the page URL is saved in the uc_charge_urls preferences under uCharge and opened as an
 * activity; otherwise a retry toast is shown. The request completes off the main thread, so
 * awaitOutcome keeps idling the main looper until an activity is started or a toast appears. The
 * last test swaps the GatewayStub for its own HttpServer that returns a success code with a
 * non-object data field.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stub.GatewayStub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UPointChargeControllerTest {

    private GatewayStub gateway;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        GlobalVars.gatewayUrl = gateway.getUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /** Runs main-thread work until the page is opened or a toast is shown. */
    private Intent awaitOutcome() throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling first so work posted from the request thread
        // runs.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (opened != null || ShadowToast.getTextOfLatestToast() != null) {
                // Returns the started intent, or null when the outcome was a toast.
                return opened;
            }
        }
        throw new AssertionError("no outcome");
    }

    @Test
    public void fetchesSavesAndOpensThePage() throws Exception {
        GlobalVars.gameParam = new GameParam(123);
        UPointChargeController.enterUPointChargePage(activity, 7);
        // The expected page is the stub's base URL with /gateway replaced by the h5Recharge path,
        // carrying game 123 and server 7.
        String page = gateway.getUrl().replace("/gateway", "/upoint/h5Recharge?gameId=123&serverId=7");
        assertEquals(page, awaitOutcome().getDataString());
        assertEquals(page, activity.getSharedPreferences("uc_charge_urls", Context.MODE_PRIVATE)
                .getString("uCharge", null));
    }

    @Test
    public void showsTheRetryToastOnFailure() throws Exception {
        // With game id 0 the stub's answer is a failure, so no page is opened.
        GlobalVars.gameParam = new GameParam(0);
        UPointChargeController.enterUPointChargePage(activity, 7);
        assertNull(awaitOutcome());
        assertEquals("网络繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void successWithoutADataObjectShowsTheRetryToastAndDropsTheProgress() throws Exception {
        // Loopback on port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // A success code and message, but data is a string rather than an object.
                byte[] body = "{\"code\":1,\"message\":\"ok\",\"data\":\"none\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // Points the gateway at this server's root; the handler registered on "/" answers any
            // path.
            GlobalVars.gatewayUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/";
            GlobalVars.gameParam = new GameParam(123);
            UPointChargeController.enterUPointChargePage(activity, 7);
            assertNull(awaitOutcome());
            assertEquals("网络繁忙，请稍后重试", ShadowToast.getTextOfLatestToast());
            // The progress dialog is dismissed on this path as well.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopped in finally so the server is released even when an assertion fails.
            server.stop(0);
        }
    }
}
