/*
 * Shows one order's details in a single recycler built from stacked delegate adapters, and drives
 * the order's actions from its status. Each resume starts a three-second poll whose ticks call
 * fetchDetail with the shared params map. The response passes through successConsumer to
 * bindOrder, which builds the header, goods list and footer on the first successful response only,
 * and afterwards updates the state views only when the status value changes. Any status other than
 * 1 stops polling and sets params to null, so later resumes do not poll again. Cancel, confirm,
 * remind, address and invoice requests each build their own params map and update the views in
 * place on success.
 */
package com.lorratec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.MarginLayoutHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.api.OrderApi;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.Address;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;
import com.shop.model.ArtModel;
import com.shop.widget.SectionHeaderView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.activity.InputActivity;
import org.brisarex.adapter.RecyclerDelegateAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.adapter.SimpleViewAdapter;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.model.Result;
import org.brisarex.router.RouterFactory;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.SysIntentUtil;
import org.brisarex.util.TimeUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * 订单详情
 */
@Route(path = "/order/detail")
public class OrderDetailActivity extends BaseActivity {

    /**
     * Set, together with the footer container and the three buttons below, by
     * OrderDetailActivity_ViewBinding, and set back to null by its unbind.
     */
    public SuperRecyclerView mSuperRecyclerView;
    public View layout_order_footer;
    public QMUIRoundButton btnLeft;
    public QMUIRoundButton btnRight;
    public QMUIRoundButton btnRemind;

    public DelegateAdapter delegateAdapter;

    /**
     * Assigned only when bindOrder inflates the header, so these stay null until the first
     * successful detail response.
     */
    public AppCompatTextView stateView;
    public AppCompatTextView tipsView;

    /**
     * Taken from the footer on first bind; onActivityResult later overwrites their text after the
     * server accepts a new address or invoice title.
     */
    public AppCompatTextView receiverNameView;
    public AppCompatTextView receiverMobileView;
    public AppCompatTextView receiverAddressView;
    public AppCompatTextView invoiceView;

