/*
 * Returns a Base64 RSA signature of a string. The key is Base64 text of a PKCS#8 private key, and
 * rsa2 picks SHA-256 or SHA-1. Any failure, such as a key that fails to decode or parse, is caught
 * and printed, and null is returned.
 */
package com.payment.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 具体的加密签名流程和方法封装
 */
public class SignUtils {
    public static String sign(String content, String key, boolean rsa2) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(key));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(getAlgorithm(rsa2));

            signature.initSign(priKey);
            // The content is signed as UTF-8 bytes, so a verifier must hash the same encoding.
            signature.update(content.getBytes("UTF-8"));

            byte[] signed = signature.sign();

            return Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getAlgorithm(boolean rsa2) {
        return rsa2 ? "SHA256WithRSA" : "SHA1WithRSA";
    }
}
