/*
 * Shows the detail page of an event artwork and runs a share-then-claim flow from one action
 * button. initData fetches the detail for the intent's art_id and hands the JSON to bindArtInfo,
 * which fills the page and sets the button from stock and is_share. A click, routed here by the
 * view binding, either shares to WeChat Moments or, once the button is tagged, opens
 * ReceiveArtActivity. A completed share is logged by addShareLog, which reloads the detail; a
 * non-empty shopId makes that reload refresh only the button.
 */
package com.lorratec.huodong;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.activity.ArtDetailActivity;
import com.lorratec.activity.AuctionDetailActivity;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.qmuiteam.qmui.layout.QMUIButton;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.activity.ShopActivity;
import com.shop.api.PostApi;
import com.shop.model.ArtModel;
import com.shop.model.ShareInfo;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.activity.ImageGalleryActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.router.RouterFactory;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.DividerGridItemDecoration;

public class ActivitiesArtActivity extends BaseActivity {

    /**
     * Found in initData, not by the view binding. Its tag is the mode flag that onClickListener
     * reads: null means a click shares, and 1 means a click opens the claim screen.
     */
    public QMUIButton shareButton;

    /**
     * Stays null until a response carries a "share" object; while it is null, the share click only
     * shows a toast.
     */
    public ShareInfo shareInfo;
    /**
     * Empty until it is bound from shopInfo. It is the id passed to ShopActivity, and a non-empty
     * value also makes bindArtInfo skip the full page bind and refresh only the button.
     */
    public String shopId;


    /**
     * Created in initData; loadArtDetail and addShareLog both post through it, so neither may run
     * before initData.
     */
    public PostApi postApi;

    @Override
    public int getLayoutId() {
        return R.layout.act_activities_art;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's per-activity state after the base teardown has run.
        UMShareAPI.get(this).release();
    }


    @Override
    public void initData() {
        // Both fields are assigned before loadArtDetail starts, because the request needs postApi
        // and its success callback reads shareButton.
        shareButton = findViewById(R.id.btn_share);
        postApi = MyRetrofit.get().createService(PostApi.class);

        AppCompatTextView tvArtTypeTips = findViewById(R.id.tv_art_type_tips);
        tvArtTypeTips.setText("活动详情");

        loadArtDetail();
    }


