/*
 * String error codes written into logs. DAO_ERROR has the same value as DB_ERROR, so logs cannot
 * tell the two apart.
 */
package cn.uc.gamesdk.core.common;

/**
 * 日志中的错误码
 */
public class ErrorCodes {

    public static final String DEFAULT = "E000";

    public static final String DB_ERROR = "E100";

    public static final String DAO_ERROR = DB_ERROR;

    public static final String MAX_LINE = "E101";
}
