/*
 * Wraps the umeng U-Share SDK. `initSdk` must run once before any share. Each `share` call opens
 * the platform picker for a `ShareModel`, either with toast-only callbacks or with the caller's
 * own listener.
 */
package com.share;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.brisarex.util.UIHelper;

/**
 * Shares through umeng U-Share.
 */
public class ShareUtils {
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * Uses the application context, so the SDK does not keep a reference to a short-lived
     * activity. The `debug` flag is not read here.
     */
    public static void initSdk(Context context, boolean debug) {
        UMShareAPI.init(context.getApplicationContext(), UMENG_APP_KEY);
    }

    /**
     * Convenience overload: it reports success, failure or cancel as a toast and does nothing when
     * the share starts.
     */
    public static void share(Activity activity, ShareModel model) {
        share(activity, model, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                UIHelper.updateToast("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                UIHelper.updateToast("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                UIHelper.updateToast("分享已取消");
            }
        });
    }

    /**
     * Opens the picker limited to `model.platform`. Every other model field is passed through as
     * it is, and the listener receives the outcome.
     */
    public static void share(Activity activity, ShareModel model, UMShareListener listener) {
        new ShareAction(activity)
                .setDisplayList(model.platform)
                .withSubject(model.title)
                .withText(model.content)
                .withThumb(model.thumb)
                .withTargetUrl(model.url)
                .setCallback(listener)
                .open();
    }
}
