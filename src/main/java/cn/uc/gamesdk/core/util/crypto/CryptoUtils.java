/*
 * Thin wrappers that convert ciphertext bytes to Base64 text and back by delegating to
 * StringCodec.
 */
package cn.uc.gamesdk.core.util.crypto;

import cn.uc.gamesdk.core.util.codec.StringCodec;

/**
 * 密文与文本之间的转换
 */
public class CryptoUtils {

    public static String transcode(byte[] data) {
        return StringCodec.encode(data);
    }

    public static byte[] transcode(String text) {
        return StringCodec.decode(text);
    }
}
