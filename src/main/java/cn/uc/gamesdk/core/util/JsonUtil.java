package cn.uc.gamesdk.core.util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json对象常用函数封装
 */
public class JsonUtil {
    /**
     * 获取存在的Double值
     * 
     * @param jo Json对象
     * @param key 要获取的key
     * @param def 默认值
     * @return Json存在有效值则返回，不然返回默认值
     */
    public static double optDouble(JSONObject jo, String key, double def) {
        // A null object or an absent key gives def. A value of the wrong type prints the error and
        // also keeps def.
        if (jo != null && jo.has(key)) {
            try {
                // getDouble also accepts numeric strings, so "1.5" gives 1.5.
                def = jo.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * 获取存在的Int值
     * 
     * @param jo Json对象
     * @param key 要获取的key
     * @param def 默认值
     * @return Json存在有效值则返回，不然返回默认值
     */
    public static int optInt(JSONObject jo, String key, int def) {
        if (jo != null && jo.has(key)) {
            try {
                // Non-integer numbers are truncated toward zero: 3.9 gives 3, -3.9 gives -3.
                def = jo.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * 获取存在的Long值
     * 
     * @param jo Json对象
     * @param key 要获取的key
     * @param def 默认值
     * @return Json存在有效值则返回，不然返回默认值
     */
    public static long optLong(JSONObject jo, String key, long def) {
        if (jo != null && jo.has(key)) {
            try {
                // Numeric strings are accepted here too. A fractional value is truncated.
                def = jo.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * Map转换成Json字符串
     * 
     * @param params Map数据
     * @return 转化成功后的Json字符串，Map为null则为null
     */
    public static String mapToJson(HashMap<String, String> params) {
        String ret = null;
        if (params != null) {
            JSONObject jsonObj = new JSONObject();
            try {
                for (String key : params.keySet()) {
                    // A null map value removes the key in org.json, so it is missing from the
                    // output.
                    jsonObj.put(key, params.get(key));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Output is produced even if a put failed, holding the keys added so far.
            ret = jsonObj.toString();
        }

        return ret;
    }

    /**
     * 获取存在的String值
     * 
     * @param jo Json对象
     * @param key 要获取的key
     * @param def 默认值
     * @return Json存在有效值则返回，不然返回默认值
     */
    public static String optString(JSONObject jo, String key, String def) {
        String ret = def;
        if (jo != null && jo.has(key)) {
            try {
                String value = jo.getString(key);
                // Both a JSON null and the text "null" (any case) fall back to def.
                if (!value.equalsIgnoreCase("null")) {
                    ret = value;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 获取存在的JsonArray值
     * 
     * @param jo Json对象
     * @param key 要获取的key
     * @param def 默认值
     * @return Json存在有效值则返回，不然返回默认值
     */
    public static JSONArray optJsonArray(JSONObject jo, String key, JSONArray def) {
        if (jo != null && jo.has(key)) {
            try {
                // A value that is not an array keeps def, after the error is printed.
                def = jo.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * 获取存在的JsonObject值
     * 
     * @param jo Json对象
     * @param key 要获取的key
     * @param def 默认值
     * @return Json存在有效值则返回，不然返回默认值
     */
    public static JSONObject optJsonObject(JSONObject jo, String key, JSONObject def) {
        if (jo != null && jo.has(key)) {
            try {
                def = jo.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    /**
     * 获取存在的Boolean值
     * 
     * @param jo Json对象
     * @param key 要获取的key
     * @param def 默认值
     * @return Json存在有效值则返回，不然返回默认值
     */
    public static boolean optBoolean(JSONObject jo, String key, boolean def) {
        if (jo != null && jo.has(key)) {
            try {
                // The strings "true" and "false" are also accepted, ignoring case.
                def = jo.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }
}
