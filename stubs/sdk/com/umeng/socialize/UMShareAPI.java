// Stand-in for the umeng U-Share SDK, which no registry serves: holds the app key the SDK was set up
// with and the share in progress of each activity, released when the activity goes.
package com.umeng.socialize;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class UMShareAPI {
    private static final Map<Context, UMShareAPI> INSTANCES = new WeakHashMap<>();
    private static String appKey;

    ShareAction pending;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static boolean isInitialized() {
        return appKey != null;
    }

    public static synchronized UMShareAPI get(Context context) {
        UMShareAPI api = INSTANCES.get(context);
        if (api == null) {
            api = new UMShareAPI();
            INSTANCES.put(context, api);
        }
        return api;
    }

    public void release() {
        pending = null;
    }
}
