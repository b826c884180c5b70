/*
 * Hashes the UTF-8 bytes of a non-null string with MD5 and returns the digest as 32 lowercase hex
 * characters.
 */
package org.brisarex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {

    public static String md5(String data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte temp : bytes) {
            // OR-ing in 0xffffff00 forces eight hex digits, so the last two are the zero-padded
            // byte: 0x0a becomes "ffffff0a", then "0a".
            sb.append(Integer.toHexString(temp & 0xff | 0xffffff00).substring(6));
        }
        return sb.toString();
    }

}
