/*
 * Builds an order confirmation screen from the cart ids passed in the "ids" intent extra.
 * `initData` starts two independent requests: `loadConfirmOrder` fills the item list and total,
 * and `loadAddress` picks a receive address. `createOrder` sends the ids and the chosen address
 * id, then opens payment with the returned order id. The shared `address` field links these steps:
 * it is set by `showAddress`, either from the server list or from the address screen's result in
 * `onActivityResult`, and `createOrder` refuses to run while it is null.
 */
package com.lorratec.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorratec.R;
import com.lorratec.api.OrderApi;
import com.lorratec.model.ShopCart;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.Address;
import com.qmuiteam.qmui.layout.QMUIButton;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.router.RouterFactory;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;

/**
 * 确认订单: the cart items handed over in "ids" (all of one shop) with their total, the receive
 * address (the default one, or one chosen through /address/list), and the order made of them, which
 * goes on to payment.
 */
public class ConfirmOrderActivity extends BaseActivity {

    public AppCompatTextView tvReceiverName;
    public AppCompatTextView tvReceiverMobile;
    public AppCompatTextView tvReceiverAddress;
    public AppCompatTextView tvOrderPrice;
    public QMUIButton btnSubmitOrder;

    /**
     * Filled once, by `loadConfirmOrder`. Each row shows one cart entry's small image, goods name
     * and formatted price.
     */
    public RecyclerAdapter<ShopCart.Cart> adapter;
    public OrderApi orderApi;
    /**
     * The chosen receive address; null while the user has none.
     */
    public Address address;

    @Override
    public int getLayoutId() {
        return R.layout.act_confirm_order;
    }

    /**
     * `findViewById` results are stored before the loads start, because both load callbacks write
     * to these views.
     */
    @Override
    public void initData() {
        setTitle("确认订单");
        tvReceiverName = findViewById(R.id.tv_receiver_name);
        tvReceiverMobile = findViewById(R.id.tv_receiver_mobile);
        tvReceiverAddress = findViewById(R.id.tv_receiver_address);
        tvOrderPrice = findViewById(R.id.tv_order_price);
        btnSubmitOrder = findViewById(R.id.btn_submit_order);

        RecyclerView recyclerView = findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapter<ShopCart.Cart>(this, R.layout.item_order_detail) {
            @Override
            public void bindItem(RecyclerViewHolder holder, ShopCart.Cart item, int position) {
                // Entries without image info keep the layout's default image instead of loading
                // one.
                if (item.imgInfo != null) {
                    ImageLoadFactory.loadImage(ConfirmOrderActivity.this, item.imgInfo.miniUrl, holder.getImageView(R.id.iv_art));
                }
                holder.getText(R.id.tv_order_title).setText(item.goodsName);
                holder.getText(R.id.tv_order_price).setText(StringUtils.formatPrice(item.goodsPrice));
            }
        };
        recyclerView.setAdapter(adapter);

        // With no address yet this opens the form for a new one, else the list to choose from.
        findViewById(R.id.layout_chose_address).setOnClickListener(v ->
                RouterFactory.navigateToAddress(this, address == null ? null : address.id));
        // Taps call `createOrder`, which checks that an address exists before it sends anything.
        btnSubmitOrder.setOnClickListener(v -> createOrder());

        // The service must exist before the two loads below, since both call it. The two requests
        // run at the same time, and either may finish first.
        orderApi = MyRetrofit.get().createService(OrderApi.class);
        loadConfirmOrder();
        loadAddress();
    }

    /**
     * Asks the server for the items and total price of the carts in "ids". Submitting is enabled
     * only when this succeeds with data, so an order can't be placed for carts that were never
     * shown.
     */
    public final void loadConfirmOrder() {
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getConfirmOrder");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("ids", getIntent().getStringExtra("ids"));
        // Only this request shows the waiting dialog; the address request runs without one.
        showWaitingDialog();
        addDisposables(orderApi.getConfirmOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    // A successful answer with no data is handled like a failure, so the server's
                    // message is shown.
                    if (result.isSuccess() && result.data != null) {
                        adapter.addAll(result.data.cartList);
                        tvOrderPrice.setText(StringUtils.formatPrice(result.data.price));
                        btnSubmitOrder.setEnabled(true);
                    } else {
                        UIHelper.showToast(result.message);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Shows the default address, else the first one.
     */
    public final void loadAddress() {
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "getUserAddressList");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        addDisposables(orderApi.getAddresses(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess() && !ListUtils.isEmpty(result.data)) {
                        // The first address is the fallback, and the first entry with `isDefault
                        // == 1` wins. For example, with [A(0), B(1), C(1)] the screen shows B;
                        // with [A(0), B(0)] it shows A. An empty list or a failed request leaves
                        // the current `address` unchanged.
                        Address chosen = result.data.get(0);
                        for (Address model : result.data) {
                            if (model.isDefault == 1) {
                                chosen = model;
                                break;
                            }
                        }
                        showAddress(chosen);
                    }
                }, e -> L.e(e, e.getMessage())));
    }

    /**
     * Stores the address that `createOrder` will send and shows it. The full address is province,
     * city, district and street joined with no separators.
     */
    public final void showAddress(Address address) {
        this.address = address;
        tvReceiverName.setText(address.name);
        tvReceiverMobile.setText(address.mobile);
        tvReceiverAddress.setText(String.format("%s%s%s%s", address.provinceName, address.cityName,
                address.districtName, address.address));
    }

    /**
     * Sends "createOrder" with the carts and the address id. With no address yet, it opens the
     * new-address form instead and sends nothing.
     */
    public final void createOrder() {
        if (address == null) {
            UIHelper.showToast("请填写收货地址");
            RouterFactory.navigateToAddress(this, null);
            return;
        }
        // Disabled for the whole request, so a second tap can't send a second order. Both failure
        // paths turn it back on.
        btnSubmitOrder.setEnabled(false);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "createOrder");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("ids", getIntent().getStringExtra("ids"));
        params.put("address_id", address.id);
        showWaitingDialog();
        addDisposables(orderApi.request(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        // Reads "order_id" from the answer's data object. The screen finishes
                        // after opening payment, so going back does not return to an order that
                        // was already placed.
                        RouterFactory.navigateToPayment(result.data.getAsJsonObject().get("order_id").getAsString());
                        finish();
                    } else {
                        UIHelper.showToast(result.message);
                        btnSubmitOrder.setEnabled(true);
                    }
                }, e -> {
                    dismissProgressDialog();
                    UIHelper.showToast(NetworkFactory.getErrorMessage(e));
                    btnSubmitOrder.setEnabled(true);
                    L.e(e, e.getMessage());
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 57: the address list or form; a new address comes back without data, so the list is read again
        if (57 == requestCode && Activity.RESULT_OK == resultCode) {
            // `data` may be null, and the "receive_address" extra may be missing. Either case
            // falls back to reloading the list, which then picks the default or first address
            // again.
            Address chosen = data == null ? null : data.getParcelableExtra("receive_address");
            if (chosen != null) {
                showAddress(chosen);
            } else {
                loadAddress();
            }
        }
    }
}
