/*
 * Static mutable fields shared across the SDK, with no synchronisation. context must be assigned
 * before CurrentUser is used. globalHandler is bound to the main Looper when the class loads, so
 * anything posted to it runs on the UI thread.
 */
package cn.uc.gamesdk.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK 运行期的全局状态
 */
public class GlobalVars {

    /** 游戏的 Activity */
    public static Context context;

    /** 主线程的 Handler */
    public static Handler globalHandler = new Handler(Looper.getMainLooper());

    /** 平台网关地址 */
    public static String gatewayUrl;

    public static String currentSid;

    public static GameParam gameParam;

    public static String gameName;

    public static String ucAccount;

    public static long ucid;

    public static String defaultUcid;

    public static LoginVo curLoginVo;

    public static boolean debugMode;

    public static boolean devMode;

    public static boolean isAlphaOrNotOpen;

    public static boolean isJumpToH5FromWidget;

    public static boolean isSdkShowing;

    public static boolean isUsingLoginWidget;

    public static boolean isQqLoginFromPreference;

    public static boolean isInLogining;

    public static boolean initSucceeded;

    /**
     * The only String field given a non-null default; the others start as null.
     */
    public static String apiParams_RexConfigOption = "";
}
