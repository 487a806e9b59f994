/*
 * Signs UTF-8 text with SHA1withRSA, using a Base64 PKCS#8 private key, and returns the signature
 * as Base64. The class keeps no state, and any exception from key parsing or signing goes to the
 * caller.
 */
package cn.uc.gamesdk.core.util.crypto;

import cn.uc.gamesdk.core.util.codec.StringCodec;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA 签名（SHA1withRSA）
 */
public class RsaSigner {

    /**
     * @param privateKey Base64 的 PKCS#8 私钥
     * @return Base64 的签名
     */
    public String sign(String data, String privateKey) throws Exception {
        // The key is decoded and parsed on every call; nothing is cached between signatures.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(StringCodec.decode(privateKey)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(Charset.forName("UTF-8")));
        return StringCodec.encode(signature.sign());
    }
}
