/*
 * Thin wrapper over android.util.Log that prefixes every tag with "UCGameSDK." and writes "method:
 * message". The short debug, log and logMessage forms all end at Log.d. The seven-argument forms
 * all forward to logError: log, error, logException, report and reportError. logError adds
 * category and code and picks error or warning output by level.
 */
package cn.uc.gamesdk.core.log;

import android.util.Log;

import cn.uc.gamesdk.core.consts.UCLogLevel;

/**
 * SDK日志，输出到 android.util.Log。所有方法都不会抛出异常。
 */
public class Logger {

    /**
     * For example, the tag "SessionEnder" becomes "UCGameSDK.SessionEnder".
     */
    private static final String PREFIX = "UCGameSDK.";

    public static void debug(String tag, String method, String msg) {
        Log.d(PREFIX + tag, method + ": " + msg);
    }

    public static void log(String tag, String method, String msg) {
        debug(tag, method, msg);
    }

    public static void logMessage(String tag, String method, String msg) {
        debug(tag, method, msg);
    }

    public static void info(String tag, String method, String msg) {
        Log.i(PREFIX + tag, method + ": " + msg);
    }

    public static void warn(String tag, String method, String msg) {
        Log.w(PREFIX + tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg) {
        Log.e(PREFIX + tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg, Throwable t) {
        // The throwable's stack trace is appended to the message by Log.e.
        Log.e(PREFIX + tag, method + ": " + msg, t);
    }

    /**
     * 记录一个阶段（如 enter / cost）
     */
    public static void trace(String tag, String method, String phase, String msg) {
        // Written at verbose level, with the phase in brackets after the method name.
        Log.v(PREFIX + tag, method + " [" + phase + "]: " + msg);
    }

    /**
     * 记录一个带分类、级别和错误码的错误
     * 
     * @param level UCLogLevel 的序号，ERROR 及以上记为错误，其余记为警告
     * @param code 错误码
     */
    public static void logError(String tag, String method, String category, String msg,
            Throwable t, int level, String code) {
        String text = method + " [" + category + "][" + code + "]: " + msg;
        // A lower ordinal is more severe here. OFF (0), FATAL (1) and ERROR (2) go to Log.e, while
        // WARN (3) and anything higher go to Log.w. For example, level 3 with category "db" and
        // code "E100" logs the warning "save [db][E100]: msg".
        if (level <= UCLogLevel.ERROR.ordinal()) {
            Log.e(PREFIX + tag, text, t);
        } else {
            Log.w(PREFIX + tag, text, t);
        }
    }

    public static void log(String tag, String method, String category, String msg,
            Throwable t, int level, String code) {
        logError(tag, method, category, msg, t, level, code);
    }

    public static void error(String tag, String method, String category, String msg,
            Throwable t, int level, String code) {
        logError(tag, method, category, msg, t, level, code);
    }

    public static void logException(String tag, String method, String category, String msg,
            Throwable t, int level, String code) {
        logError(tag, method, category, msg, t, level, code);
    }

    public static void report(String tag, String method, String category, String msg,
            Throwable t, int level, String code) {
        logError(tag, method, category, msg, t, level, code);
    }

    public static void reportError(String tag, String method, String category, String msg,
            Throwable t, int level, String code) {
        logError(tag, method, category, msg, t, level, code);
    }
}
