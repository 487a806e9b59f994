/*
 * Logs in on a new thread for each call. It turns a LoginVo into request parameters and sends them
 * to the ucid.account.login service through ApiClient. On success it stores the session and
 * account fields in GlobalVars before calling onSuccess; on failure it logs the raw response and
 * calls onError. Either callback runs on that worker thread, not the caller's.
 */
package cn.uc.gamesdk.core.account.init;

import cn.uc.gamesdk.core.control.SessionManager;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.ApiClient;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.net.request.RequestParams;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.security.Encryptor;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import org.json.JSONObject;

/**
 * 登录：在工作线程中把 LoginVo 发给网关，成功时填好 GlobalVars 的会话字段，再回调监听器（每次登录一次）
 */
public class LoginExecutor {

    private static final String TAG = "LoginExecutor";

    private static final String LOGIN_SERVICE = "ucid.account.login";

    public static void login(final LoginVo vo, final LoginResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginResponse res = ApiClient.request(LOGIN_SERVICE, toParams(vo), "core_3.3.10");
                // saveLogin runs before onSuccess, so the listener already sees GlobalVars.ucid,
                // ucAccount and curLoginVo set.
                if (res.isSuccess()) {
                    saveLogin(res, vo);
                    listener.onSuccess(res, vo);
                } else {
                    Logger.debug(TAG, "login", "登录失败: " + res.getRawResponse());
                    listener.onError(res, vo);
                }
            }
        }).start();
    }

    /**
     * accountType 301 以令牌登录，0 以账号和密码登录。securityType 为 1 时密码已是保存下来的加密形式，
     * 否则在这里加密：密码不以明文发出
     */
    private static RequestParams toParams(LoginVo vo) {
        RequestParams params = new RequestParams();
        params.put("accountType", vo.getAccountType());
        params.put("account", vo.getAccount());
        // A null or empty password is left out of the request entirely.
        if (StringUtils.isNotEmpty(vo.getPassword())) {
            params.setPassword(vo.getSecurityType() == 1 ? vo.getPassword() : Encryptor.encrypt(1,
                    vo.getPassword()));
        }
        params.put("token", vo.getToken());
        params.put("ticket", vo.getTicket());
        return params;
    }

    /**
     * 没有用户名的账号以 ucid 作为账号
     */
    private static void saveLogin(LoginResponse res, LoginVo vo) {
        SessionManager.updateSession(res);
        JSONObject data = res.getData();
        // optLong yields 0 when the response has no ucid.
        GlobalVars.ucid = data.optLong("ucid");
        String loginName = data.optString("loginName");
        // For ucid 12345 and no loginName, ucAccount becomes "12345".
        GlobalVars.ucAccount = StringUtils.isNotEmpty(loginName) ? loginName
                : String.valueOf(GlobalVars.ucid);
        GlobalVars.defaultUcid = String.valueOf(GlobalVars.ucid);
        // The account is filled in only when the caller gave none, as in a token login.
        if (StringUtils.isEmpty(vo.getAccount())) {
            vo.setAccount(GlobalVars.ucAccount);
        }
        // The caller's own LoginVo is kept, including any account filled in above.
        GlobalVars.curLoginVo = vo;
    }
}
