/*
 * Sends SDK screen requests to the Activity the game attached. Every change to the router's state
 * runs on the main thread through runOnMain, so pendingIntent and current are only touched there;
 * activity is volatile because isActive can be called from any thread. A request carrying an
 * "intent" is held until attach, which pushes the Bundle stored under that Intent's "data". Other
 * requests open the init-login-info screen only with an active Activity and types 5 and 8. Only
 * one screen is open at a time: opening a new one finishes the previous.
 */
package cn.uc.gamesdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.core.account.init.InitLoginInfoLayoutController;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.layout.controller.BaseLayoutController;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 把 SDK 的界面请求送到当前的 Activity 上。
 * <p>
 * 请求是一个 Bundle：{activity_work_type, login_view_type} 在当前 Activity 上打开对应的界面；
 * {"intent": Intent} 暂存该 Intent，没有 Activity 时由游戏收到它，之后 attach 的 Activity 打开 Intent 中 "data" 的界面。
 */
public class SdkActivityRouter {
    private static final String TAG = "SdkActivityRouter";

    /** 登录类界面 */
    public static final int WORK_TYPE_LOGIN = 5;
    /** 完善账号信息界面 */
    public static final int VIEW_INIT_LOGIN_INFO = 8;

    private static final SdkActivityRouter instance = new SdkActivityRouter();

    private volatile Activity activity;
    private Intent pendingIntent;
    private BaseLayoutController current;

    public static SdkActivityRouter getInstance() {
        return instance;
    }

    /**
     * 设置当前的 Activity，并打开暂存的请求
     */
    public void attach(final Activity activity) {
        runOnMain(new Runnable() {
            public void run() {
                SdkActivityRouter.this.activity = activity;
                // attach(null) clears the Activity and keeps any pending request for a later
                // attach.
                if (activity != null && pendingIntent != null) {
                    Bundle data = pendingIntent.getBundleExtra("data");
                    // Cleared before push, which runs at once on the main thread, so a "data"
                    // Bundle that itself carries an intent becomes the new pending request instead
                    // of being lost.
                    pendingIntent = null;
                    if (data != null) {
                        push(data);
                    }
                }
            }
        });
    }

    /**
     * @return 是否有可用的 Activity
     */
    public boolean isActive() {
        Activity a = activity;
        // A finishing Activity counts as unavailable, so push refuses to open screens on it.
        return a != null && !a.isFinishing();
    }

    public boolean isAttached() {
        return isActive();
    }

    /**
     * 处理一个界面请求，可在任何线程调用
     */
    public void push(final Bundle bundle) {
        runOnMain(new Runnable() {
            public void run() {
                Intent intent = bundle.getParcelable("intent");
                if (intent != null) {
                    // Replaces any earlier pending intent; only the latest is kept.
                    pendingIntent = intent;
                    return;
                }
                int workType = bundle.getInt("activity_work_type");
                int viewType = bundle.getInt("login_view_type");
                // For example, type 5 with view 3 is logged and dropped, and so is any request
                // while no Activity is active.
                if (!isActive() || workType != WORK_TYPE_LOGIN || viewType != VIEW_INIT_LOGIN_INFO) {
                    Logger.warn(TAG, "push", "不能打开界面 " + workType + "/" + viewType);
                    return;
                }
                // The old screen is finished before the new one is built, and any pending intent
                // is dropped because a screen is now showing.
                closeCurrent();
                pendingIntent = null;
                current = new InitLoginInfoLayoutController(activity).onStepSelected(viewType);
            }
        });
    }

    public void dispatch(Bundle bundle) {
        push(bundle);
    }

    /**
     * 关闭打开的界面并丢弃暂存的请求，可在任何线程调用
     */
    public void closeAll() {
        runOnMain(new Runnable() {
            public void run() {
                pendingIntent = null;
                closeCurrent();
            }
        });
    }

    private void closeCurrent() {
        if (current != null) {
            current.finish();
            current = null;
        }
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the task runs at once, so calls from there finish before returning.
        // From other threads it is posted to GlobalVars.globalHandler, which must be set, and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            GlobalVars.globalHandler.post(task);
        }
    }
}
