/*
 * AES/CBC encryption and decryption, plus MD5 digests. The key is the MD5 of a project constant
 * joined to the caller's key string, which gives 16 bytes and so AES-128. Each encryption draws a
 * fresh random 16-byte IV and stores it in front of the ciphertext, so the same input never gives
 * the same output twice; compare values by decrypting them, not by their ciphertext. The String
 * overloads add Base64 on top of the byte form.
 */
package cn.uc.gamesdk.core.util.crypto;

import cn.uc.gamesdk.core.util.codec.StringCodec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的密码和配置的加解密（AES/CBC，随机 IV 放在密文前面），以及 MD5 摘要
 */
public class PasswordCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    /** 本项目自己的密钥，与 key 参数一起生成 AES 密钥 */
    private static final String PROJECT_KEY = "cn.uc.gamesdk.core.local-store";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encrypt(String plain) {
        // The one-argument overloads use a fixed key argument shared with decrypt(byte[]), so
        // their output can be read back only by that method.
        return encrypt(plain.getBytes(UTF8), "");
    }

    /**
     * @return 明文，密文不合法或密钥不对时为 null
     */
    public static String decrypt(byte[] data) {
        byte[] plain = decrypt(data, "");
        return plain == null ? null : new String(plain, UTF8);
    }

    /**
     * @return 可存入文本字段的密文
     */
    public static String encrypt(String plain, String key) {
        // For example a 5-byte plaintext pads to 16 bytes, so with the IV the result is 32 bytes,
        // or 44 Base64 characters.
        return StringCodec.encode(encrypt(plain.getBytes(UTF8), key));
    }

    /**
     * @return 明文；密文为空时为空串，不合法时为 null
     */
    public static String decrypt(String cipher, String key) {
        // A null or empty input gives an empty string rather than null, so "nothing stored" and
        // "bad ciphertext" can be told apart.
        if (cipher == null || cipher.length() == 0) {
            return "";
        }
        byte[] plain = decrypt(StringCodec.decode(cipher), key);
        return plain == null ? null : new String(plain, UTF8);
    }

    /**
     * @return MD5 摘要的 32 位小写十六进制串
     */
    public static String digest(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(text.getBytes(UTF8))) {
            // Masking with 0xff keeps each byte in 0..255 before formatting, so each of the 16
            // digest bytes becomes two lowercase hex digits, 32 characters in all.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so the checked exception is wrapped
            // unchecked rather than passed to callers.
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec secretKey(String key) {
        return new SecretKeySpec(md5((PROJECT_KEY + key).getBytes(UTF8)), "AES");
    }

    private static byte[] encrypt(byte[] plain, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decrypt(byte[] data, String key) {
        // At least one byte past the IV is required; null from a failed Base64 decode, or a bare
        // IV, returns null.
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
            // Any cipher exception, such as a padding failure, is caught below and yields null.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }
}
