/*
 * Converts between bytes and Base64 text without line breaks, using android.util.Base64.
 */
package cn.uc.gamesdk.core.util.codec;

import android.util.Base64;

/**
 * 二进制数据与文本之间的编码（Base64，不换行）
 */
public class StringCodec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * @return 解码后的数据，输入不合法时为 null
     */
    public static byte[] decode(String text) {
        try {
            // Malformed input such as bad padding makes Base64.decode throw
            // IllegalArgumentException, which is returned as null.
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
