/*
 * Checks JsonUtil's typed opt readers on one JSON object, the conversions they make and the
 * default they return for missing, null or mismatched values, plus the JSON that mapToJson builds.
 */
package cn.uc.gamesdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /**
     * Chosen for conversions: i is a numeric string, l exceeds int range, b is the string TRUE, n
     * is JSON null, a an array and o an object.
     */
    private static final String JSON = "{\"i\":\"7\",\"d\":1.5,\"l\":9000000000,\"b\":\"TRUE\","
            + "\"s\":\"x\",\"n\":null,\"a\":[1,2],\"o\":{\"k\":3}}";

    @Test
    public void readsTypedValues() throws Exception {
        JSONObject jo = new JSONObject(JSON);
        // The string "7" reads as 7 and "TRUE" as true, so the readers convert strings as well as
        // native types.
        assertEquals(7, JsonUtil.optInt(jo, "i", -1));
        assertEquals(1.5, JsonUtil.optDouble(jo, "d", 0), 0);
        assertEquals(9000000000L, JsonUtil.optLong(jo, "l", 0));
        assertTrue(JsonUtil.optBoolean(jo, "b", false));
        assertEquals("x", JsonUtil.optString(jo, "s", "def"));
        assertEquals(2, JsonUtil.optJsonArray(jo, "a", null).length());
        assertEquals(3, JsonUtil.optJsonObject(jo, "o", null).getInt("k"));
    }

    @Test
    public void missingNullOrWrongTypeGivesDefault() throws Exception {
        JSONObject jo = new JSONObject(JSON);
        // A JSON null gives the default, not the text "null".
        assertEquals("def", JsonUtil.optString(jo, "n", "def"));
        assertEquals("def", JsonUtil.optString(jo, "none", "def"));
        // A non-numeric string and a null object both give the default instead of throwing.
        assertEquals(-1, JsonUtil.optInt(jo, "s", -1));
        assertEquals(-1, JsonUtil.optInt(null, "i", -1));
        JSONArray def = new JSONArray();
        // An object where an array is asked for returns the very default instance passed in.
        assertSame(def, JsonUtil.optJsonArray(jo, "o", def));
    }

    @Test
    public void mapBecomesJson() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // Quotes in a value survive: the output parses back to the same string with exactly two
        // keys, and a null map gives null.
        map.put("name", "a \"b\"");
        map.put("id", "1");
        JSONObject jo = new JSONObject(JsonUtil.mapToJson(map));
        assertEquals("a \"b\"", jo.getString("name"));
        assertEquals(2, jo.length());
        assertNull(JsonUtil.mapToJson(null));
    }
}
