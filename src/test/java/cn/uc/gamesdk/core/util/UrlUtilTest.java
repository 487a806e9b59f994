/*
 * Pins down UrlUtil's query handling: exact key lookup, the plain, signed, sorted and UTF-8
 * builders with their order and encoding, and parsing that drops pairs it cannot read.
 */
package cn.uc.gamesdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UrlUtilTest {

    @Test
    public void readsParamsAndBuildsQueries() throws Exception {
        assertEquals("1", UrlUtil.getParam("key=1&b=2", "key"));
        // A key must match whole, so the earlier 'akey' pair is passed over.
        assertEquals("2", UrlUtil.getParam("akey=1&key=2", "key"));
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("b", "x y");
        map.put("a", "1&2");
        map.put("c", "");
        // buildQuery sorts by key and encodes nothing, so '1&2' stays raw and the empty value
        // still gives 'c='.
        assertEquals("a=1&2&b=x y&c=", UrlUtil.buildQuery(map));
        assertEquals("b=x y&c=", UrlUtil.buildSignedQuery(map, new String[] {"a"}));
        // buildSortedQuery joins pairs with no separator and leaves out c, whose value is empty.
        assertEquals("a=1&2b=x y", UrlUtil.buildSortedQuery(map, null));
        // The UTF-8 builders keep the map's own order and form-encode, so a space becomes '+' and
        // '&' becomes '%26'.
        assertEquals("b=x+y&a=1%262&c=", UrlUtil.buildUtf8Query(map));
        assertEquals("b=x+y&c=", UrlUtil.buildUtf8QueryExcluding(map, new String[] {"a"}));

        Map<String, String> parsed = UrlUtil.parseQuery("http://h/p?x=1&y=a%20b&z");
        // Only the part after '?' is read, and 'z' is dropped because it has no '='.
        assertEquals(2, parsed.size());
        assertEquals("a b", parsed.get("y"));
        assertEquals("2", UrlUtil.splitPairs(" a = 1 ; b=2", ";", "=").get("b"));
    }

    @Test
    public void keyFoundOnlyAsTailOfLongerKeyIsAbsent() {
        assertNull(UrlUtil.getParam("akey=1", "key"));
        assertNull(UrlUtil.getParam("a=1&xkey=2", "key"));
    }

    @Test
    public void brokenEscapeDropsOnlyItsOwnPair() {
        Map<String, String> parsed = UrlUtil.parseQuery("a=1&b=100%&c=3");
        // Only b is lost, because its '%' has no two hex digits after it; a and c are kept.
        assertEquals(2, parsed.size());
        assertEquals("3", parsed.get("c"));
    }

    @Test
    public void nullValueGivesEmptyPairWithOneSeparator() throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("b", null);
        map.put("a", "1");
        map.put("c", null);
        assertEquals("b=&a=1&c=", UrlUtil.buildUtf8Query(map));
    }
}
