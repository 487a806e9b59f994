/*
 * Checks LoginExecutor against a GatewayStub server: an account-and-password login and a token
 * login must reach the listener with the right outcome and, on success, set the session globals.
 * The listener pushes each answer into a blocking queue, and login() waits up to ten seconds for
 * the next entry. Each call therefore returns the response of its own login.
 */
package cn.uc.gamesdk.core.account.init;

import static org.junit.Assert.assertEquals;

import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.util.security.Encryptor;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.stub.GatewayStub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginExecutorTest {

    /**
     * Each entry holds the success flag followed by the LoginResponse.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

    private final LoginResultListener listener = new LoginResultListener() {
        @Override
        public void onSuccess(LoginResponse response, LoginVo vo) {
            results.add(new Object[] { true, response });
        }

        @Override
        public void onError(LoginResponse response, LoginVo vo) {
            results.add(new Object[] { false, response });
        }
    };

    private GatewayStub gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub();
        GlobalVars.gatewayUrl = gateway.getUrl();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private LoginResponse login(LoginVo vo, boolean success) throws InterruptedException {
        LoginExecutor.login(vo, listener);
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertEquals(success, result[0]);
        return (LoginResponse) result[1];
    }

    private static LoginVo accountLogin(String account, String password, int securityType) {
        LoginVo vo = new LoginVo();
        vo.setAccount(account);
        vo.setPassword(password);
        vo.setSecurityType(securityType);
        return vo;
    }

    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        long ucid = gateway.addAccount("alice", "secret77");
        LoginResponse res = login(accountLogin("alice", "secret77", 0), true);
        // A successful login copies the response's sid, the account's ucid and the account name
        // into GlobalVars.
        assertEquals(res.getData().getString("sid"), GlobalVars.currentSid);
        assertEquals(ucid, GlobalVars.ucid);
        assertEquals("alice", GlobalVars.ucAccount);
        // a stored password is already in the Encryptor form
        login(accountLogin("alice", Encryptor.encrypt(1, "secret77"), 1), true);
        // A wrong password comes back through onError with code 102.
        assertEquals(102, login(accountLogin("alice", "secret78", 0), false).getCode());
    }

    @Test
    public void logsInWithAnIssuedToken() throws Exception {
        LoginVo vo = new LoginVo();
        vo.setAccountType(301);
        vo.setToken(gateway.issueToken("Nick"));
        LoginResponse res = login(vo, true);
        // An account created from a token reports needPop 1, and its ucid as a string becomes both
        // ucAccount and the current LoginVo's account.
        assertEquals(1, res.getData().getInt("needPop"));
        assertEquals(String.valueOf(GlobalVars.ucid), GlobalVars.ucAccount);
        assertEquals(GlobalVars.ucAccount, GlobalVars.curLoginVo.getAccount());
        vo.setToken("forged");
        // A token the gateway never issued fails with code 150.
        assertEquals(150, login(vo, false).getCode());
    }
}
