/*
 * Checks DomainResolver against HttpDnsStub servers built from a name-to-address table. The tests
 * fill the static domainCache and answer from it, fall back when a server fails and re-resolve
 * cached names. They also recognise IP literals and refresh on a connectivity broadcast. setUp
 * resets the static server list, the remembered fastest host and the cache through reflection,
 * because that state outlives each test.
 */
package cn.uc.gamesdk.core.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stub.HttpDnsStub;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DomainResolverTest {
    private HttpDnsStub dns;
    /**
     * Same table as dns but made to fail, for the fallback test.
     */
    private HttpDnsStub bad;

    @Before
    public void setUp() throws Exception {
        Map<String, String> table = new HashMap<String, String>();
        table.put("a.example", "10.0.0.1");
        table.put("b.example", "10.0.0.2");
        table.put("c.example", ""); // answered as "c.example_"
        dns = new HttpDnsStub(table);
        bad = new HttpDnsStub(table);
        bad.setFailing(true);
        DomainResolver.SERVER_URLS.clear();
        DomainResolver.SERVER_URLS.add(dns.getUrl());
        // Resets the remembered fastest host so an earlier test's choice doesn't carry over.
        field("lastFastestHost").set(null, "");
        cache().clear();
    }

    @After
    public void tearDown() {
        dns.stop();
        bad.stop();
    }

    @Test
    public void resolveDomainFillsCacheFromAnswer() throws Exception {
        // The call returns true though two names get no address; only answered addresses enter the
        // cache, so it holds 2 entries.
        assertTrue(DomainResolver.resolveDomain(DomainResolver.REQUEST_REFRESH,
                new String[] {"a.example", "c.example", "b.example", "unknown.example"}));
        assertEquals("10.0.0.1", cache().get("a.example"));
        assertEquals("10.0.0.2", cache().get("b.example"));
        assertEquals(2, cache().size());
    }

    @Test
    public void getIpResolvesMissingNameThenAnswersFromCache() throws Exception {
        assertEquals("10.0.0.1", DomainResolver.getIp("a.example"));
        // The stub's new address is not seen: once cached, getIp answers without asking again.
        dns.put("a.example", "10.0.0.9");
        assertEquals("10.0.0.1", DomainResolver.getIp("a.example"));
        // A name no server can resolve gives "".
        assertEquals("", DomainResolver.getIp("unknown.example"));
    }

    @Test
    public void failingServerNeverWins() throws Exception {
        DomainResolver.SERVER_URLS.set(0, bad.getUrl());
        // With only a failing server the resolve returns false.
        assertFalse(DomainResolver.resolveDomain(1, new String[] {"a.example"}));
        DomainResolver.SERVER_URLS.add(dns.getUrl());
        // Once a working server is added, the same request succeeds.
        assertTrue(DomainResolver.resolveDomain(1, new String[] {"a.example"}));
        assertEquals("10.0.0.1", cache().get("a.example"));
        // the fastest server starts failing: reported, and the next resolve asks every server
        dns.setFailing(true);
        bad.setFailing(false);
        assertFalse(DomainResolver.resolveDomain(1, new String[] {"b.example"}));
        assertTrue(DomainResolver.resolveDomain(1, new String[] {"b.example"}));
        assertEquals("10.0.0.2", cache().get("b.example"));
    }

    @Test
    public void refreshDomainsReResolvesCachedNames() throws Exception {
        DomainResolver.resolveDomain(1, new String[] {"a.example", "b.example"});
        dns.put("a.example", "10.0.0.9");
        // refreshDomains re-resolves names already cached and picks up the stub's new address.
        assertTrue(DomainResolver.refreshDomains());
        assertEquals("10.0.0.9", cache().get("a.example"));
    }

    @Test
    public void onlyWholeDottedAddressesAreIpAddresses() {
        assertTrue(DomainResolver.isIpAddress("10.0.0.1"));
        // An address inside a longer name is not an IP, and an octet of 256 is out of range.
        assertFalse(DomainResolver.isIpAddress("cdn.10.0.0.1.example"));
        assertFalse(DomainResolver.isIpAddress("256.1.1.1"));
    }

    @Test
    public void connectivityBroadcastRefreshesUntilUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalVars.context = app;
        // The shadow ConnectivityManager now reports a connected Wi-Fi network when the broadcast
        // is handled.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DomainResolver.resolveDomain(1, new String[] {"a.example"});
        dns.put("a.example", "10.0.0.9");
        NetworkChangeReceiver.register();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh finishes off the main thread, so getIp is polled up to 100 × 50 ms, 5 s.
        for (int i = 0; i < 100 && !"10.0.0.9".equals(DomainResolver.getIp("a.example")); i++) {
            Thread.sleep(50);
        }
        assertEquals("10.0.0.9", DomainResolver.getIp("a.example"));
        NetworkChangeReceiver.unregister();
        // After unregister, no receiver is left for the connectivity action.
        assertFalse(shadowOf(app).hasReceiverForIntent(change));
    }

    private static Field field(String name) throws Exception {
        // Opens a private static field of DomainResolver for reading and writing.
        Field f = DomainResolver.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> cache() throws Exception {
        // Returns the live map, so the tests can read and clear it.
        return (Map<String, String>) field("domainCache").get(null);
    }
}
