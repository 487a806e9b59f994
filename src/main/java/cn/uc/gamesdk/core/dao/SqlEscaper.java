/*
 * Doubles single quotes so a value can sit inside quotes in SQL. A null value throws
 * NullPointerException.
 */
package cn.uc.gamesdk.core.dao;

/**
 * 拼接SQL时转义字符串值，结果放在单引号之间使用
 */
public class SqlEscaper {

    /**
     * 把单引号转义为两个单引号，不加外层引号
     */
    public static String escape(String value) {
        return value.replace("'", "''");
    }
}
