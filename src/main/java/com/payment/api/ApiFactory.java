/*
 * Builds a new map of the parameters each request starts with: a fixed app id, the app's version,
 * the current time in milliseconds and an MD5 signature tied to that same time.
 */
package com.payment.api;

import androidx.collection.ArrayMap;

import com.qmuiteam.qmui.util.QMUIPackageHelper;

import org.brisarex.BaseApplication;
import org.brisarex.util.MD5Utils;

public class ApiFactory {
    public static ArrayMap<String, Object> buildCommonParams() {
        ArrayMap<String, Object> data = new ArrayMap<>();

        data.put("appid", "mdandroid");

        String version = QMUIPackageHelper.getAppVersion(BaseApplication.get());
        data.put("version", version);
        // One time value feeds both timestamp and sign, so they always match; for example, time
        // 1000 hashes key + "1000" + key.
        long time = System.currentTimeMillis();
        data.put("timestamp", time);
        String key = "YOUR_SIGN_KEY";
        // sign = md5(key + timestamp + key)
        String sign = MD5Utils.md5(key + time + key);
        data.put("sign", sign);
        return data;
    }
}
