/*
 * Every request goes through the synchronized answer method, so requests are served one at a time
 * and share the in-memory maps with the synchronized setup methods that a test calls directly. A
 * body that is not JSON gets -3 before any counter moves, while an unknown service gets -5 but is
 * still counted. Refusals travel as a code and message inside an HTTP 200 reply, never as an HTTP
 * error status. Ucids count up from 100001, and sids and tokens are random UUIDs that are never
 * removed, whatever timeout is reported.
 */
package cn.uc.gamesdk.stub;

import cn.uc.gamesdk.core.util.crypto.PasswordCipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform gateway (tests and the example only): one plain HTTP server on loopback,
 * accounts, sessions and keys in memory, each answer computed from the request.
 *
 * The envelope, shared with ApiClient, ChargeRequester and LoginExecutor:
 *   request: POST getUrl(), body UTF-8 JSON {"service": "name", "data": {params}}
 *   answer:  HTTP 200, JSON {"code": int (1 = ok), "message": "text", "data": {fields}}
 * Passwords arrive as Encryptor.encrypt(1, pw) and are read with PasswordCipher.
 *
 * Services (those taking a sid answer -4 for a sid this server did not issue; -3 is a bad parameter):
 *   ucid.account.login {accountType, account, password, token}: accountType 301 takes a token from
 *     issueToken (else 150); otherwise the account (login name or ucid) and its password (101 unknown
 *     account, 102 wrong password). Data: sid, timeout, ucid, loginName, qqNickName, needPop (1 while
 *     the login name or password is missing), passwordSecureLevel (0 none, else 1-3 character classes),
 *     isAlpha and gameInfo {open} as setGame says (0 and true unless set).
 *   ucid.account.initLoginNameAndPassword {sid, loginName, password}: sets what is given on the
 *     session's account; 160 login name already set, 161 password already set, 163 name taken.
 *   ucid.sns.getFriends {sid, page (from 1), pageSize, type}: sid, timeout, page, pageSize, total and
 *     friends [{ucid, nickName}] of that page.
 *   pay.charge.config.getRSACert {sid, domain, appId}: sid, timeout and certData = "01" + Base64
 *     PKCS#8 RSA private key, generated once per domain and app.
 *   paycenter.upoint.autoLogin {gameId, serverId, upayPage}: url of the page this server serves at
 *     /upoint/upayPage?gameId=..&serverId=..
 */
public class GatewayStub {

    public static final int SESSION_TIMEOUT = 3600;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;

    private final Map<Long, Account> accounts = new HashMap<Long, Account>();

    private final Map<String, Long> sessions = new HashMap<String, Long>();

    private final Map<String, Long> tokens = new HashMap<String, Long>();

    private final Map<String, KeyPair> certs = new HashMap<String, KeyPair>();

    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    private long nextUcid = 100001;

    private boolean gameOpen = true;

    private boolean alpha;

    private static class Account {
        long ucid;
        String loginName = "";
        String password = "";
        String nickName = "";
        List<Long> friends = new ArrayList<Long>();
    }

