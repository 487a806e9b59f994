/*
 * Static string checks and joins. Emptiness, blankness and equality accept null and treat it as
 * empty or as equal only to null. isValidUrl matches a trimmed string against one precompiled
 * pattern, and join concatenates elements with a separator.
 */
package cn.uc.gamesdk.core.util;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * 字符串工具，所有方法都容许 null
 */
public class StringUtils {

    private static final Pattern URL_PATTERN = Pattern.compile("^(https?|ftp)://[^\\s/?#]+[^\\s]*$",
            Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim() drops only characters up to U+0020, so " \t " is blank while "a " is not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean containsWhitespace(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace follows a different definition from trim(), so the two checks
            // can disagree on some characters.
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidUrl(String s) {
        return s != null && URL_PATTERN.matcher(s.trim()).matches();
    }

    public static String join(Object[] items, String sep) {
        StringBuilder sb = new StringBuilder();
        // No separator goes before the first element, so {1, 2} with "," gives "1,2" and an empty
        // array gives an empty string; null elements are appended as "null".
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static String join(Collection<?> items, String sep) {
        return join(items.toArray(), sep);
    }
}
