/*
 * Sends payment-center requests through the same gateway call as ApiClient. It also stores payment
 * page addresses in a private SharedPreferences file, keyed by names the caller chooses.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.net.ApiClient;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;

/**
 * 支付中心的请求：调用方组好请求信封，与 ApiClient 经同一个网关发送；保存支付页面的地址
 */
public class ChargeRequester {

    private static final String PREFS_NAME = "uc_charge_urls";

    /**
     * 同步发送，不要在主线程调用；从不返回 null
     */
    public static LoginResponse send(JSONObject envelope) {
        // The envelope is passed straight through with a fixed second argument. This call blocks
        // until ApiClient.post returns.
        return ApiClient.post(envelope, "core_3.3.10");
    }

    /**
     * 按 key 保存页面地址
     */
    public static void saveUrl(String key, String url) {
        // apply writes in the background. Saving again with the same key overwrites the earlier
        // address.
        GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, url).apply();
    }
}
