/*
 * Shows an artist's profile page. initData posts getArtistDetail with the artist_id intent extra
 * through a PostApi service. A successful main-thread result goes to renderArtistInfo, which sets
 * the title, a blurred background, the avatar, an optional share button and three text sections. A
 * failure shows a toast, and nothing renders unless the response holds artistInfo.
 */
package com.lorratec.activity;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.api.PostApi;
import com.shop.model.ShareInfo;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.activity.BaseActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.BlurTransformation;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.VerificationUtils;
import org.brisarex.util.logger.L;

@Route(path = "/artist/info")
public class ArtistInfoActivity extends BaseActivity {
    /**
     * Filled from the response's share object; the share button's click handler reads it when
     * tapped.
     */
    public ShareInfo shareInfo;
    @Override
    public int getLayoutId() {
        return R.layout.act_artist_info;
    }

    @Override
    public void initData() {
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getArtistDetail");
        // If the intent carries no artist_id extra, the parameter is put as null.
        params.put("artist_id", getIntent().getStringExtra("artist_id"));
        addDisposables(MyRetrofit.get()
                .createService(PostApi.class)
                .postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonResult -> {
                            // No waiting dialog is shown here, so both the server-message and
                            // network-error paths end in a toast only.
                            if (jsonResult.isSuccess()) {
                                renderArtistInfo(jsonResult.data.getAsJsonObject());
                            } else {
                                UIHelper.showToast(jsonResult.message);
                            }
                        }, throwable -> {
                            UIHelper.showToast(NetworkFactory.getErrorMessage(throwable));
                            L.error(throwable, throwable.getMessage());
                        }
                ));
    }

    public final void renderArtistInfo(JsonObject json) {
        if (json.has("artistInfo")) {
            final JsonObject artistObject = json.getAsJsonObject("artistInfo");
            // The artist name becomes the screen title.
            setTitle(artistObject.get("name").getAsString());

            String imgUrl = null;
            if (artistObject.has("mainImgPathInfo")) {
                final JsonElement imgEl = artistObject.get("mainImgPathInfo");
                // The background is drawn only when mainImgPathInfo is a JSON object whose max_url
                // passes VerificationUtils.isUrl; it is then blurred with BlurTransformation(25).
                if (!imgEl.isJsonNull() && imgEl.isJsonObject()) {
                    JsonObject imgObject = imgEl.getAsJsonObject();
                    String bgUrl = imgObject.get("max_url").getAsString();
                    if (VerificationUtils.isUrl(bgUrl)) {
                        AppCompatImageView ivShop = findViewById(R.id.iv_bg_shop);
                        GlideApp.with(this)
                                .load(bgUrl)
                                .transform(new BlurTransformation(25))
                                .into(ivShop);
                    }
                }

            }

            // imgUrl stays null unless imgPathInfo is an object, and the share thumbnail then uses
            // null.
            if (artistObject.has("imgPathInfo") && artistObject.get("imgPathInfo").isJsonObject()) {
                imgUrl = artistObject.getAsJsonObject("imgPathInfo").get("mini_url").getAsString();
                QMUIRadiusImageView ivArtist = findViewById(R.id.iv_artist);
                // The avatar loads at 80dp converted to pixels, with the default head portrait as
                // placeholder and error image.
                GlideApp.with(this)
                        .load(imgUrl)
                        .placeholder(R.mipmap.default_head_portrait)
                        .error(R.mipmap.default_head_portrait)
                        .override(QMUIDisplayHelper.dpToPx(80))
                        .into(ivArtist);
            }
            if (json.has("share")) {
                // Gson fills the share fields, then the thumbnail is replaced with the avatar URL.
                // The top-bar button added with id 1001 shares the title, content, thumbnail and
                // link.
                shareInfo = GsonUtils.fromJson(json.get("share"), ShareInfo.class);
                shareInfo.imgUrl = imgUrl;
                mTopBar.addRightImageButton(R.mipmap.ic_share_white, 1001)
                        .setOnClickListener(v -> {
                            ShareUtils.share(ArtistInfoActivity.this, new ShareModel()
                                    .setTitle(shareInfo.title)
                                    .setContent(shareInfo.content)
                                    .setThumb(shareInfo.imgUrl)
                                    .setUrl(shareInfo.url));
                        });
            }

            ((AppCompatTextView)findViewById(R.id.tv_resume)).setText(artistObject.get("introduce").getAsString());
            ((AppCompatTextView)findViewById(R.id.tv_comment)).setText(artistObject.get("comment").getAsString());
            ((AppCompatTextView)findViewById(R.id.tv_talk)).setText(artistObject.get("talk").getAsString());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share API resources for this activity after the base teardown, as the
        // artwork detail screen does.
        UMShareAPI.get(this).release();
    }
}
