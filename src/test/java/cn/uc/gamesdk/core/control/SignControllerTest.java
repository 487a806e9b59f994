/*
 * Checks SignController's md5 and rsa signing and verification against a GatewayStub that holds
 * one key pair per URL and app id. Keys are fetched through the pay.charge.config.getRSACert
 * service. The md5 test rebuilds the expected sign from the stub's private key and counts the key
 * fetches. The rsa test checks the returned signature with the stub's public key.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.stub.GatewayStub;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignControllerTest {

    /**
     * Service whose call count shows how often a key was fetched from the gateway.
     */
    private static final String CERT_SERVICE = "pay.charge.config.getRSACert";

    private GatewayStub gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        GlobalVars.gatewayUrl = gateway.getUrl();
        GlobalVars.currentSid = gateway.openSession(gateway.addAccount("signer", "pass1234"));
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    // SignController caches keys statically by url and app, so each test uses its own url.
    @Test
    public void md5SignAndVerifyWithTheKeyFetchedOnce() throws Exception {
        String url = "http://pay.example/md5";
        String sid = GlobalVars.currentSid;
        // An unknown session makes the key fetch fail, which signWithMethod reports as -10.
        GlobalVars.currentSid = "not-a-session";
        assertEquals(-10, SignController.signWithMethod("amount=10", url, "77", "md5").getCode());

        GlobalVars.currentSid = sid;
        // The method name is matched without regard to case: "MD5" works like "md5".
        LoginResponse signed = SignController.signWithMethod("amount=10", url, "77", "MD5");
        String key = Base64.getEncoder().encodeToString(gateway.getKeyPair(url, "77").getPrivate().getEncoded());
        // Expected sign: MD5 over the data followed by the base64 private key, in UTF-8.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("amount=10" + key).getBytes("UTF-8"));
        String sign = signed.getData().getString("result");
        // %032X gives 32 upper-case hex digits and keeps leading zeros that the BigInteger would
        // otherwise drop.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), sign);

        assertTrue(SignController.verifySign("amount=10", sign, "md5", url, "77").getData().getBoolean("result"));
        // Changing the data to "amount=11" makes the same sign fail verification.
        assertFalse(SignController.verifySign("amount=11", sign, "md5", url, "77").getData().getBoolean("result"));
        // An unsupported method ("sha1") and a null method both give code -1.
        assertEquals(-1, SignController.signWithMethod("amount=10", url, "77", "sha1").getCode());
        assertEquals(-1, SignController.verifySign("amount=10", sign, null, url, "77").getCode());
        // the failed fetch is not cached, the good one is
        assertEquals(2, gateway.getCount(CERT_SERVICE));
    }

    @Test
    public void rsaSignatureVerifiesWithThePublicKey() throws Exception {
        String url = "http://pay.example/rsa";
        // The rsa result is a base64 SHA1withRSA signature over the UTF-8 bytes of the data.
        LoginResponse signed = SignController.signWithMethod("order=1", url, "78", "rsa");
        KeyPair keys = gateway.getKeyPair(url, "78");
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update("order=1".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(signed.getData().getString("result"))));
    }
}