    public final void loadArtDetail() {
        // The waiting dialog is dismissed in both the success and the error callback, so every
        // outcome of the request closes it.
        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getArtDetail");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("art_id", getIntent().getStringExtra("art_id"));
        // Results are observed on the main thread because bindArtInfo touches views. A failed
        // result shows the server message, and a thrown error shows a network error message.
        this.addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        bindArtInfo(result.data.getAsJsonObject());
                    } else {
                        UIHelper.updateToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    L.error(e, e.getMessage());
                }));
    }

    /**
     * Records a completed share for the current user and art without a waiting dialog. On success
     * it calls loadArtDetail so the button reflects the new is_share and stock values; on failure
     * only a toast appears and the button stays in share mode.
     */
    public final void addShareLog() {
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "addShareLog");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("art_id", getIntent().getStringExtra("art_id"));

        this.addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        loadArtDetail();
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    UIHelper.showToast("分享保存失败，请重试");
                    L.error(e, e.getMessage());
                }));
    }

    /**
     * Binds a getArtDetail response. While shopId is empty it fills the whole page block by block
     * (artwork, tags, artist avatar, shop, recommended artworks, share data), binding each block
     * only when its key is present. Once shopId is set, it refreshes only the button state.
     */
    public final void bindArtInfo(JsonObject jDetail) {

        // 活动作品
        if (TextUtils.isEmpty(shopId)) {
            // Every artInfo key read here has to be present, because JsonObject.get returns null
            // for a missing key. Only introduce and artist_introduce may be empty strings, and in
            // that case the layout's text is kept.
            if (jDetail.has("artInfo")) {
                JsonObject artInfo = jDetail.getAsJsonObject("artInfo");
                this.setTitle(artInfo.get("title").getAsString());
                String imgUrl = artInfo.getAsJsonObject("imgPathInfo").get("max_url").getAsString();
                AppCompatImageView ivArt = findViewById(R.id.iv_art);
                ImageLoadFactory.loadImage(this, imgUrl, ivArt);
                ivArt.setOnClickListener(v -> {
                    Bundle bundle = new Bundle(1);
                    bundle.putString("_images", imgUrl);
                    openActivity(ImageGalleryActivity.class, bundle);
                });
                AppCompatTextView tvArtName = findViewById(R.id.tv_art_name);
                // Shows the artist name followed by the title in Chinese title marks; for example,
                // artist_name "A" and title "B" give A《B》.
                tvArtName.setText(String.format("%s《%s》", artInfo.get("artist_name").getAsString(),
                        artInfo.get("title").getAsString()));
                AppCompatTextView tvArtDetail = findViewById(R.id.tv_art_detail);
                tvArtDetail.setText(String.format("尺寸：%s\n材质：%s       年代：%s",
                        artInfo.get("standard").getAsString(), artInfo.get("material").getAsString(),
                        artInfo.get("produce_time").getAsString()));
                AppCompatTextView tvLoveNum = findViewById(R.id.tv_love_num);
                tvLoveNum.setText(artInfo.get("love_num").getAsString());

                // 标签
                if (jDetail.has("tagList")) {
                    bindTags(jDetail.getAsJsonArray("tagList"));
                }

                // 艺术品详情
                String artIntro = artInfo.get("introduce").getAsString();
                if (!TextUtils.isEmpty(artIntro)) {
                    AppCompatTextView tvArtInfo = findViewById(R.id.tv_art_info);
                    tvArtInfo.setText(artIntro);
                }

                // 作者简介
                String artistIntro = artInfo.get("artist_introduce").getAsString();
                if (!TextUtils.isEmpty(artistIntro)) {
                    AppCompatTextView tvAuthorInfo = findViewById(R.id.tv_author_info);
                    tvAuthorInfo.setText(artistIntro);
                }

                // A stock above 0 enables the button. If is_share is also 1, it switches to claim
                // mode with the claim text and tag 1; otherwise it keeps its layout text on green.
                // A stock of 0 or below shows the all-claimed text in gray and disables the
                // button. For example: stock 3 with is_share 0 gives an enabled green share button
                // with a null tag; stock 3 with is_share 1 gives the claim button tagged 1; stock
                // 0 disables it whatever is_share is.
                if (artInfo.get("stock").getAsInt() > 0) {
                    shareButton.setEnabled(true);
                    if (artInfo.get("is_share").getAsInt() == 1) {
                        shareButton.setText("立即领取");
                        shareButton.setTag(1);
                    } else {
                        shareButton.setBackgroundColor(ContextCompat.getColor(this, R.color.main_green));
                    }
                } else {
                    shareButton.setText("已领完");
                    shareButton.setBackgroundColor(ContextCompat.getColor(this, R.color.main_gray));
                    shareButton.setEnabled(false);
                }
            }

            // 艺术家
            if (jDetail.has("artistInfo")) {
                JsonObject artistInfo = jDetail.getAsJsonObject("artistInfo");
                // The avatar is decoded at 48dp in pixels on both sides, and the default head
                // portrait is shown while it loads or if loading fails.
                if (artistInfo.has("imgPathInfo")) {
                    QMUIRadiusImageView ivArtist = findViewById(R.id.iv_artist);
                    int size = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
                    GlideApp.with(this)
                            .load(artistInfo.get("imgPathInfo").getAsJsonObject().get("mini_url").getAsString())
                            .placeholder(R.mipmap.default_head_portrait)
                            .error(R.mipmap.default_head_portrait)
                            .override(size)
                            .into(ivArtist);

                }
            }

            // 艺术馆
            if (jDetail.has("shopInfo")) {
                JsonObject shopInfo = jDetail.get("shopInfo").getAsJsonObject();
                // Setting shopId here turns later calls, such as the reload after a logged share,
                // into the button-only branch below. When a response has no shopInfo, shopId stays
                // empty and the full branch runs again on reload.
                shopId = shopInfo.get("id").getAsString();

                AppCompatTextView tvShopName = findViewById(R.id.tv_shop_name);
                tvShopName.setText(shopInfo.get("title").getAsString());

                AppCompatTextView tvArtistInfo = findViewById(R.id.tv_artist_info);
                tvArtistInfo.setText(String.format("作品：%s   粉丝：%s",
                        shopInfo.get("art_nums").getAsString(), shopInfo.get("fans_nums").getAsString()));
            }

            // 推荐作品
            if (jDetail.has("shopArtList")) {
                List<ArtModel> artList = GsonUtils.fromJsonElement(jDetail.get("shopArtList"), new TypeToken<ArrayList<ArtModel>>() {
                }.getType());
                // The grid is set up only for a non-empty list, with two columns and a 12dp
                // divider drawable between cells.
                if (!ListUtils.isEmpty(artList)) {
                    RecyclerView rvArt = findViewById(R.id.recycler_art);
                    rvArt.setLayoutManager(new GridLayoutManager(this, 2));
                    rvArt.addItemDecoration(new DividerGridItemDecoration(this,
                            ContextCompat.getDrawable(this, R.drawable.divider_12dp)));
                    RecyclerAdapter<ArtModel> adapter = new RecyclerAdapter<ArtModel>(this, R.layout.item_grid_art, artList) {
                        @Override
                        public void bindItem(RecyclerViewHolder holder, ArtModel itemInfo, int position) {

                            ImageModel imgInfo = itemInfo.imgInfo;
                            if (imgInfo != null) {
                                ImageLoadFactory.loadImage(ActivitiesArtActivity.this, imgInfo.miniUrl, holder.getImageView(R.id.iv_art));
                            }
                            holder.getText(R.id.tv_art_name).setText(itemInfo.title);

                            TextView tvPrice = holder.getText(R.id.tv_art_type_name);
                            // The label under each item depends on its type: 1 is view only, 3 is
                            // negotiable price and 4 is auction. Any other type, such as 2, shows
                            // the price formatted by StringUtils.formatPriceText.
                            switch (itemInfo.type) {
                                case 1:
                                    tvPrice.setText("仅欣赏");
                                    break;
                                case 3:
                                    tvPrice.setText("可议价");
                                    break;
                                case 4:
                                    tvPrice.setText("拍卖品");
                                    break;
                                default:
                                    tvPrice.setText(StringUtils.formatPriceText(itemInfo.price));
                                    break;
                            }
                        }
                    };
                    adapter.setOnItemClickListener((v, pos) -> {
                        ArtModel model = adapter.getItem(pos);
                        // Auction items (type 4) open the auction detail screen, and every other
                        // type opens the regular artwork detail. Both are keyed by the item's id,
                        // passed as art_id.
                        if (model.type == 4) {
                            Bundle bundle = new Bundle(1);
                            bundle.putString("art_id", model.id);
                            openActivity(AuctionDetailActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle(1);
                            bundle.putString("art_id", model.id);
                            openActivity(ArtDetailActivity.class, bundle);
                        }
                    });
                    rvArt.setAdapter(adapter);
                }
            }

            // 分享信息
            if (jDetail.has("share")) {
                // Collects the share title, content, thumbnail (the mini_url of imgInfo) and
                // landing URL, and all four keys have to be present. Only after this does the
                // share click actually share.
                JsonObject shareJson = jDetail.getAsJsonObject("share");
                shareInfo = new ShareInfo();
                shareInfo.title = shareJson.get("title").getAsString();
                shareInfo.content = shareJson.get("content").getAsString();
                shareInfo.imgUrl = shareJson.getAsJsonObject("imgInfo").get("mini_url").getAsString();
                shareInfo.url = shareJson.get("url").getAsString();
            }

        } else {
            // 活动作品
            if (jDetail.has("artInfo")) {
                // This is the reload path after shopId is set. Only stock and is_share are read,
                // and the rest of the page keeps what the first bind put there.
                JsonObject artInfo = jDetail.getAsJsonObject("artInfo");
                if (artInfo.get("stock").getAsInt() > 0) {
                    shareButton.setEnabled(true);
                    if (artInfo.get("is_share").getAsInt() == 1) {
                        shareButton.setText("立即领取");
                        shareButton.setTag(1);
                        // The background is set explicitly because the button still carries what
                        // the first bind gave it, such as the green of share mode; setting only
                        // the text and tag would leave that colour.
                        shareButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_fill_red));
                    } else {
                        shareButton.setBackgroundColor(ContextCompat.getColor(this, R.color.main_green));
                    }
                } else {
                    shareButton.setText("已领完");
                    shareButton.setBackgroundColor(ContextCompat.getColor(this, R.color.main_gray));
                    shareButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Appends one outlined gray chip per entry, showing the entry's name, to whatever the float
     * layout already holds. A null or empty array adds nothing.
     */
    public void bindTags(JsonArray tagList) {
        if (tagList != null && tagList.size() > 0) {
            QMUIFloatLayout flTags = findViewById(R.id.layout_tag);

            int padding = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            int grayColor = ContextCompat.getColor(this, R.color.main_gray);

            int size = tagList.size();
            for (int i = 0; i < size; i++) {
                JsonObject tagInfo = tagList.get(i).getAsJsonObject();
                AppCompatTextView tvTag = new AppCompatTextView(this);
                // Horizontal padding is 8dp and vertical padding is half of that in pixels; for
                // example, 24px and 12px where 8dp is 24px.
                tvTag.setPadding(padding, padding / 2, padding, padding / 2);
                tvTag.setBackgroundResource(R.drawable.bg_stroke_radius_gray);
                tvTag.setTextColor(grayColor);
                tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tvTag.setText(tagInfo.get("name").getAsString());
                flTags.addView(tvTag);
            }
        }
    }

    /**
     * Click handler that the view binding wires to the go-shop text and the share button. Fast
     * repeated clicks are dropped. A user who is not logged in is sent to login, and the clicked
     * action is not performed.
     */
    public void onClickListener(View view) {
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }

        if (!BaseApplication.getCurrentUser().isLogin()) {
            RouterFactory.login();
        } else {
            switch (view.getId()) {
                case R.id.tv_go_shop:
                    if (TextUtils.isEmpty(shopId)) {
                        UIHelper.updateToast("暂无店铺");
                    } else {
                        Bundle bundle = new Bundle(1);
                        bundle.putString("shop_id", shopId);
                        openActivity(ShopActivity.class, bundle);
                    }
                    break;
                case R.id.btn_share:
                    // A null tag means share mode. The share goes to WeChat Moments only; if the
                    // detail had no share object, a toast is shown instead.
                    if (shareButton.getTag() == null) {
                        if (shareInfo == null) {
                            UIHelper.updateToast("该作品不可分享");
                        } else {
                            ShareModel shareModel = new ShareModel()
                                    .setTitle(shareInfo.title)
                                    .setContent(shareInfo.content)
                                    .setThumb(shareInfo.imgUrl)
                                    .setUrl(shareInfo.url);
                            shareModel.setPlatform(new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN_CIRCLE});

                            ShareUtils.share(ActivitiesArtActivity.this, shareModel, new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    // Only a reported result triggers the share log and the reload
                                    // that follows it. Start, error and cancel are ignored, so the
                                    // button stays in share mode.
                                    addShareLog();
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {

                                }
                            });
                        }
                    } else {
                        // Claim mode opens the claim screen with the same art_id this page was
                        // opened with.
                        Bundle bundle = new Bundle(1);
                        bundle.putString("art_id", getIntent().getStringExtra("art_id"));
                        openActivity(ReceiveArtActivity.class, bundle);
                    }
                    break;
            }
        }
    }
}
