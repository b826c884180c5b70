/*
 * Claim screen for a free event artwork. initData starts loadEventArt, which loads the user's
 * addresses and shows the chosen one. In the same chain it then fetches the event artwork and
 * binds it, enabling the receive button once event info is present. onReceive posts an event order
 * with the displayed address and opens PayActivitiesActivity with the returned order id. An
 * address picked on the address screen comes back through onActivityResult and replaces the shown
 * one.
 */
package com.lorratec.huodong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.lorratec.R;
import com.lorratec.api.OrderApi;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.Address;
import com.lorratec.user.widget.ReceiveAddressLayout;
import com.qmuiteam.qmui.layout.QMUIButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.activity.ImageGalleryActivity;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.router.RouterFactory;
import org.brisarex.util.ListUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;

public class ReceiveArtActivity extends BaseActivity {


    public ReceiveAddressLayout mReceiveAddressLayout;
    public QMUIButton btnReceive;

    public OrderApi orderApi;
    /**
     * Null until eventInfo is bound. bindEventInfo enables the receive button in the same step, so
     * an order carries the event id it was loaded with.
     */
    public String eventId;

    @Override
    public int getLayoutId() {
        return R.layout.act_receive_art;
    }


    @Override
    public void initData() {
        this.setTitle("免费书画 限时领取");
        orderApi = MyRetrofit.get().createService(OrderApi.class);

        loadEventArt();
    }

    public final void loadEventArt() {
        // One waiting dialog spans both requests and is dismissed only in the final subscriber.
        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getUserAddressList");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        this.addDisposables(orderApi.getAddresses(params)
                .map(result -> {
                    if (result.isSuccess()) {
                        if (ListUtils.size(result.data) == 0) {
                            return new Address();
                        } else {
                            for (Address model : result.data) {
                                if (model.isDefault == 1) {
                                    return model;
                                }
                            }
                            return result.data.get(0);
                        }
                    } else {
                        return new Address();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::showAddress)
                .flatMap(model -> {
                    // The same params map is reused: action is overwritten and art_id is added, so
                    // the event request keeps the common parameters and uid.
                    params.put("action", "getEventArt");
                    params.put("art_id", getIntent().getStringExtra("art_id"));
                    return orderApi.request(params);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        bindEventInfo(result.data.getAsJsonObject());
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                    L.error(e, e.getMessage());
                }));
    }

    /**
     * A null model, or one without an id (such as the blank Address from the load chain or a
     * picker result without the extra), shows the empty state.
     */
    public final void showAddress(Address model) {
        if (model == null || TextUtils.isEmpty(model.id)) {
            mReceiveAddressLayout.showEmptyState();
        } else {
            mReceiveAddressLayout.setAddress(model);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that has data is handled.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // 57: request code of the address picker
            if (57 == requestCode) {
                showAddress(data.getParcelableExtra("receive_address"));
            }
        }
    }

    /**
     * Binds the artwork image, which opens in the gallery when tapped, and the event tips; an
     * empty tips string keeps the layout's text. The keys read under artInfo and eventInfo have to
     * be present.
     */
    public final void bindEventInfo(JsonObject jDetail) {
        // 活动作品
        if (jDetail.has("artInfo")) {
            JsonObject artInfo = jDetail.getAsJsonObject("artInfo");
            String imgUrl = artInfo.getAsJsonObject("imgPathInfo").get("max_url").getAsString();
            AppCompatImageView ivArt = findViewById(R.id.iv_art);
            ImageLoadFactory.loadImage(this, imgUrl, ivArt);
            ivArt.setOnClickListener(v -> {
                Bundle bundle = new Bundle(1);
                bundle.putString("_images", imgUrl);
                openActivity(ImageGalleryActivity.class, bundle);
            });
        }

        // 活动信息
        if (jDetail.has("eventInfo")) {
            JsonObject eventInfo = jDetail.getAsJsonObject("eventInfo");
            eventId = eventInfo.get("id").getAsString();
            String tips = eventInfo.get("tips").getAsString();
            if (!TextUtils.isEmpty(tips)) {
                AppCompatTextView tvTips = findViewById(R.id.tv_tips);
                tvTips.setText(tips);
            }

            // The button is enabled only here, right after eventId is assigned.
            btnReceive.setEnabled(true);
        }
    }

    /**
     * Wired to the receive button by the view binding. Without an address it prompts and opens the
     * address screen, whose result returns via onActivityResult. Otherwise it posts
     * createEventOrder and, on success, opens payment for the returned order_id.
     */
    public void onReceive() {
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }

        if (mReceiveAddressLayout.getAddress() == null) {
            UIHelper.updateToast("请添加收货地址");
            RouterFactory.navigateToAddress(this, null);
            return;
        }

        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "createEventOrder");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("art_id", getIntent().getStringExtra("art_id"));
        params.put("event_id", eventId);
        params.put("type", 2);

        // The address is read again from the layout, and its name, phone, region ids and street
        // address are copied into the request.
        Address address = mReceiveAddressLayout.getAddress();
        params.put("name", address.name);
        params.put("mobile", address.mobile);
        params.put("province_id", address.provinceId);
        params.put("city_id", address.cityId);
        params.put("district_id", address.districtId);
        params.put("address", address.address);

        this.addDisposables(orderApi.request(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        Bundle bundle = new Bundle(1);
                        // The success response must contain data.order_id; it becomes the order_id
                        // extra that PayActivitiesActivity passes on after payment succeeds.
                        bundle.putString("order_id", result.data.getAsJsonObject().get("order_id").getAsString());
                        openActivity(PayActivitiesActivity.class, bundle);
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                    L.error(e, e.getMessage());
                }));
    }
}
