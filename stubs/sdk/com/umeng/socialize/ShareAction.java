// Stand-in for the umeng U-Share SDK, which no registry serves. There is no WeChat here to hand the
// share to: open() picks the first platform offered, as a user tapping it on the share board would,
// reports the start, and then the share's completion on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
    /**
     * This stub stores title, text and thumb but never reads them. The U-Share SDK passes them to
     * the chosen platform.
     */
    private String title, text, url, thumb;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withSubject(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareAction withThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        final SHARE_MEDIA platform = platforms[0];
        final UMShareAPI api = UMShareAPI.get(activity);
        api.pending = this;
        if (callback == null) {
            return;
        }
        if (!UMShareAPI.isInitialized() || url == null) {
            callback.onError(platform, new IllegalStateException(url == null ? "no url to share" : "share sdk not set up"));
            return;
        }
        callback.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (api.pending == ShareAction.this) {
                api.pending = null;
                callback.onResult(platform);
            }
        });
    }
}
