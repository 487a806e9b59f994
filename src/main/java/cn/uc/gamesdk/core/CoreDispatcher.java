/*
 * Holds the single callback through which SDK results and screen Intents reach the game; the
 * shared INSTANCE is the only object, and the listener stays null until the game sets it.
 */
package cn.uc.gamesdk.core;

import android.os.Bundle;

import cn.uc.gamesdk.global.UniversalCallback;

/**
 * SDK 与游戏之间的分发：保存游戏设置的回调。打开 SDK 界面的 Intent（结果码 0，Bundle 中 "intent"）和
 * 各调用的结果（SessionEnder）都经它交给游戏。
 */
public class CoreDispatcher {

    private static final CoreDispatcher INSTANCE = new CoreDispatcher();

    /**
     * volatile so a listener set on the game's thread is seen by worker threads that deliver
     * results.
     */
    private volatile UniversalCallback<Bundle> sdkCallbackListener;

    public static CoreDispatcher getInstance() {
        return INSTANCE;
    }

    public UniversalCallback<Bundle> getSdkCallbackListener() {
        return sdkCallbackListener;
    }

    /** 由游戏在调用 SDK 之前设置 */
    public void setSdkCallbackListener(UniversalCallback<Bundle> listener) {
        sdkCallbackListener = listener;
    }
}
