/*
 * Tells whether a whole string matches a regular expression. A null source or regex gives false,
 * an empty regex gives true for any source, and otherwise the pattern must cover the entire
 * string.
 */
package cn.uc.gamesdk.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式相关工具类
 */
public class RegexUtil {
    /**
     * 输入的源字符串是否匹配正则表达式
     * 
     * @param source 字符串源
     * @param regex 正则表达式
     * @return is or not
     */
    public static boolean matchesRegex(String source, String regex) {
        if (source == null || regex == null) {
            return false;
        } else {
            if (regex.length() > 0) {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(source);
                return matcher.matches();
            } else {
                return true;
            }
        }
    }
}
