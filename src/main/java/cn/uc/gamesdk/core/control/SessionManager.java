/*
 * Stores the session id from gateway responses in GlobalVars.currentSid, where later requests pick
 * it up.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;

/**
 * 保存网关下发的会话：之后的请求都带上 GlobalVars.currentSid
 */
public class SessionManager {

    private static final String TAG = "SessionManager";

    /**
     * @param timeout 会话的有效期（秒），由网关判断是否过期
     */
    public static void saveSession(String sid, int timeout) {
        // Only the sid is kept. The timeout is logged and never stored.
        GlobalVars.currentSid = sid;
        Logger.debug(TAG, "saveSession", "会话有效期 " + timeout + " 秒");
    }

    /**
     * 应答数据中带有 sid 时保存它
     */
    public static void updateSession(LoginResponse res) {
        JSONObject data = res.getData();
        // A response without sid leaves the old session in place. A missing timeout reads as 0
        // through optInt.
        if (data.has("sid")) {
            saveSession(data.optString("sid"), data.optInt("timeout"));
        }
    }
}
