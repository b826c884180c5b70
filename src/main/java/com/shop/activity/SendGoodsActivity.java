/*
 * Records the courier and tracking number for an order. initData fills the receiver details from
 * the launching intent and, for an edit, the earlier courier as well. Tapping the courier row
 * opens ExpressListActivity, and onActivityResult stores the picked company in selectedExpress.
 * confirmSend checks that both values are set, posts them with the order id, and on success posts
 * an EventBus string and closes.
 */
package com.shop.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.lorratec.user.api.ApiFactory;
import com.shop.R;
import com.shop.api.PostApi;
import com.shop.model.CommonModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;

public class SendGoodsActivity extends BaseActivity {
    /**
     * Null until a courier is picked or prefilled; confirmSend refuses to send while it is null.
     */
    public CommonModel selectedExpress;
    /**
     * These two views are assigned by SendGoodsActivity_ViewBinding.
     */
    public AppCompatTextView tvExpress;
    public AppCompatEditText etExpressNo;

    @Override
    public int getLayoutId() {
        return R.layout.act_send_goods;
    }

    /**
     * Request code 1 is the value onActivityResult checks to recognize this result.
     */
    public void choseExpress() {
        openActivityForResult(ExpressListActivity.class, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves any earlier selection unchanged.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == 1) {
                selectedExpress = data.getParcelableExtra("express");
                tvExpress.setText(selectedExpress.name);
            }
        }
    }

    public void confirmSend() {
        if (null == selectedExpress) {
            UIHelper.showToast("请选择快递公司");
            return;
        }
        // Only emptiness is checked; the tracking number is sent as typed.
        if (etExpressNo.length() == 0) {
            UIHelper.showToast("请填写快递单号");
            return;
        }

        showWaitingDialog();
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "addOrderExpress");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("order_id", getIntent().getStringExtra("order_id"));
        params.put("express_id", selectedExpress.id);
        params.put("express_code", ViewUtils.getText(etExpressNo));
        addDisposables(MyRetrofit.get().createService(PostApi.class).postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The dialog is dismissed in both outcomes; on failure the screen stays open
                    // so the user can try again.
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        UIHelper.showToast("保存成功");
                        // Subscribers on the default EventBus receive this plain string as the
                        // notice that the save succeeded.
                        EventBus.getDefault().post("save_express_success");
                        finish();
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(throwable));
                    L.error(throwable, throwable.getMessage());
                }));
    }

    /**
     * Uses append on the receiver views, so any text the layout already holds stays in front of
     * each intent value.
     */
    @Override
    public void initData() {
        ((AppCompatTextView) findViewById(R.id.tv_receiver_name)).append(getIntent().getStringExtra("name"));
        ((AppCompatTextView) findViewById(R.id.tv_receiver_mobile)).append(getIntent().getStringExtra("mobile"));
        ((AppCompatTextView) findViewById(R.id.tv_receiver_address)).append(getIntent().getStringExtra("address"));

        // An express_id extra means an existing shipment is being edited. A CommonModel is built
        // from the extras so confirmSend sees a selection, and the cursor goes to the end of the
        // prefilled number.
        if (getIntent().hasExtra("express_id")) {
            selectedExpress = new CommonModel();
            selectedExpress.id = getIntent().getStringExtra("express_id");
            selectedExpress.name = getIntent().getStringExtra("express_name");
            tvExpress.setText(selectedExpress.name);
            etExpressNo.setText(getIntent().getStringExtra("express_code"));
            etExpressNo.setSelection(etExpressNo.length());
        }
    }
}