    /**
     * Last status applied to the state views. It starts at 0, so the first response with a nonzero
     * status always differs from it and runs the status branch in bindOrder.
     */
    public int orderStatus;
    // reloads the order detail every 3 seconds while the order is unpaid
    public CountDownTimer pollTimer;
    // counts down the remaining payment time
    public CountDownTimer payTimer;
    /**
     * Parameters shared by every detail poll. stopPolling clears this map and sets it to null, and
     * onResume reads null as "do not poll any more".
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();

    // retrofit
    public OrderApi orderApi;

    /**
     * Holds the most recent detail request. Each one is also added to the base activity's
     * disposables, so onDestroy drops the earlier ones still in flight too.
     */
    public Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.act_order_detail;
    }

    @Override
    public void initData() {

        // VirtualLayoutManager lets the header, goods list and footer live in one list as separate
        // sub-adapters of delegateAdapter.
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        mSuperRecyclerView.setLayoutManager(virtualLayoutManager);
        mSuperRecyclerView.setLoadMoreEnabled(false);

        delegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mSuperRecyclerView.setAdapter(delegateAdapter);
        // Reloading from the error view reuses the same shared params as the poll.
        mSuperRecyclerView.setOnReloadListener(this::fetchDetail);

        params.put("action", "getUserOrderDetail");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        // The same order_id extra is read again by every action request below.
        params.put("order_id", getIntent().getStringExtra("order_id"));

        orderApi = MyRetrofit.get().createService(OrderApi.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (params != null) {
            // Also provides the first load, because the poll timer ticks once as soon as it
            // starts.
            startPolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pollTimer != null) {
            // Cancelled but not set to null, so the next onResume restarts the same timer and
            // params stay intact.
            pollTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (payTimer != null) {
            payTimer.cancel();
            payTimer = null;
        }
        // The latest detail request is disposed here; the base activity disposes the rest.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }

    /**
     * 订单详情
     */
    public final Consumer<Result<JsonElement>> successConsumer = result -> {
        if (result.isSuccess()) {
            bindOrder(result.data.getAsJsonObject());
        } else {
            // An empty adapter means nothing has been bound yet. A failed poll after a successful
            // one keeps the old content on screen instead of showing the error page.
            if (delegateAdapter.getItemCount() == 0) {
                mSuperRecyclerView.showError();
            }
        }
    };

    public final Consumer<? super Throwable> errorConsumer = e -> {
        if (delegateAdapter.getItemCount() == 0) {
            mSuperRecyclerView.showError();
        }
        L.e(e, e.getMessage());
    };

    /**
     * Reads orderInfo from the response. It builds all views once and then applies
     * status-dependent text, buttons and countdown whenever the status differs from the stored
     * one.
     */
    public final void bindOrder(JsonObject result) {
        JsonObject order = result.getAsJsonObject("orderInfo");
        // This local shadows the field; the two are compared further down to detect a status
        // change.
        int orderStatus = order.get("status").getAsInt();
        if (orderStatus != 1) {
            // Only status 1 keeps polling; every other status stops the timer and releases params
            // on the first response that carries it.
            stopPolling();
        }

        // The views are built only on the first successful response. Later polls reuse the
        // captured view fields and do not re-read name, address, goods or invoice from the
        // response.
        if (delegateAdapter.getItemCount() == 0) {

            LayoutInflater inflater = LayoutInflater.from(this);
            // 头部
            View headerView = inflater.inflate(R.layout.view_order_header, null);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            stateView = headerView.findViewById(R.id.tv_order_state);
            tipsView = headerView.findViewById(R.id.tv_order_tips);
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(headerView));

            // 商品列表
            if (order.has("goodsList")) {
                List<ArtModel> artModelList = GsonUtils.fromJsonElement(order.get("goodsList"), new TypeToken<ArrayList<ArtModel>>() {
                }.getType());

                // A missing or empty goodsList adds neither the shop header nor the item section.
                if (!ListUtils.isEmpty(artModelList)) {
                    SectionHeaderView shopHeader = new SectionHeaderView(this);
                    shopHeader.setBackgroundResource(R.drawable.bg_top_bottom_line);
                    // The count is formatted into the header text, for example goods_num 3 gives
                    // 共3件商品.
                    shopHeader.bindContent(order.get("shop_title").getAsString(),
                            String.format("共%s件商品", order.get("goods_num").getAsInt()), false);
                    delegateAdapter.addAdapter(new SimpleViewAdapter(shopHeader, 111));

                    MarginLayoutHelper artListHelper = new LinearLayoutHelper(1);
                    artListHelper.setMarginTop(QMUIDisplayHelper.dpToPx(12));
                    int itemImageWidth = QMUIDisplayHelper.dpToPx(120);
                    int itemImageHeight = QMUIDisplayHelper.dpToPx(80);
                    RecyclerDelegateAdapter artListDelegate = new RecyclerDelegateAdapter<ArtModel>(this, artListHelper, R.layout.item_order_detail, artModelList) {
                        @Override
                        public void bindItem(RecyclerViewHolder holder, ArtModel item, int position) {
                            // Items without imgInfo skip the image load. Present ones load miniUrl
                            // resized to 120×80 dp and centre-cropped, with the same drawable
                            // shown while loading and on error.
                            if (item.imgInfo != null) {
                                GlideApp.with(OrderDetailActivity.this).load(item.imgInfo.miniUrl).
                                        placeholder(R.drawable.default_image_loading_bg).
                                        error(R.drawable.default_image_loading_bg).
                                        override(itemImageWidth, itemImageHeight).
                                        centerCrop().
                                        into(holder.getImageView(R.id.iv_art));
                            }
                            holder.getText(R.id.tv_order_title).setText(item.title);
                            holder.getText(R.id.tv_order_price).setText(StringUtils.formatPriceText(item.price));
                        }
                    };
                    delegateAdapter.addAdapter(artListDelegate);
                }
            }

            // 底部
            View footerView = inflater.inflate(R.layout.view_order_others, null);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            receiverNameView = footerView.findViewById(R.id.tv_receiver_name);
            receiverNameView.setText(order.get("name").getAsString());
            receiverMobileView = footerView.findViewById(R.id.tv_receiver_mobile);
            receiverMobileView.setText(order.get("mobile").getAsString());
            receiverAddressView = footerView.findViewById(R.id.tv_receiver_address);
            receiverAddressView.setText(order.get("address").getAsString());
            // The address and invoice rows become clickable only when the status on first bind is
            // 1 or 5; later status changes do not add or remove these listeners.
            if (orderStatus == 1 || orderStatus == 5) {
                footerView.findViewById(R.id.layout_chose_address).
                        setOnClickListener(v -> RouterFactory.navigateToAddress(this, "1"));
                footerView.findViewById(R.id.layout_invoice).
                        setOnClickListener(v -> {
                            Bundle bundle = new Bundle(2);
                            bundle.putString("title", "发票抬头");
                            // invoiceView is assigned further down, but it is only read here at
                            // click time, after it is set. Request code 1 is handled by the
                            // invoice branch of onActivityResult.
                            bundle.putString("text", invoiceView.getText().toString());
                            openActivityForResult(InputActivity.class, 1, bundle);
                        });
            }
            invoiceView = footerView.findViewById(R.id.tv_invoice);
            String bill_title = order.get("bill_title").getAsString();
            // An empty bill_title leaves the view's layout text in place.
            if (!TextUtils.isEmpty(bill_title)) {
                invoiceView.setText(bill_title);
            }

            // 订单编号
            AppCompatTextView numberView = footerView.findViewById(R.id.tv_order_no);
            numberView.setText(order.get("order_code").getAsString());
            AppCompatTextView payWayView = footerView.findViewById(R.id.tv_pay_way);
            payWayView.setText(order.get("pay_style").getAsString());
            AppCompatTextView timeView = footerView.findViewById(R.id.tv_order_time);
            timeView.setText(order.get("time").getAsString());
            // 联系客服
            QMUILinkTextView hotLineView = footerView.findViewById(R.id.tv_link_hot_line);
            // kf_tel is optional; without it, or when it is empty, the view keeps its layout text.
            if (order.has("kf_tel")) {
                String hot_line = order.get("kf_tel").getAsString();
                if (!TextUtils.isEmpty(hot_line)) {
                    hotLineView.setText(hot_line);
                }
            }
            hotLineView.setOnLinkClickListener(new QMUILinkTextView.OnLinkClickListener() {
                @Override
                public void onWebUrlLinkClick(String link) {
                }

                @Override
                public void onTelLinkClick(String phoneNumber) {
                    // Only telephone links act; web and mail link clicks are ignored.
                    SysIntentUtil.callPhone(OrderDetailActivity.this, phoneNumber);
                }

                @Override
                public void onMailLinkClick(String link) {
                }
            });

            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(footerView));
        }

        // Runs only on a status change, so polls that return the same status do not rewire the
        // buttons or restart the countdown.
        if (this.orderStatus != orderStatus) {
            this.orderStatus = orderStatus;
            // A payment countdown of the earlier status would overwrite the new tips and footer.
            if (payTimer != null) {
                payTimer.cancel();
                payTimer = null;
            }

            stateView.setText(order.get("status_desc").getAsString());

            if (orderStatus == 1) {
                // For example, surplus_time 90 starts a 90000 ms countdown, and a value of 1 or
                // less is shown as cancelled straight away.
                int surplusTime = order.get("surplus_time").getAsInt();
                if (surplusTime > 1) {

                    layout_order_footer.setVisibility(View.VISIBLE);

                    btnLeft.setText("取消订单");
                    btnLeft.setOnClickListener(v -> new QMUIDialog.MessageDialogBuilder(this)
                            .setMessage("确定要取消吗？")
                            .addAction("不取消", (dialog, index) -> dialog.dismiss())
                            .addAction(0, "取消", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                                dialog.dismiss();
                                cancelOrder();
                            }).create(R.style.QMUI_Dialog).show());

                    btnRight.setText(R.string.pay_right_now);
                    btnRight.setOnClickListener(v -> {
                        // An empty address view sends the user to the address picker instead of
                        // the payment page.
                        if (receiverAddressView.length() == 0) {
                            UIHelper.updateToast("请填写收货地址");
                            RouterFactory.navigateToAddress(this, "1");
                        } else {
                            RouterFactory.navigateToPayment(getIntent().getStringExtra("order_id"));
                        }
                    });

                    // Ticks every second; at 45000 ms remaining, 45 is passed to formatDuration
                    // for the tips text.
                    payTimer = new CountDownTimer(surplusTime * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tipsView.setText(String.format("支付剩余：%s", TimeUtils.formatDuration((int) (millisUntilFinished / 1000))));
                        }

                        @Override
                        public void onFinish() {
                            // On expiry the cancelled state is shown locally; no request is sent
                            // to the server here.
                            layout_order_footer.setVisibility(View.GONE);
                            stateView.setText("已取消");
                            tipsView.setText("");
                            payTimer = null;
                            stopPolling();
                        }
                    }.start();
                } else {
                    stateView.setText("已取消");
                    tipsView.setText("");
                    stopPolling();
                }
            } else if (orderStatus == 5) {
                tipsView.setText("等待商家发货");

                layout_order_footer.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                btnRemind.setVisibility(View.VISIBLE);
                btnRemind.setOnClickListener(v -> {
                    // The tag is set only after a successful remind request, so later taps show a
                    // toast instead of sending another request.
                    if (btnRemind.getTag() == null) {
                        remindShipping();
                    } else {
                        UIHelper.updateToast("已提醒");
                    }
                });
            } else if (orderStatus == 10) {
                tipsView.setText("商家已发货，请关注物流状态");

                layout_order_footer.setVisibility(View.VISIBLE);
                btnRemind.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);

                btnLeft.setText("申请退货");
                // The return button places a call to the hot_line string resource rather than
                // opening a form.
                btnLeft.setOnClickListener(v -> SysIntentUtil.callPhone(this, getString(R.string.hot_line)));
                btnRight.setText("确认收货");
                btnRight.setOnClickListener(v -> new QMUIDialog.MessageDialogBuilder(this)
                        .setMessage(R.string.confirm_receive_tips)
                        .addAction(R.string.cancel, (dialog, index) -> dialog.dismiss())
                        .addAction(0, R.string.confirm, QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                            dialog.dismiss();
                            confirmReceive();
                        }).create(R.style.QMUI_Dialog).show());
            } else if (orderStatus == 15) {
                tipsView.setText("交易完成，欢迎下次光临");
            }
        }
    }

    /**
     * 催促发货
     */
    public final void remindShipping() {
        // Disabled until the response arrives and enabled again on success, failure and error
        // alike, which blocks duplicate taps while the request is in flight.
        btnRemind.setEnabled(false);

        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "orderRemind");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("order_id", getIntent().getStringExtra("order_id"));

        addDisposables(orderApi.request(params).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(result -> {
                    if (result.isSuccess()) {
                        UIHelper.updateToast("已提醒");
                        // Any non-null tag marks the order as already reminded for the click
                        // listener.
                        btnRemind.setTag(1);
                    } else {
                        UIHelper.updateToast(result.message);
                    }
                    btnRemind.setEnabled(true);
                }, e -> {
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    btnRemind.setEnabled(true);
                    L.e(e, e.getMessage());
                }));
    }

    public final void fetchDetail() {
        // Common params are appended into the shared map on every poll, so repeated calls
        // overwrite the same keys rather than growing the map.
        ApiFactory.appendCommonParams(params);
        // The field is assigned before the subscription is handed to the base activity, so
        // onDestroy can dispose the latest request itself.
        addDisposables(disposable = orderApi.request(params).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(successConsumer, errorConsumer));
    }

    public final void startPolling() {
        if (pollTimer == null) {
            // The total length is the current epoch time in milliseconds, which keeps the timer
            // ticking every 3 seconds for as long as it runs; onFinish is not reached in practice.
            pollTimer = new CountDownTimer(System.currentTimeMillis(), 3 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    fetchDetail();
                }

                @Override
                public void onFinish() {

                }
            };
        }
        // start restarts the countdown from the beginning, including after onPause cancelled it,
        // and triggers an immediate tick.
        pollTimer.start();
    }

    public final void stopPolling() {
        // The null check makes repeat calls do nothing, so params is cleared and set to null only
        // once.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            params.clear();
            params = null;
        }
    }

    /**
     * 确认收货
     */
    public final void confirmReceive() {
        // Re-enabled only on failure or error; on success the footer is hidden and the button
        // stays disabled.
        btnRight.setEnabled(false);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "confirmOrderGoods");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("order_id", getIntent().getStringExtra("order_id"));
        addDisposables(orderApi.request(params).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(result -> {
                    if (result.isSuccess()) {
                        UIHelper.updateToast("操作成功");
                        stateView.setText("已完成");
                        tipsView.setText("交易完成，欢迎下次光临");

                        btnLeft.setOnClickListener(null);
                        btnRight.setOnClickListener(null);

                        layout_order_footer.setVisibility(View.GONE);
                    } else {
                        UIHelper.updateToast(result.message);
                        btnRight.setEnabled(true);
                    }
                }, e -> {
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    btnRight.setEnabled(true);
                    L.e(e, e.getMessage());
                }));
    }

    public final void cancelOrder() {
        btnLeft.setEnabled(false);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "cancelOrder");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("order_id", getIntent().getStringExtra("order_id"));

        addDisposables(orderApi.request(params).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(result -> {
                    if (result.isSuccess()) {
                        UIHelper.updateToast("取消成功");
                        // The countdown is stopped so its onFinish cannot run later and rewrite
                        // the views.
                        if (payTimer != null) {
                            payTimer.cancel();
                            payTimer = null;
                        }
                        stopPolling();

                        stateView.setText("已取消");
                        tipsView.setText("");
                        btnLeft.setOnClickListener(null);
                        btnRight.setOnClickListener(null);

                        layout_order_footer.setVisibility(View.GONE);
                    } else {
                        UIHelper.updateToast(result.message);
                        btnLeft.setEnabled(true);
                    }
                }, e -> {
                    UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                    btnLeft.setEnabled(true);
                    L.e(e, e.getMessage());
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // Request code 57 carries a receive_address parcelable. The name, mobile and address
            // views change only after the server accepts the new address id.
            if (requestCode == 57) {
                showWaitingDialog();
                Address address = data.getParcelableExtra("receive_address");
                ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                params.put("action", "changeOrderAddr");
                params.put("uid", BaseApplication.getCurrentUser().getUid());
                params.put("order_id", getIntent().getStringExtra("order_id"));
                params.put("address_id", address.id);
                addDisposables(orderApi.request(params).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(result -> {
                            // The waiting dialog is dismissed on every outcome before any result
                            // is shown.
                            dismissProgressDialog();
                            if (result.isSuccess()) {
                                receiverNameView.setText(address.name);
                                receiverMobileView.setText(address.mobile);
                                receiverAddressView.setText(address.address);
                            } else {
                                new QMUITipDialog.Builder(this).
                                        setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).
                                        setTipWord(result.message).
                                        create().
                                        show();
                            }
                        }, e -> {
                            dismissProgressDialog();

                            new QMUITipDialog.Builder(this).
                                    setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).
                                    setTipWord("地址保存失败，请重试").
                                    create().
                                    show();
                            L.e(e, e.getMessage());
                        }));
            } else if (requestCode == 1) {
                showWaitingDialog();
                String invoice = data.getStringExtra("new_text");
                ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                params.put("action", "changeOrderBill");
                params.put("uid", BaseApplication.getCurrentUser().getUid());
                params.put("order_id", getIntent().getStringExtra("order_id"));
                params.put("bill_title", invoice);
                addDisposables(orderApi.request(params).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(result -> {
                            dismissProgressDialog();
                            if (result.isSuccess()) {
                                // The invoice view shows the new title only after the server
                                // confirms it; a failure keeps the old text.
                                invoiceView.setText(invoice);
                            } else {
                                new QMUITipDialog.Builder(this).
                                        setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).
                                        setTipWord(result.message).
                                        create().
                                        show();
                            }
                        }, e -> {
                            dismissProgressDialog();

                            new QMUITipDialog.Builder(this).
                                    setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).
                                    setTipWord("发票信息保存失败，请重试").
                                    create().
                                    show();
                            L.e(e, e.getMessage());
                        }));
            }
        }
    }
}
