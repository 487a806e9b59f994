/*
 * Builds and parses URL query strings and delimited key-value strings. The builders differ in
 * order and escaping: buildSignedQuery and buildSortedQuery sort, buildCharsetQuery follows the
 * map's iteration order and URL-encodes values, and removeAndJoin works from the map's toString
 * form. Several one-line methods only fix arguments of these; for example, buildQuery is
 * buildSignedQuery with nothing removed, and parseQuery is parseUrlParams with UTF-8. Parsing goes
 * through getParam for a single key, splitPairsTrimmed for raw pairs and parseUrlParams for
 * URL-decoded pairs.
 */
package cn.uc.gamesdk.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要是Url相关的操作
 */
public class UrlUtil {

    /**
     * 从Url参数查询指定key的值
     * 
     * @param query Url参数
     * @param param key
     * @return URL参数中指定key的值，没有则为null
     */
    public static String getParam(String query, String param) {
        // Looks for "param=" and, when it is not at the very start, searches again for "&param="
        // so that a longer key ending in param is not taken. For query "xa=1&a=2" and param "a",
        // the first match is at 1. The second search finds "&a=" at 4, so the value runs from 7 to
        // the end, giving "2". Values are returned undecoded, and an empty value gives "".
        String ret = null;
        if (param == null || param.equals(""))
            return ret;
        String key = param + "=";
        int start = query.indexOf(key);
        if (start < 0)
            return ret;
        if (start > 0) {
            key = "&" + key;
            start = query.indexOf(key);
            if (start < 0)
                return ret;
        }
        start += key.length();
        // The value ends at the next '&' or at the end of the query.
        int end = query.indexOf("&", start);
        if (end == -1)
            end = query.length();
        return query.substring(start, end);
    }

    public static String buildQuery(Map<String, String> map) {
        // Keys come out sorted and values are not encoded.
        return buildSignedQuery(map, null);
    }

    /**
     * 用key和value构造URL的(或者POST表单)查询字符串中的两个部分
     * 
     * @param map
     * @param charset
     * @return eg:key1=value1&key2=value2
     * @throws UnsupportedEncodingException 编码出错时出现异常
     */
    public static String buildEncodedQuery(Map<String, String> map, String charset)
            throws UnsupportedEncodingException {
        // Only values are URL-encoded in charset; keys and the '=' and '&' separators are written
        // as they are.
        return buildCharsetQuery(map, null, charset);
    }

    /**
     * 按照指定的分隔符，将Map数据转化为字符串，其中去掉了指定要去掉的字符
     * 
     * @param map 要转换的Map数据
     * @param delimiter 分隔符
     * @param remove 要去掉的字符
     * @return 经过处理的字符串，除了key-value之间用=号为分割符外，其余分隔符均为delimiter
     */
    public static String removeAndJoin(Map<String, String> map, String delimiter, String[] remove) {
        // The keys are removed from the caller's own map, so the map is changed after the call.
        for (String r : remove)
            map.remove(r);
        // Relies on the map's toString form "{a=1, b=2}". All whitespace and both braces are
        // stripped, and every comma becomes delimiter, giving "a=1&b=2" for "&". Commas, spaces or
        // braces inside keys or values are rewritten the same way, and the order follows the map's
        // iteration.
        return map.toString().replaceAll("[\\s\\{\\}]", "").replaceAll(",", delimiter);
    }

