/*
 * Builds the fixed fields that every request carries: the app id, the app's version, the current
 * time in milliseconds, and a sign that is the MD5 of the key, the timestamp and the key joined
 * together. For example, a timestamp of 1000 signs key + "1000" + key.
 */
package com.lorratec.user.api;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.qmuiteam.qmui.util.QMUIPackageHelper;

import org.brisarex.BaseApplication;
import org.brisarex.util.MD5Utils;

public class ApiFactory {

    /**
     * Returns a new map, which callers then fill with "action" and their own fields.
     */
    public static ArrayMap<String, Object> createCommonParams() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("appid", "APP_ID_PLACEHOLDER");
        params.put("version", QMUIPackageHelper.getAppVersion(BaseApplication.get()));
        // A single clock read is used for both the field and the sign, so the sign always matches
        // the timestamp that is sent.
        long timestamp = System.currentTimeMillis();
        params.put("timestamp", timestamp);
        String appKey = "SIGN_KEY_PLACEHOLDER";
        params.put("sign", MD5Utils.md5(appKey + timestamp + appKey));
        return params;
    }

    /**
     * Writes the same fields into the caller's map, replacing any existing entries with those
     * names, and returns that same map.
     */
    public static ArrayMap<String, Object> appendCommonParams(@NonNull ArrayMap<String, Object> params) {
        params.put("appid", "APP_ID_PLACEHOLDER");
        params.put("version", QMUIPackageHelper.getAppVersion(BaseApplication.get()));
        long timestamp = System.currentTimeMillis();
        params.put("timestamp", timestamp);
        String appKey = "SIGN_KEY_PLACEHOLDER";
        params.put("sign", MD5Utils.md5(appKey + timestamp + appKey));
        return params;
    }
}
