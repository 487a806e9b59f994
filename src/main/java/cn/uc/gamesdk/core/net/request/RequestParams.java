/*
 * Holds the key/value pairs that ApiClient.request puts under "data". Subclasses add typed setters
 * that all go through put.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关请求的参数，放在请求信封的 data 中
 */
public class RequestParams {

    private final JSONObject params = new JSONObject();

    /**
     * 设置一个参数，值为 null 时去掉它
     */
    public void put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // 只在值为 NaN 或无穷大时发生，参数里没有这样的值
        }
    }

    public JSONObject toJson() {
        // This returns the live object, not a copy, so any put after the envelope is built still
        // changes that envelope's data.
        return params;
    }

    public void setSid(String sid) {
        put("sid", sid);
    }

    public void setLoginName(String loginName) {
        put("loginName", loginName);
    }

    /**
     * @param password Encryptor.encrypt(1, 明文) 的结果，密码不以明文发出
     */
    public void setPassword(String password) {
        put("password", password);
    }
}
