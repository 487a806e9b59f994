/*
 * Logs the given error code as a warning through Logger.
 */
package cn.uc.gamesdk.core.log;

/**
 * 记录一个有名字的失败，从不抛出异常
 */
public class ErrorReporter {

    public static void report(String code) {
        Logger.warn("ErrorReporter", "report", code);
    }
}
