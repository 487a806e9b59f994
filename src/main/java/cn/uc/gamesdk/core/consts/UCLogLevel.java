/*
 * Ordinals run from OFF=0 to WARN=3. Logger.logError sends 0 to 2 to error output.
 */
package cn.uc.gamesdk.core.consts;

/**
 * 日志级别，以 ordinal() 作为 Logger 的级别
 */
public enum UCLogLevel {
    OFF, FATAL, ERROR, WARN
}
