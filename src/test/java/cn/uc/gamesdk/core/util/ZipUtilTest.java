/*
 * Checks that ZipUtil.compress turns text into Base64-alphabet text that uncompress restores
 * exactly, that blank input passes through unchanged, and that input which does not uncompress
 * gives null.
 */
package cn.uc.gamesdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

    @Test
    public void compressedTextIsPlainAsciiAndComesBack() throws Exception {
        String log = "line 1\nline 2\nline 2\nline 2\n";
        String packed = ZipUtil.compress(log);
        assertTrue(packed.matches("[A-Za-z0-9+/=]+"));
        assertEquals(log, ZipUtil.uncompress(packed));
    }

    @Test
    public void blankIsKeptAndBrokenInputGivesNull() throws Exception {
        assertEquals(" ", ZipUtil.compress(" "));
        // This is well-formed Base64 whose content does not uncompress, so null comes back and no
        // exception is thrown.
        assertNull(ZipUtil.uncompress("bm90IGd6aXA="));
    }
}