    /**
     * 生成按照字典顺序排列的由Key和Value组成的字符串
     * 
     * @param map Key-Value
     * @param remove 未使用
     * @return Key-Value拼接的字符串
     */
    public static String buildSortedQuery(Map<String, String> map, String[] remove) {
        // Whole "key=value" strings are sorted and then concatenated with no separator, so {b=2,
        // a=1} gives "a=1b=2". Entries whose value StringUtils.isEmpty rejects are dropped, and
        // remove is not read.
        List<String> params = new ArrayList<String>(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!StringUtils.isEmpty(entry.getValue())) {
                params.add(entry.getKey().toString() + "=" + entry.getValue().toString());
            }
        }
        Collections.sort(params);
        StringBuffer buffer = new StringBuffer();
        for (String param : params) {
            buffer.append(param);
        }
        return buffer.toString();

    }

    /**
     * 用key和value构造URL的(或者POST表单)查询字符串中的两个部分
     * 
     * @param map
     * @param remove
     * @param charset 编码
     * @return eg: key1=value1&key2=value%26
     * @throws UnsupportedEncodingException 编码不支持时异常
     */
    public static String buildCharsetQuery(Map<String, String> map, String[] remove, String charset)
            throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        boolean hasParam = false;
        for (String name : map.keySet()) {
            String value = map.get(name);
            // A removed key is skipped before the separator logic, so it leaves no stray '&'.
            if (remove != null && Arrays.asList(remove).indexOf(name) >= 0)
                continue;// 被移除的字符不处理
            if (hasParam) {
                query.append("&");
            } else {
                hasParam = true;
            }
            // A null value still gives "name=". With charset "utf-8", {a="x&y"} gives "a=x%26y";
            // with a null charset the value is appended raw.
            if (value != null) {
                if (charset != null)
                    value = URLEncoder.encode(value, charset);
                query.append(name + "=" + value);
            } else {
                query.append(name + "=");
            }
        }
        return query.toString();
    }

    /**
     * 用key和value构造URL的(或者POST表单)查询字符串中的两个部分
     * 
     * @param url
     * @return 键值对组成的HashMap，跳过了url中?之前的部分
     */
    public static Map<String, String> parseQuery(String url) {
        return parseUrlParams(url, "utf-8");
    }

    /**
     * 由字符串组成的Key-Value对，返回Key-Value形式
     * 
     * @param spec eg：key1=value1&key2=value2
     * @param lineSplit Key-Value对分隔符
     * @param valueSplit Key-Value中分割符
     * @return Key-Value形式的Map
     */
    public static Map<String, String> splitPairs(String spec, String lineSplit, String valueSplit) {
        return splitPairsTrimmed(spec, lineSplit, valueSplit, true);
    }

    /**
     * 功能：由字符串组成的Key-Value对，返回Key-Value形式的map（key和value是否去前后空格）
     * 
     * @param spec key-value对
     * @param lineSplit 行分隔符
     * @param valueSplit key value之间的分隔符
     * @param isTrimmed 是否去前后空格
     * @return key-value键值对
     */
    public static Map<String, String> splitPairsTrimmed(String spec, String lineSplit,
            String valueSplit, boolean isTrimmed) {
        Map<String, String> ret = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(spec)) {
            // lineSplit is a regular expression, as String.split takes it, so a delimiter such as
            // "|" must be escaped. A segment without valueSplit is dropped, and a later duplicate
            // key replaces the earlier one.
            String str[] = spec.split(lineSplit);

            for (String seg : str) {
                int start = seg.indexOf(valueSplit);
                if (start != -1) {
                    String key = seg.substring(0, start);
                    // The value starts one character after the first match of valueSplit, which
                    // fits a single-character separator; later occurrences stay in the value.
                    start++;
                    String value = seg.substring(start);
                    if (isTrimmed) {
                        ret.put(key.trim(), value.trim());
                    } else {
                        ret.put(key, value);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 根据参数获得构造URL的(或者POST表单)查询字符串
     * 
     * @param map 所有的参数列表
     * @return 查询字符串
     * @throws UnsupportedEncodingException 编码不支持时抛出异常
     */
    public static String buildUtf8Query(Map<String, String> map)
            throws UnsupportedEncodingException {
        return buildCharsetQuery(map, null, "utf-8");
    }

    /**
     * 根据map参数的Key-Value，形成指定的串
     * 
     * @param map Key-Value对
     * @param delimiter 串的拼接方式，即Key-Value拼接之间的字符
     * @return 根据delimiter拼接的串
     */
    public static String buildQueryWithDelimiter(Map<String, String> map, String delimiter) {
        // Nothing is removed, so the caller's map is left unchanged and only its toString form is
        // reshaped.
        return removeAndJoin(map, delimiter, new String[] {});
    }

    /**
     * 用key和value构造URL的(或者POST表单)查询字符串中的两个部分
     * 
     * @param map 所有参数
     * @param remove 要移除的KEY
     * @return 要移除的KEY-VALUE之后的字符串
     */
    public static String buildSignedQuery(Map<String, String> map, String[] remove) {
        StringBuffer buffer = new StringBuffer();
        // Keys are sorted in natural String order and values are not encoded. For {b=2, a=1,
        // c=null} with remove {"b"}, the result is "a=1&c=". count, not i, decides whether '&' is
        // written, so a removed first key leaves no leading separator.
        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        List<String> removedList = remove != null ? Arrays.asList(remove) : null;
        int count = 0;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (removedList != null && removedList.indexOf(key) >= 0)
                continue;// 被移除的KEY不处理
            String value = map.get(key);
            if (value != null) {
                buffer.append((count == 0 ? "" : "&") + key + "=" + value);
            } else {
                buffer.append((count == 0 ? "" : "&") + key + "=");
            }
            count++;
        }
        return buffer.toString();
    }

    /**
     * 用key和value构造URL的(或者POST表单)查询字符串中的两个部分
     * 
     * @param url
     * @param encoding
     * @return 键值对集合
     */
    public static Map<String, String> parseUrlParams(String url, String encoding) {
        Map<String, String> ret = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(url)) {
            // Everything up to and including the first '?' is dropped, and a string without '?' is
            // parsed whole as a query.
            int start = url.indexOf("?");
            if (start != -1) {
                // 跳过?本身
                url = url.substring(start + 1);
            }
            // Segments without '=' are ignored, and a value may itself contain '=' because only
            // the first one splits.
            String str[] = url.split("&");
            for (String seg : str) {
                start = seg.indexOf("=");
                if (start != -1) {
                    String key = seg.substring(0, start);
                    start++;
                    String value = seg.substring(start);
                    try {
                        // Only values are URL-decoded and keys are just trimmed. A repeated key
                        // keeps its last value, and an unsupported encoding or a broken escape
                        // drops the pair silently.
                        ret.put(key.trim(), URLDecoder.decode(value.trim(), encoding));
                    } catch (UnsupportedEncodingException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 将多值参数拼接为查询字符串
     * 
     * @param param
     * @return
     */
    public static String buildMultiQuery(Map<String, String[]> param) {
        String ret = "";
        // Every pair is prefixed with '&', including the first, so {a=[1,2], b=[]} gives
        // "&a=1&a=2&b=" in map order, and an empty map gives "". Values are not encoded.
        for (String key : param.keySet()) {
            String[] values = param.get(key);
            if (values.length > 0) {
                for (String value : values) {
                    ret += "&" + key + "=" + value;
                }
            } else {
                ret += "&" + key + "=";
            }
        }
        return ret;
    }

    /**
     * 用key和value构造URL的(或者POST表单)查询字符串中的两个部分
     * 
     * @param map 所有的参数列表
     * @param removed 要被移除的key集合
     * @return 查询字符串
     * @throws UnsupportedEncodingException 不支持的编码
     */
    public static String buildUtf8QueryExcluding(Map<String, String> map, String[] removed)
            throws UnsupportedEncodingException {
        return buildCharsetQuery(map, removed, "utf-8");
    }

}
