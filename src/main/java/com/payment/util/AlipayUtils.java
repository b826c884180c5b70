/*
 * Builds and signs key=value strings joined with '&'. signParams sorts the keys, joins the raw
 * pairs and signs that text through SignUtils. It then URL-encodes the signature and returns only
 * "sign=" followed by it. formatParam formats a single pair and can URL-encode the value, while
 * joinParams joins a map's pairs in its own iteration order, unsorted and unencoded.
 */
package com.payment.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlipayUtils {
    /**
     * 签名参数
     */
    public static String signParams(Map<String, String> param, String key, boolean rsa2) {
        List<String> keys = new ArrayList<String>(param.keySet());
        // key排序
        Collections.sort(keys);

        // Every pair but the last gets a trailing '&', and the last is appended separately, so the
        // text never ends in a separator; {b=2, a=1} gives "a=1&b=2". The map needs at least one
        // entry, because the last key is read at index size - 1.
        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String name = keys.get(i);
            String value = param.get(name);
            authInfo.append(formatParam(name, value, false)).append("&");
        }
        String lastKey = keys.get(keys.size() - 1);
        String lastValue = param.get(lastKey);
        authInfo.append(formatParam(lastKey, lastValue, false));

        // The signature covers exactly this joined, unencoded text; rsa2 chooses between SHA-256
        // and SHA-1.
        String oriSign = SignUtils.sign(authInfo.toString(), key, rsa2);
        String encodedSign = "";

        // If UTF-8 encoding is unsupported, encodedSign keeps its initial value.
        try {
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The builder is replaced, so the returned text holds only the sign pair and not the
        // content that was signed.
        authInfo = new StringBuilder();
        authInfo.append("sign=").append(encodedSign);

        return authInfo.toString();
    }

    /**
     * 格式化参数
     * <p>
     * Url编码
     */
    public static String formatParam(String key, String value, boolean encoding) {
        StringBuilder authInfo = new StringBuilder();
        authInfo.append(key).append("=");
        // With encoding on, the value is URL-encoded as UTF-8, so a space becomes '+'. If that
        // fails, the raw value is used; signParams always passes false.
        if (encoding) {
            try {
                authInfo.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                authInfo.append(value);
            }
        } else {
            authInfo.append(value);
        }
        return authInfo.toString();
    }

    /**
     * 组织成支付串
     */
    public static String joinParams(Map<String, String> map) {
        // The keys are not sorted, so the pair order follows the map's iteration order. This map
        // also needs at least one entry, for the same index reason as in signParams.
        List<String> keys = new ArrayList<String>(map.keySet());

        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String name = keys.get(i);
            String value = map.get(name);
            authInfo.append(name).append("=").append(value).append("&");
        }

        String lastKey = keys.get(keys.size() - 1);
        String lastValue = map.get(lastKey);
        authInfo.append(lastKey).append("=").append(lastValue);

        return authInfo.toString();
    }
}