    /** An answer other than code 1. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts on 127.0.0.1 at a free port. */
    public GatewayStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gateway", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/json", answer(new String(readAll(exchange.getRequestBody()), UTF8)));
            }
        });
        server.createContext("/upoint/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "text/html", "<html><body>U点充值 " + exchange.getRequestURI().getQuery()
                        + "</body></html>");
            }
        });
        server.start();
    }

    public String getUrl() {
        return base() + "/gateway";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an account with a login name and password; returns its ucid. */
    public synchronized long addAccount(String loginName, String password) {
        Account a = newAccount();
        a.loginName = loginName;
        a.password = password;
        return a.ucid;
    }

    /** What a third-party authorization gives: a new account without login name or password, and its token. */
    public synchronized String issueToken(String nickName) {
        Account a = newAccount();
        a.nickName = nickName;
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.ucid);
        return token;
    }

    /** A token for an existing account, as a later authorization of the same third-party user gives. */
    public synchronized String issueToken(long ucid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, ucid);
        return token;
    }

    /** What logins answer about the game: open to the public, and in alpha (closed) test. */
    public synchronized void setGame(boolean open, boolean alpha) {
        gameOpen = open;
        this.alpha = alpha;
    }

    /** A session for an account, as a login would open it; returns the sid. */
    public synchronized String openSession(long ucid) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, ucid);
        return sid;
    }

    /** Makes the accounts friends of each other. */
    public synchronized void addFriend(long ucid, long friendUcid) {
        accounts.get(ucid).friends.add(friendUcid);
        accounts.get(friendUcid).friends.add(ucid);
    }

    /** The key pair getRSACert hands out for a domain and app. */
    public synchronized KeyPair getKeyPair(String domain, String appId) {
        String key = domain + "_" + appId;
        if (!certs.containsKey(key)) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                certs.put(key, generator.generateKeyPair());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return certs.get(key);
    }

    /** How many requests a service has had. */
    public synchronized int getCount(String service) {
        Integer n = counts.get(service);
        return n == null ? 0 : n;
    }

    private synchronized String answer(String body) {
        JSONObject envelope = new JSONObject();
        try {
            JSONObject request = new JSONObject(body);
            String service = request.optString("service");
            JSONObject data = request.optJSONObject("data");
            counts.put(service, getCount(service) + 1);
            try {
                envelope.put("code", 1).put("message", "ok").put("data", serve(service,
                        data != null ? data : new JSONObject()));
            } catch (Refusal r) {
                envelope.put("code", r.code).put("message", r.getMessage());
            }
        } catch (JSONException e) {
            return "{\"code\":-3,\"message\":\"bad request\"}";
        }
        return envelope.toString();
    }

    private JSONObject serve(String service, JSONObject data) throws Refusal, JSONException {
        if ("ucid.account.login".equals(service)) {
            return login(data);
        } else if ("ucid.account.initLoginNameAndPassword".equals(service)) {
            return initLoginNameAndPassword(data);
        } else if ("ucid.sns.getFriends".equals(service)) {
            return getFriends(data);
        } else if ("pay.charge.config.getRSACert".equals(service)) {
            session(data);
            String domain = data.optString("domain");
            String appId = data.optString("appId");
            if (domain.isEmpty() || appId.isEmpty()) {
                throw new Refusal(-3, "domain and appId are needed");
            }
            String key = Base64.getEncoder().encodeToString(getKeyPair(domain, appId).getPrivate().getEncoded());
            return sessionData(data.optString("sid")).put("certData", "01" + key);
        } else if ("paycenter.upoint.autoLogin".equals(service)) {
            int gameId = data.optInt("gameId");
            int serverId = data.optInt("serverId");
            if (gameId < 1 || serverId < 1) {
                throw new Refusal(-3, "bad gameId or serverId");
            }
            return new JSONObject().put("url", base() + "/upoint/" + data.optString("upayPage") + "?gameId="
                    + gameId + "&serverId=" + serverId);
        }
        throw new Refusal(-5, "unknown service " + service);
    }

    private JSONObject login(JSONObject data) throws Refusal, JSONException {
        Account a;
        if (data.optInt("accountType") == 301) {
            Long ucid = tokens.get(data.optString("token"));
            if (ucid == null) {
                throw new Refusal(150, "token not accepted");
            }
            a = accounts.get(ucid);
        } else {
            a = find(data.optString("account"));
            if (a == null) {
                throw new Refusal(101, "no such account");
            }
            if (a.password.isEmpty() || !a.password.equals(PasswordCipher.decrypt(data.optString("password"), ""))) {
                throw new Refusal(102, "wrong password");
            }
        }
        return sessionData(openSession(a.ucid)).put("ucid", a.ucid).put("loginName", a.loginName)
                .put("qqNickName", a.nickName).put("passwordSecureLevel", secureLevel(a.password))
                .put("needPop", a.loginName.isEmpty() || a.password.isEmpty() ? 1 : 0).put("isAlpha", alpha ? 1 : 0)
                .put("gameInfo", new JSONObject().put("open", gameOpen));
    }

    private JSONObject initLoginNameAndPassword(JSONObject data) throws Refusal, JSONException {
        Account a = session(data);
        String name = data.optString("loginName");
        String password = PasswordCipher.decrypt(data.optString("password"), "");
        if (password == null || name.isEmpty() && password.isEmpty()) {
            throw new Refusal(-3, "nothing to set, or a password not in the Encryptor form");
        }
        if (!name.isEmpty() && !a.loginName.isEmpty()) {
            throw new Refusal(160, "login name already set");
        }
        if (!name.isEmpty() && find(name) != null) {
            throw new Refusal(163, "login name taken");
        }
        if (!password.isEmpty() && !a.password.isEmpty()) {
            throw new Refusal(161, "password already set");
        }
        if (!name.isEmpty()) {
            a.loginName = name;
        }
        if (!password.isEmpty()) {
            a.password = password;
        }
        return sessionData(data.optString("sid")).put("loginName", a.loginName);
    }

    private JSONObject getFriends(JSONObject data) throws Refusal, JSONException {
        Account a = session(data);
        int page = data.optInt("page");
        int pageSize = data.optInt("pageSize");
        if (page < 1 || pageSize < 1) {
            throw new Refusal(-3, "bad page");
        }
        JSONArray friends = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(a.friends.size(), page * pageSize); i++) {
            Account f = accounts.get(a.friends.get(i));
            friends.put(new JSONObject().put("ucid", f.ucid).put("nickName",
                    f.loginName.isEmpty() ? f.nickName : f.loginName));
        }
        return sessionData(data.optString("sid")).put("page", page).put("pageSize", pageSize)
                .put("total", a.friends.size()).put("friends", friends);
    }

    private Account newAccount() {
        Account a = new Account();
        a.ucid = nextUcid++;
        accounts.put(a.ucid, a);
        return a;
    }

    /** By login name or ucid. */
    private Account find(String account) {
        for (Account a : accounts.values()) {
            if (a.loginName.equals(account) && !account.isEmpty() || String.valueOf(a.ucid).equals(account)) {
                return a;
            }
        }
        return null;
    }

    private Account session(JSONObject data) throws Refusal {
        Long ucid = sessions.get(data.optString("sid"));
        if (ucid == null) {
            throw new Refusal(-4, "session not valid");
        }
        return accounts.get(ucid);
    }

    private static JSONObject sessionData(String sid) throws JSONException {
        return new JSONObject().put("sid", sid).put("timeout", SESSION_TIMEOUT);
    }

    private static int secureLevel(String password) {
        int classes = 0;
        for (String pattern : new String[] { ".*[0-9].*", ".*[a-zA-Z].*", ".*[^0-9a-zA-Z].*" }) {
            classes += password.matches(pattern) ? 1 : 0;
        }
        return classes;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) != -1;) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
