/*
 * Hands each SDK result to the game's callback. send wraps the data or message in a Bundle, and
 * deliver calls the listener while holding one shared lock. end takes that same lock, so it
 * returns only after any delivery already in progress has finished. When no listener is set, the
 * result is logged and dropped.
 */
package cn.uc.gamesdk.core.callback;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.UniversalCallback;

import org.json.JSONObject;

/**
 * 把 SDK 调用的结果交给游戏：经 CoreDispatcher 上游戏设置的回调 callback(结果码, Bundle)，Bundle 中
 * "data" 为结果数据的 JSON 文本，"message" 为说明。可在任何线程调用，结果一个一个按发出的顺序交出。
 */
public class SessionEnder {

    private static final String TAG = "SessionEnder";

    private static final Object LOCK = new Object();

    public static void send(int code, JSONObject data) {
        Bundle result = new Bundle();
        // With null data the Bundle has no "data" key at all, not an empty one.
        if (data != null) {
            result.putString("data", data.toString());
        }
        deliver(code, result);
    }

    public static void send(int code, String message) {
        Bundle result = new Bundle();
        result.putString("message", message);
        deliver(code, result);
    }

    /**
     * 结束本次会话：等别的线程正在交出的结果交完再返回，之后的清理不会赶在结果之前
     */
    public static void end() {
        synchronized (LOCK) {
            Logger.debug(TAG, "end", "会话结束");
        }
    }

    private static void deliver(int code, Bundle result) {
        synchronized (LOCK) {
            UniversalCallback<Bundle> listener = CoreDispatcher.getInstance().getSdkCallbackListener();
            if (listener == null) {
                Logger.warn(TAG, "deliver", "游戏没有设置回调，结果 " + code + " 没有交出");
                return;
            }
            // The callback runs while LOCK is held, so a slow callback holds up every other send
            // and end until it returns.
            listener.callback(code, result);
        }
    }
}
