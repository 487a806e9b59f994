/*
 * Checks RegexUtil.matchesRegex: the pattern must cover the whole input, an empty pattern still
 * gives true, and a null input or pattern gives false instead of throwing.
 */
package cn.uc.gamesdk.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexUtilTest {

    @Test
    public void wholeStringMustMatch() {
        assertTrue(RegexUtil.matchesRegex("abc123", "[a-z]+\\d+"));
        assertFalse(RegexUtil.matchesRegex("abc123x", "[a-z]+\\d+"));
        assertTrue(RegexUtil.matchesRegex("anything", ""));
        assertFalse(RegexUtil.matchesRegex(null, ".*"));
        assertFalse(RegexUtil.matchesRegex("a", null));
    }
}
