/*
 * Sends gateway requests and always hands back a LoginResponse. request wraps the service name and
 * the params object into an envelope and passes it to post. post sends it with HttpRequester and
 * turns the result into a LoginResponse: a parsed success or failure, or a local error.
 * requestAsync runs request on a fresh thread and passes the result to the callback. Nothing is
 * shared between calls except the gateway address read from GlobalVars.
 */
package cn.uc.gamesdk.core.net;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.net.request.RequestParams;
import cn.uc.gamesdk.core.util.net.HttpRequester;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台网关的客户端：把请求信封 {"service": 服务名, "data": {参数}} POST 到 GlobalVars.gatewayUrl，
 * 把应答信封解析为 LoginResponse。出错时返回 error 应答，从不返回 null。
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 同步请求，不要在主线程调用
     * 
     * @param version 模块版本，出错时作为日志的错误码
     */
    public static LoginResponse request(String service, RequestParams params, String version) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("service", service).put("data", params.toJson());
        } catch (JSONException e) {
            // 只在值为 NaN 或无穷大时发生，不会发生
        }
        return post(envelope, version);
    }

    /**
     * 在新的工作线程中请求，结果交给 callback
     */
    public static void requestAsync(final String service, final RequestParams params,
            final ApiCallback callback, final String version) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, and the callback runs on that thread, not on
                // the UI thread. Any UI work inside onResult has to be posted back to the main
                // thread.
                callback.onResult(request(service, params, version));
            }
        }).start();
    }

    /**
     * 发送一个已经组好的请求信封
     */
    public static LoginResponse post(JSONObject envelope, String version) {
        String service = envelope.optString("service");
        try {
            HttpRequester http = new HttpRequester();
            byte[] body = http.post(GlobalVars.gatewayUrl, envelope.toString().getBytes(UTF8));
            // The status is checked before the body is parsed, so a non-200 reply is never read as
            // an envelope. Such a reply becomes CODE_ERROR with a busy message, and the status is
            // logged with the version.
            if (http.getResponseCode() != 200) {
                Logger.logError(TAG, "post", "http", service + " HTTP " + http.getResponseCode(),
                        null, UCLogLevel.ERROR.ordinal(), version);
                return LoginResponse.error("网络繁忙，请稍后重试");
            }
            LoginResponse res = LoginResponse.parse(new String(body, UTF8));
            Logger.debug(TAG, "post", service + " -> " + res.getCode());
            return res;
        } catch (IOException e) {
            Logger.logError(TAG, "post", "io", service, e, UCLogLevel.ERROR.ordinal(), version);
            return LoginResponse.error("网络连接失败，请检查网络");
        }
    }
}
