/*
 * Holds share settings through chained setters: each setter returns the same object, so calls can
 * be written in one line. `ShareUtils` reads the package-private fields directly when it builds a
 * share.
 */
package com.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * What a share carries: title, text, thumbnail, link, and the platforms offered (all when unset).
 */
public class ShareModel {
    String title;
    String content;
    String thumb;
    String url;
    /**
     * Unless replaced, only the two WeChat targets are offered. Passing another array replaces the
     * list entirely.
     */
    SHARE_MEDIA[] platform = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};

    public ShareModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareModel setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareModel setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public ShareModel setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareModel setPlatform(SHARE_MEDIA[] platform) {
        this.platform = platform;
        return this;
    }
}
