/*
 * Simple string checks: URL prefixes, and 11-digit mobile numbers starting with 1 with an optional
 * two-digit country prefix.
 */
package org.brisarex.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 检验工具类
 */
public class VerificationUtils {

    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // Only the prefix is checked, with no further URL parsing; local asset URLs also pass.
            if (url.startsWith("http")) {
                return true;
            } else if (url.startsWith("https")) {
                return true;
            } else if (url.startsWith("file:///android_asset")) {
                return true;
            }
            return false;
        }
    }

    /** 手机号码校验 */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Matches "13812345678" and "+86-13812345678": optional "+", two digits and "-", then 1
        // and ten more digits.
        String regex = "^(\\+?\\d{2}-?)?(1[0-9])\\d{9}$";
        return matches(regex, phoneNumber);
    }

    public static boolean matches(String regex, String number) {
        return Pattern.compile(regex).matcher(number).matches();
    }
}
