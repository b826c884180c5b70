/*
 * Shows one artwork's detail screen and lets the user put it in the shopping cart. onInitData
 * posts a getArtDetail request for artId with the current user's uid. The main-thread result feeds
 * renderDetail, which on the first response fills the image, price block, shop card, related works
 * grid and share data, then keeps the JSON in data. Later responses, such as the reload after a
 * login_result event, only refresh the follow and collection state. placeOrder, bound to the order
 * button, sends logged-in users through addToCart, which opens the cart on success and closes this
 * screen.
 */
package com.lorratec.activity;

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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.shop.model.ArtModel;
import com.shop.model.ShareInfo;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.ImageGalleryActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.router.RouterFactory;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.DividerGridItemDecoration;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with ARouter under this path, so other screens can open it by route string.
 */
@Route(path = "/art/detail")
public class ArtDetailActivity extends BaseArtActivity {
    /**
     * Taken from the detail response's type field: renderDetail picks the price layout from it,
     * and placeOrder skips addToCart when it is 3.
     */
    public int artType;
    /**
     * Optional price option; addToCart sends it as price_id only when it is not empty.
     */
    public String priceId;

    @Override
    public int getLayoutId() {
        return R.layout.act_art_detail;
    }

    @Override
    public void onInitData() {
        // The waiting dialog opened here is dismissed in both the success and error callbacks,
        // whatever the server's result.
        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getArtDetail");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("art_id", artId);

        // The subscription is handed to addDisposables, and results are observed on the main
        // thread because both callbacks touch views and dialogs.
        addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultJson -> {
                            dismissProgressDialog();
                            if (resultJson.isSuccess()) {
                                // On success the response's data is read as the JSON object that
                                // renderDetail walks by key.
                                renderDetail((JsonObject) resultJson.data);
                            } else {
                                UIHelper.updateToast(resultJson.message);
                            }
                        }, throwable -> {
                            dismissProgressDialog();
                            UIHelper.updateToast(NetworkFactory.getErrorMessage(throwable));
                            L.error(throwable, throwable.getMessage());
                        }
                ));
    }

    public final void renderDetail(JsonObject json) {
        // Only the first response builds the whole screen. Branching on data keeps a repeated call
        // from adding the labels, grid divider and adapter a second time; the else branch just
        // refreshes the follow and collection flags.
        if (data == null) {
            if (json.has("artInfo")) {
                JsonObject artObject = json.getAsJsonObject("artInfo");
                // The large image URL is captured as a final local so the click listener can pass
                // it, as the single _images entry, to ImageGalleryActivity.
                final String imgUrl = artObject.getAsJsonObject("imgPathInfo").get("max_url").getAsString();
                AppCompatImageView ivArt = findViewById(R.id.iv_art);
                ImageLoadFactory.loadImage(this, imgUrl, ivArt);
                ivArt.setOnClickListener(v -> {
                    Bundle data = new Bundle(1);
                    data.putString("_images", imgUrl);
                    openActivity(ImageGalleryActivity.class, data);
                });

                AppCompatTextView tvArtName = findViewById(R.id.tv_art_name);
                // The name line puts the artist name before the title in book-title marks; for
                // example, artist A and title B give A《B》.
                tvArtName.setText(String.format("%s《%s》",
                        artObject.get("artist_name").getAsString(), artObject.get("title").getAsString()));

                AppCompatTextView tvPriceTips = findViewById(R.id.tv_art_price_tips);
                AppCompatTextView tvPrice = findViewById(R.id.tv_art_price);

                float price = artObject.get("price").getAsFloat();
                artType = artObject.get("type").getAsInt();
                // Status 15 is checked before the type switch. The tips line and the button both
                // show the sold text, and the price stays visible only when it is above zero: 0
                // hides it, 800 shows the formatted price.
                if (artObject.get("status").getAsInt() == 15) {
                    tvPriceTips.setText("已出售");
                    if (price > 0) {
                        tvPrice.setText(StringUtils.formatPrice(price));
                    } else {
                        tvPrice.setVisibility(View.GONE);
                    }
                    btnPlaceOrder.setText("已出售");
                } else {
                    // Type 1 is display-only with no price. Type 3 is negotiable, with an optional
                    // reference price and a green bargaining button. Every other type shows the
                    // formatted price in the tips line with a red add-to-cart button. Type 3 and
                    // the default branch also add the two labels and enable the button.
                    switch (artType) {
                        case 1:
                            tvPriceTips.setText("仅供欣赏");
                            tvPrice.setVisibility(View.GONE);
                            btnPlaceOrder.setText("仅供欣赏");
                            break;
                        case 3:
                            tvPriceTips.setText("可议价");
                            float guidePrice = artObject.get("guide_price").getAsFloat();
                            // A guide price of zero or less hides the price line. For example, 0
                            // hides it, while 1200 shows a reference-price line built from
                            // StringUtils.formatPrice.
                            if (guidePrice > 0) {
                                tvPrice.setText(String.format("参考价: %s", StringUtils.formatPrice(guidePrice)));
                            } else {
                                tvPrice.setVisibility(View.GONE);
                            }
                            addLabels();
                            btnPlaceOrder.setText("去议价");
                            btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_green));
                            btnPlaceOrder.setEnabled(true);
                            break;
                        default:
                            tvPriceTips.setText(StringUtils.formatPrice(price));
                            tvPrice.setVisibility(View.GONE);
                            addLabels();
                            btnPlaceOrder.setText("加入购物车");
                            btnPlaceOrder.setBackgroundColor(ContextCompat.getColor(this, R.color.main_red));
                            btnPlaceOrder.setEnabled(true);
                            break;

                    }

                }

                ((AppCompatTextView) findViewById(R.id.tv_art_detail)).setText(String.format(
                        "尺寸：%s\n材质：%s       年代：%s",
                        artObject.get("standard").getAsString(),
                        artObject.get("material").getAsString(),
                        artObject.get("produce_time").getAsString()));

                ((AppCompatTextView) findViewById(R.id.tv_love_num)).setText(artObject.get("love_num").getAsString());

                if (json.has("tagList")) {
                    renderTags(json.getAsJsonArray("tagList"));
                }

                // The artwork and artist introductions are written only when non-empty, so an
                // empty string leaves each view's existing text in place.
                final String artInfo = artObject.get("introduce").getAsString();
                if (!TextUtils.isEmpty(artInfo)) {
                    ((AppCompatTextView) findViewById(R.id.tv_art_info)).setText(artInfo);
                }

                final String artistIntro = artObject.get("artist_introduce").getAsString();
                if (!TextUtils.isEmpty(artistIntro)) {
                    ((AppCompatTextView) findViewById(R.id.tv_author_info)).setText(artistIntro);
                }
            }

            // The artist avatar comes from the mini URL, loaded at the 48dp pixel size, with the
            // default head portrait as placeholder and error image.
            if (json.has("artistInfo")) {
                JsonObject artistObj = json.getAsJsonObject("artistInfo");
                if (artistObj.has("imgPathInfo")) {
                    QMUIRadiusImageView ivArtist = findViewById(R.id.iv_artist);
                    final int size = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
                    GlideApp.with(this)
                            .load(artistObj.get("imgPathInfo").getAsJsonObject().get("mini_url").getAsString())
                            .placeholder(R.mipmap.default_head_portrait)
                            .error(R.mipmap.default_head_portrait)
                            .override(size)
                            .into(ivArtist);
                }
            }

            if (json.has("shopInfo")) {
                JsonObject shopObject = json.get("shopInfo").getAsJsonObject();
                // shopId is stored for addToCart, which sends it as shop_id.
                shopId = shopObject.get("id").getAsString();
                ((AppCompatTextView) findViewById(R.id.tv_shop_name)).setText(shopObject.get("title").getAsString());

                ((AppCompatTextView) findViewById(R.id.tv_artist_info)).setText(String.format("作品：%s   粉丝：%s",
                        shopObject.get("art_nums").getAsString(), shopObject.get("fans_nums").getAsString()));

                // A has_fans value above zero marks the follow view as selected. When the key is
                // missing, hasFans keeps its previous value.
                if (shopObject.has("has_fans")) {
                    hasFans = shopObject.get("has_fans").getAsInt();
                    if (hasFans > 0) {
                        tvFocus.setSelected(true);
                    }
                }
            }

            if (json.has("shopArtList")) {
                // The TypeToken keeps the generic list type, so Gson can build ArtModel items from
                // the shopArtList array.
                List<ArtModel> artModels = GsonUtils.<ArrayList<ArtModel>>fromJsonElement(json.get("shopArtList"),
                        new TypeToken<ArrayList<ArtModel>>() {
                        }.getType());
                // The grid of other works from the same shop is set up only when the list has
                // items, two per row with a 12dp divider drawable between cells.
                if (!ListUtils.isEmpty(artModels)) {
                    RecyclerView recyclerView = findViewById(R.id.recycler_art);
                    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                    recyclerView.addItemDecoration(new DividerGridItemDecoration(this,
                            ContextCompat.getDrawable(this, R.drawable.divider_12dp)));
                    RecyclerAdapter<ArtModel> adapter = new RecyclerAdapter<ArtModel>(this,
                            R.layout.item_grid_art, artModels) {
                        @Override
                        public void bindItem(RecyclerViewHolder holder, ArtModel model, int index) {
                            final ImageModel imageModel = model.imgInfo;
                            // The thumbnail is loaded only when imgInfo is present; the name is
                            // set either way.
                            if (imageModel != null) {
                                ImageLoadFactory.loadImage(ArtDetailActivity.this,
                                        imageModel.miniUrl, holder.getImageView(R.id.iv_art));
                            }
                            holder.getText(R.id.tv_art_name).setText(model.title);
                            TextView tvType = holder.getText(R.id.tv_art_type_name);
                            // Grid cells label type 4 as an auction item, 3 as negotiable and 1 as
                            // view-only; any other type shows its price text.
                            switch (model.type) {
                                case 4:
                                    tvType.setText("拍卖品");
                                    break;
                                case 3:
                                    tvType.setText("可议价");
                                    break;
                                case 1:
                                    tvType.setText("仅欣赏");
                                    break;
                                default:
                                    tvType.setText(StringUtils.formatPriceText(model.price));
                                    break;

                            }

                        }
                    };
                    adapter.setOnItemClickListener((view, position) -> {
                        ArtModel model = adapter.getItem(position);
                        // Auction items (type 4) open AuctionDetailActivity and all others open a
                        // new instance of this screen; both receive the item id under art_id.
                        if (model.type == 4) {
                            Bundle data = new Bundle(1);
                            data.putString("art_id", model.id);
                            openActivity(AuctionDetailActivity.class, data);
                        } else {
                            Bundle data = new Bundle(1);
                            data.putString("art_id", model.id);
                            openActivity(ArtDetailActivity.class, data);
                        }
                    });

                    recyclerView.setAdapter(adapter);
                }
            }

            // A collection_id above zero marks the collection view as selected.
            if (json.has("collection_id")) {
                collectionId = json.get("collection_id").getAsInt();
                if (collectionId > 0) {
                    tvCollection.setSelected(true);
                }
            }

            // Share data is copied field by field, with the thumbnail taken from the mini URL
            // inside imgInfo.
            if (json.has("share")) {
                JsonObject shareObject = json.getAsJsonObject("share");
                shareInfo = new ShareInfo();
                shareInfo.title = shareObject.get("title").getAsString();
                shareInfo.content = shareObject.get("content").getAsString();
                shareInfo.imgUrl = shareObject.getAsJsonObject("imgInfo").get("mini_url").getAsString();
                shareInfo.url = shareObject.get("url").getAsString();
            }
        } else {
            // Repeat responses, such as the reload started by the login_result event, update only
            // the follow and collection state.
            if (json.has("shopInfo")) {
                JsonObject shopObject = json.get("shopInfo").getAsJsonObject();
                if (shopObject.has("has_fans")) {
                    hasFans = shopObject.get("has_fans").getAsInt();
                    if (hasFans > 0) {
                        tvFocus.setSelected(true);
                    }
                }
            }

            if (json.has("collection_id")) {
                collectionId = json.get("collection_id").getAsInt();
                if (collectionId > 0) {
                    tvCollection.setSelected(true);
                }
            }
        }

        // Storing the response here is what sends later renderDetail calls into the refresh-only
        // branch.
        this.data = json;
    }

    /**
     * 设置标签
     */
    public final void addLabels() {
        // Adds two labels to the float layout in white 13sp text, one red reading returns accepted
        // and one green reading free shipping, and makes the layout visible. Each call appends two
        // new views.
        int color = ContextCompat.getColor(this, R.color.main_white);
        QMUIFloatLayout floatLayout = findViewById(R.id.layout_label);
        floatLayout.setVisibility(View.VISIBLE);

        AppCompatTextView tvLabel1 = new AppCompatTextView(this);
        tvLabel1.setBackgroundResource(R.drawable.bg_solid_red);
        tvLabel1.setTextColor(color);
        tvLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvLabel1.setText("包退");
        floatLayout.addView(tvLabel1);

        AppCompatTextView tvLabel2 = new AppCompatTextView(this);
        tvLabel2.setBackgroundResource(R.drawable.bg_solid_green);
        tvLabel2.setTextColor(color);
        tvLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvLabel2.setText("包邮");
        floatLayout.addView(tvLabel2);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, releases the share API resources tied to this activity.
        UMShareAPI.get(this).release();
    }

    /**
     * EventBus delivers plain string events here. login_result reloads the detail, which then runs
     * the refresh-only branch of renderDetail. pay_success closes the screen. Other strings are
     * ignored.
     */
    @Subscribe
    public void onEvent(String event) {
        if (TextUtils.equals(event, "login_result")) {
            onInitData();
        } else if (TextUtils.equals(event, "pay_success")) {
            finish();
        }
    }

    /**
     * 提交购买
     */
    public void placeOrder() {
        // Guests are routed to login and the order stops here; the later login_result event
        // reloads this screen.
        if (!BaseApplication.getCurrentUser().isLogin()) {
            RouterFactory.login();
            return;
        }

        // Negotiable works (artType 3) do nothing in this method; every other type goes to the
        // cart.
        if (artType != 3) {
            addToCart();
        }
    }

    /**
     * 加入购物车，成功后打开购物车
     */
    public final void addToCart() {
        // The button is disabled for the whole request to block repeated taps. Both failure paths
        // enable it again, while success finishes the screen.
        btnPlaceOrder.setEnabled(false);
        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "addCart");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("shop_id", shopId);
        params.put("goods_id", artId);
        if (!TextUtils.isEmpty(priceId)) {
            params.put("price_id", priceId);
        }
        // One unit is requested, with num and type both sent as the string 1.
        params.put("num", "1");
        params.put("type", "1");
        addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    dismissProgressDialog();
                    // 2007: 商品已在购物车中
                    if (json.isSuccess() || json.code == 2007) {
                        final Bundle data = new Bundle(1);
                        data.putString("art_id", artId);
                        openActivity(ShopCartActivity.class, data);
                        finish();
                    } else {
                        btnPlaceOrder.setEnabled(true);
                        UIHelper.showToast(json.message);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    // Network errors show a fixed retry message rather than the server's message.
                    UIHelper.showToast("添加购物车失败，请重试");
                    btnPlaceOrder.setEnabled(true);
                }));
    }

}
