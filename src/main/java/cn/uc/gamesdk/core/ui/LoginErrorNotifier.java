/*
 * Shows login-block notices and opens third-party H5 login pages over GlobalVars.context, which
 * must be an Activity. showPage looks up the text by page key and posts the dialog to
 * GlobalVars.globalHandler, so callers need not be on the UI thread.
 */
package cn.uc.gamesdk.core.ui;

import android.app.Activity;
import android.app.AlertDialog;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后不能进入游戏时的提示页，以及第三方登录的H5页面，在游戏的 Activity（GlobalVars.context）上打开
 */
public class LoginErrorNotifier {
    private static final String TAG = "LoginErrorNotifier";

    private static final Map<String, String> PAGES = new HashMap<String, String>();

    static {
        PAGES.put("alpha_code", "游戏正在内测中，暂时只有内测玩家可以进入");
        PAGES.put("game_not_open", "游戏尚未对外开放，敬请期待");
    }

    /**
     * 显示提示页，可在任何线程调用
     * 
     * @param page "alpha_code"（内测）或 "game_not_open"（未开放）
     */
    public static void showPage(String page) {
        final String text = PAGES.get(page);
        // An unknown key only logs a warning, and nothing is shown.
        if (text == null) {
            Logger.warn(TAG, "showPage", "unknown page " + page);
            return;
        }
        GlobalVars.globalHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cast to Activity happens when the posted task runs, not when showPage is
                // called. The dialog's button only closes it.
                new AlertDialog.Builder((Activity) GlobalVars.context).setMessage(text)
                        .setPositiveButton("确定", null).show();
            }
        });
    }

    /**
     * 打开第三方账号的H5登录页
     */
    public static void openLoginPage(AccountListSettings settings) {
        UrlOpener.open((Activity) GlobalVars.context, settings.getUrl());
    }
}
