/*
 * Shows one order of the current user's shop and lets the seller act on it. initData creates
 * postApi, calls loadOrderDetail and registers on EventBus. Each successful getShopOrderDetail
 * reply goes to bindOrderDetail. Its first run builds the RecyclerView sections (status header,
 * goods list, receiver and order details) and the extras bundle, and later runs only refresh the
 * status text, footer buttons and express fields. A "save_express_success" event triggers a
 * reload. The tags that bindOrderDetail sets on the footer buttons decide what clickLeft does, and
 * clickRight opens SendGoodsActivity with extras.
 */
package com.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.MarginLayoutHelper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;
import com.shop.R;
import com.shop.api.PostApi;
import com.shop.model.ArtModel;
import com.shop.widget.SectionHeaderView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerDelegateAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.adapter.SimpleViewAdapter;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.SysIntentUtil;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopOrderActivity extends BaseActivity {

	/**
	 * Footer view whose visibility bindOrderDetail sets from the order status.
	 */
	public View layout_order_footer;

	public QMUIRoundButton btnLeft;

	public QMUIRoundButton btnRight;

	public PostApi postApi;
	public DelegateAdapter delegateAdapter;

	public AppCompatTextView statusText;
	public AppCompatTextView tipsText;

	/**
	 * Created on the first bind with the order id and receiver details. Every bind with a
	 * non-empty express_id adds express fields, and the bundle is passed to SendGoodsActivity.
	 */
	public Bundle extras;

	@Override
	public int getLayoutId() {
		return R.layout.act_shop_order;
	}

	@Override
	public void onDestroy() {
		// Unregisters the subscriber that initData registered.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(String message) {
		// Only this exact message reloads the order; all other strings are ignored.
		if (TextUtils.equals(message, "save_express_success")) {
			loadOrderDetail();
		}
	}

	@Override
	public void initData() {

		postApi = MyRetrofit.get().createService(PostApi.class);

		loadOrderDetail();

		EventBus.getDefault().register(this);
	}

	public final void loadOrderDetail() {
		// 获取订单详情
		ArrayMap<String, Object> params = ApiFactory.createCommonParams();
		params.put("action", "getShopOrderDetail");
		params.put("uid", BaseApplication.getCurrentUser().getUid());
		// The shop id comes from the current user and the order id from the "order_id" intent
		// extra.
		params.put("shop_id", BaseApplication.getCurrentUser().getShopId());
		params.put("order_id", getIntent().getStringExtra("order_id"));
		addDisposables(postApi
			.postRequest(params)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(result -> {
				if (result.isSuccess()) {
					bindOrderDetail(result.data.getAsJsonObject());
				} else {
					UIHelper.updateToast(result.message);
				}
			}, throwable -> {
				UIHelper.updateToast(NetworkFactory.getErrorMessage(throwable));
				L.error(throwable, throwable.getMessage());
			}));
	}

	public final void bindOrderDetail(JsonObject result) {
		JsonObject orderInfo = result.getAsJsonObject("orderInfo");
		// Sections are built only while delegateAdapter is null, so reloads skip this block. The
		// goods list, receiver details and the base extras keep the first reply's values.
		if (delegateAdapter == null) {
			RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
			final VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
			mRecyclerView.setLayoutManager(layoutManager);
			delegateAdapter = new DelegateAdapter(layoutManager);
			mRecyclerView.setAdapter(delegateAdapter);
			LayoutInflater inflater = LayoutInflater.from(this);

			// 订单状态
			View orderHeader = inflater.inflate(R.layout.view_order_header, null);
			// Inflating with a null parent leaves the view without layout params, so full width
			// and wrap height are set here.
			orderHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			statusText = orderHeader.findViewById(R.id.tv_order_state);
			tipsText = orderHeader.findViewById(R.id.tv_order_tips);
			delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(orderHeader));

			// 商品列表
			if (orderInfo.has("goodsList")) {
				// The goods list is parsed into ArrayList<ArtModel>. The section header and list
				// are added only when it is non-empty.
				List<ArtModel> mList = GsonUtils.fromJsonElement(orderInfo.get("goodsList"), new TypeToken<ArrayList<ArtModel>>() {}.getType());
				if (!ListUtils.isEmpty(mList)) {
					SectionHeaderView headerView = new SectionHeaderView(this);
					headerView.setBackgroundResource(R.drawable.bg_top_bottom_line);
					// The count text is formatted from goods_num, so 3 goods gives a line
					// containing "3".
					headerView.bindContent(orderInfo.get("shop_title").getAsString(), String.format("共%s件商品", orderInfo.get("goods_num").getAsInt()), false);
					delegateAdapter.addAdapter(new SimpleViewAdapter(headerView, 111));
					MarginLayoutHelper marginLayoutHelper = new LinearLayoutHelper(1);
					// Puts a 12dp top margin on the goods list section.
					marginLayoutHelper.setMarginTop(QMUIDisplayHelper.dpToPx(12));
					// Each item image is requested at 120x80dp and centre-cropped.
					final int imgWidth = QMUIDisplayHelper.dpToPx(120);
					final int imgHeight = QMUIDisplayHelper.dpToPx(80);
					RecyclerDelegateAdapter<ArtModel> adapter = new RecyclerDelegateAdapter<ArtModel>(this, marginLayoutHelper, R.layout.item_order_detail, mList) {
						@Override
						public void bindItem(RecyclerViewHolder viewHolder, ArtModel item, int position) {
							GlideApp
								.with(ShopOrderActivity.this)
								.load(item.imgInfo.miniUrl)
								.placeholder(R.drawable.default_image_loading_bg)
								.error(R.drawable.default_image_loading_bg)
								.override(imgWidth, imgHeight)
								.centerCrop()
								.into(viewHolder.getImageView(R.id.iv_art));
							viewHolder.getText(R.id.tv_order_title).setText(item.title);
							viewHolder.getText(R.id.tv_order_price).setText(StringUtils.formatPriceText(item.price));
						}
					};
					delegateAdapter.addAdapter(adapter);
				}
			}

			// 订单详情
			View orderFooter = inflater.inflate(R.layout.view_shop_order, null);
			// Receiver name, mobile, address and invoice are appended to the layout's existing
			// text, while the order number, payment way and time replace it.
			orderFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((AppCompatTextView)orderFooter.findViewById(R.id.tv_receiver_name)).append(orderInfo.get("name").getAsString());

			((AppCompatTextView)orderFooter.findViewById(R.id.tv_receiver_mobile)).append(orderInfo.get("mobile").getAsString());

			((AppCompatTextView)orderFooter.findViewById(R.id.tv_receiver_address)).append(orderInfo.get("address").getAsString());

			// bill_title must be present, but when it is empty the invoice row keeps its layout
			// text.
			String billTitle = orderInfo.get("bill_title").getAsString();
			if (!TextUtils.isEmpty(billTitle)) {
				((AppCompatTextView)orderFooter.findViewById(R.id.tv_invoice)).append(billTitle);
			}

			((AppCompatTextView)orderFooter.findViewById(R.id.tv_order_no)).setText(orderInfo.get("order_code").getAsString());

			((AppCompatTextView)orderFooter.findViewById(R.id.tv_pay_way)).setText(orderInfo.get("pay_style").getAsString());

			((AppCompatTextView)orderFooter.findViewById(R.id.tv_order_time)).setText(orderInfo.get("time").getAsString());

			QMUILinkTextView linkTextView = orderFooter.findViewById(R.id.tv_link_hot_line);
			// kf_tel is optional; when it is absent or empty, the layout's hotline text stays.
			// Tapping a phone link calls that number, and mail and web links do nothing.
			String kfTel = null;
			if (orderInfo.has("kf_tel")) {
				kfTel = orderInfo.get("kf_tel").getAsString();
			}
			if (!TextUtils.isEmpty(kfTel)) {
				linkTextView.setText(kfTel);
			}
			linkTextView.setOnLinkClickListener(new QMUILinkTextView.OnLinkClickListener() {
				@Override
				public void onTelLinkClick(String phoneNumber) {
					SysIntentUtil.callPhone(ShopOrderActivity.this, phoneNumber);
				}

				@Override
				public void onMailLinkClick(String mailAddress) {
				}

				@Override
				public void onWebUrlLinkClick(String url) {
				}
			});

			delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(orderFooter));

			// 4 is only the initial capacity; the express keys added later grow the bundle.
			extras = new Bundle(4);
			extras.putString("order_id", orderInfo.get("order_id").getAsString());
			extras.putString("name", orderInfo.get("name").getAsString());
			extras.putString("mobile", orderInfo.get("mobile").getAsString());
			extras.putString("address", orderInfo.get("address").getAsString());
		}

		// The status text and footer buttons are refreshed on every reply, including reloads.
		statusText.setText(orderInfo.get("status_desc").getAsString());

		int status = orderInfo.get("status").getAsInt();
		// Status 5 shows both buttons with null tags. Status 10 tags both buttons with 1. Any
		// other status hides the footer. For example, status 10 makes clickLeft send a receive
		// reminder.
		if (status == 5) {
			tipsText.setText("等待卖家发货");
			layout_order_footer.setVisibility(View.VISIBLE);
			btnLeft.setText("关闭交易");
			btnLeft.setTag(null);
			btnRight.setText("我要发货");
			btnRight.setTag(null);
		} else if (status == 10) {
			tipsText.setText("请关注物流状态");
			layout_order_footer.setVisibility(View.VISIBLE);
			btnLeft.setText("提醒买家收货");
			btnLeft.setTag(1);
			btnRight.setText("修改物流");
			btnRight.setTag(1);
		} else {
			layout_order_footer.setVisibility(View.GONE);
		}

		// express_id must be present. When it is empty, the express keys already in extras from an
		// earlier reply are kept.
		String expressId = orderInfo.get("express_id").getAsString();
		if (!TextUtils.isEmpty(expressId)) {
			extras.putString("express_id", expressId);
			extras.putString("express_name", orderInfo.get("express_name").getAsString());
			extras.putString("express_code", orderInfo.get("express_code").getAsString());
		}
	}

	public void clickLeft() {
		// A null tag, from status 5, only shows a toast. A set tag, from status 10, sends
		// orderReceiveRemind with the button disabled until a reply or error.
		if (btnLeft.getTag() == null) {
			UIHelper.showToast("当前状态不允许关闭交易");
		} else {
			btnLeft.setEnabled(false);
			ArrayMap<String, Object> params = ApiFactory.createCommonParams();
			params.put("action", "orderReceiveRemind");
			params.put("order_id", getIntent().getStringExtra("order_id"));
			params.put("shop_id", BaseApplication.getCurrentUser().getShopId());
			addDisposables(postApi
				.postRequest(params)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if (result.isSuccess()) {
						UIHelper.showToast("提醒成功");
					} else {
						UIHelper.showToast(result.message);
					}
					btnLeft.setEnabled(true);
				}, throwable -> {
					UIHelper.showToast(NetworkFactory.getErrorMessage(throwable));
					btnLeft.setEnabled(true);
					L.error(throwable, throwable.getMessage());
				}));
		}
	}

	public void clickRight() {
		// Both tag states open SendGoodsActivity with the same extras.
		if (btnRight.getTag() == null) {
			openActivity(SendGoodsActivity.class, extras);
		} else {
			openActivity(SendGoodsActivity.class, extras);
		}
	}
}
