/*
 * An immutable gateway reply, built either by parsing the envelope text or locally through
 * success, failure or error. The data object is never null, so the lookups on it (gameInfo,
 * isAlpha) need no null checks. getRawResponse rebuilds the envelope from the three fields for
 * logging; toLogString and getResponseText return the same text.
 */
package cn.uc.gamesdk.core.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关的应答：结果码（1 为成功）、说明和数据。应答信封为 {"code": int, "message": String, "data": {...}}
 */
public class LoginResponse {

    public static final int CODE_SUCCESS = 1;

    /** 本地出错（网络、应答格式、签名出错等）时的结果码 */
    public static final int CODE_ERROR = -2;

    private final int code;

    private final String message;

    private final JSONObject data;

    /** 登录应答中的游戏信息 */
    public static class GameInfo {

        /** 游戏是否已对外开放 */
        public boolean open;
    }

    private LoginResponse(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        // A missing data object becomes an empty one, so getData, getGameInfo and isAlpha can use
        // it directly.
        this.data = data != null ? data : new JSONObject();
    }

    public static LoginResponse success(JSONObject data, String msg) {
        return new LoginResponse(CODE_SUCCESS, msg, data);
    }

    public static LoginResponse failure(int code, String msg) {
        return new LoginResponse(code, msg, null);
    }

    public static LoginResponse error(String msg) {
        return new LoginResponse(CODE_ERROR, msg, null);
    }

    /**
     * @return 解析出的应答信封，格式不对时为 error
     */
    public static LoginResponse parse(String text) {
        try {
            JSONObject envelope = new JSONObject(text);
            // "code" is required: if it is missing or not a number, getInt throws and the reply
            // becomes CODE_ERROR. A missing "message" gives "", and a missing or non-object "data"
            // gives null, which the constructor replaces with {}.
            return new LoginResponse(envelope.getInt("code"), envelope.optString("message"),
                    envelope.optJSONObject("data"));
        } catch (JSONException e) {
            return error("网关应答格式错误");
        }
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return 应答数据，没有时为空对象
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * @return 数据中 gameInfo 的信息，没有时游戏为未开放
     */
    public GameInfo getGameInfo() {
        GameInfo info = new GameInfo();
        JSONObject game = data.optJSONObject("gameInfo");
        // If gameInfo or its open flag is absent, the game counts as not open. For example,
        // {"gameInfo":{}} gives open == false.
        info.open = game != null && game.optBoolean("open");
        return info;
    }

    public boolean isGameOpen() {
        return getGameInfo().open;
    }

    /** 是否为内测游戏（isAlpha 为 1） */
    public boolean isAlpha() {
        // A missing or non-numeric isAlpha reads as 0, so it counts as not alpha.
        return data.optInt("isAlpha") == 1;
    }

    /**
     * @return 应答信封的文本，用于日志
     */
    public String getRawResponse() {
        // The text is rebuilt from the fields, not kept from the wire. For a parse failure it
        // shows code -2 and the local message.
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("code", code).put("message", message).put("data", data);
        } catch (JSONException e) {
            // 键都不为 null，不会发生
        }
        return envelope.toString();
    }

    public String toLogString() {
        return getRawResponse();
    }

    public String getResponseText() {
        return getRawResponse();
    }
}
