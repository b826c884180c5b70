/*
 * initData reads art_id, adds the share button, creates postApi and registers with EventBus before
 * handing over to onInitData. The follow and collect toggles post through postApi, disable their
 * view while the request runs, and on success flip the stored state and the view's selected state.
 * The EventBus registration lasts until onDestroy.
 */
package com.lorratec.activity;

import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.api.PostApi;
import com.shop.model.ShareInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;

/**
 * Base of the artwork and auction pages: reads art_id, loads the detail through onInitData, and
 * keeps what both pages share: tags, following the shop, collecting the work, sharing it, and the
 * login and payment events the pages subscribe to.
 */
public abstract class BaseArtActivity extends BaseActivity {
    /**
     * From the art_id extra; it is null if the intent has none.
     */
    public String artId;
    /**
     * Sent as shop_id by toggleFocus.
     */
    public String shopId;
    /** has_fans of the shop; above zero means followed. */
    public int hasFans;
    /** collection_id of this work for the user; above zero means collected. */
    public int collectionId;
    /** The detail response, null until the first one has been rendered. */
    public JsonObject data;
    public ShareInfo shareInfo;
    public PostApi postApi;

    /**
     * BaseArtActivity_ViewBinding fills this field and the two toggles.
     */
    public AppCompatButton btnPlaceOrder;
    public AppCompatTextView tvFocus;
    public AppCompatTextView tvCollection;

    public abstract void onInitData();

    @Override
    public void initData() {
        artId = getIntent().getStringExtra("art_id");
        // Sharing does nothing until the detail has filled shareInfo.
        mTopBar.addRightImageButton(R.mipmap.ic_share_white, 1001).setOnClickListener(v -> share());
        // postApi exists before onInitData runs, so the subclass can post with it.
        postApi = MyRetrofit.get().createService(PostApi.class);
        // Paired with the unregister in onDestroy; EventBus requires at least one @Subscribe
        // method in the registered class or its superclasses.
        EventBus.getDefault().register(this);
        onInitData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Appends one chip per tag name.
     */
    public void renderTags(JsonArray tagList) {
        // A null or empty list adds nothing.
        if (tagList != null && tagList.size() > 0) {
            QMUIFloatLayout flTags = findViewById(R.id.layout_tag);
            // Chips get this padding on the left and right and half of it above and below.
            int padding = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            int grayColor = ContextCompat.getColor(this, R.color.main_gray);
            for (int i = 0; i < tagList.size(); i++) {
                AppCompatTextView tvTag = new AppCompatTextView(this);
                tvTag.setPadding(padding, padding / 2, padding, padding / 2);
                tvTag.setBackgroundResource(R.drawable.bg_stroke_radius_gray);
                tvTag.setTextColor(grayColor);
                tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // Each element must be an object with a string name; anything else throws.
                tvTag.setText(tagList.get(i).getAsJsonObject().get("name").getAsString());
                flTags.addView(tvTag);
            }
        }
    }

    public void share() {
        if (shareInfo != null) {
            ShareUtils.share(this, new ShareModel()
                    .setTitle(shareInfo.title)
                    .setContent(shareInfo.content)
                    .setThumb(shareInfo.imgUrl)
                    .setUrl(shareInfo.url));
        }
    }

    /**
     * 关注或取关店铺
     */
    public void toggleFocus() {
        // When checkLogin returns false, nothing is sent.
        if (!BaseApplication.checkLogin()) return;
        // Disabled while the request runs so a second tap cannot send the same action again; both
        // handlers enable it again.
        tvFocus.setEnabled(false);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        // The action follows the current state: a followed shop sends deleteFans, otherwise
        // setFans.
        params.put("action", hasFans > 0 ? "deleteFans" : "setFans");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("shop_id", shopId);
        addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The server's message is shown whether or not the request succeeded.
                    UIHelper.updateToast(result.message);
                    if (result.isSuccess()) {
                        // Flips only on success: any positive value becomes 0 and 0 becomes 1, so
                        // 3 becomes 0 after an unfollow.
                        hasFans = hasFans > 0 ? 0 : 1;
                        tvFocus.setSelected(hasFans > 0);
                    }
                    tvFocus.setEnabled(true);
                }, throwable -> {
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(throwable));
                    tvFocus.setEnabled(true);
                    L.error(throwable, throwable.getMessage());
                }));
    }

    /**
     * 收藏或取消收藏
     */
    public void toggleCollection() {
        if (!BaseApplication.checkLogin()) return;
        tvCollection.setEnabled(false);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        // Removing needs the collection's own id, while adding needs the work's id.
        if (collectionId > 0) {
            params.put("action", "deleteCollection");
            params.put("collection_id", collectionId);
        } else {
            params.put("action", "addCollection");
            params.put("art_id", artId);
        }
        addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    UIHelper.updateToast(result.message);
                    if (result.isSuccess()) {
                        // Adding returns the new collection_id in data, stored so the next tap can
                        // delete it: 0, then an add returns 57 and it becomes 57, then a delete
                        // sends 57 and it goes back to 0.
                        collectionId = collectionId > 0 ? 0
                                : result.data.getAsJsonObject().get("collection_id").getAsInt();
                        tvCollection.setSelected(collectionId > 0);
                    }
                    tvCollection.setEnabled(true);
                }, throwable -> {
                    // A network error leaves the state as it was and only enables the view again.
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(throwable));
                    tvCollection.setEnabled(true);
                    L.error(throwable, throwable.getMessage());
                }));
    }
}
