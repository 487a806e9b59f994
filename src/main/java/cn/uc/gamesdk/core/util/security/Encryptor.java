/*
 * Passes the plaintext to PasswordCipher.encrypt with a fixed key argument and returns Base64 text
 * of the IV plus ciphertext.
 */
package cn.uc.gamesdk.core.util.security;

import cn.uc.gamesdk.core.util.crypto.PasswordCipher;

/**
 * 密码加密
 */
public class Encryptor {

    /**
     * @param type 加密方式，目前只有 1
     */
    public static String encrypt(int type, String plain) {
        return PasswordCipher.encrypt(plain, "");
    }
}
