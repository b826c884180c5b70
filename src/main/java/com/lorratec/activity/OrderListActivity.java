/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh, load-more and
 * reload-after-error, all three going through loadOrders, which works out the next page from how
 * many rows the adapter holds. Each row's more button carries its adapter position as a tag, and
 * one shared listener reads that order's status and offers a menu whose first item posts an action
 * (cancel, delete, remind, confirm receipt) to the same operateOrder endpoint. A successful action
 * changes or removes the held row in place rather than reloading the list. initData must run
 * first, since it builds the adapter, the API service and the shared params that loadOrders
 * reuses.
 */
package com.lorratec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratec.R;
import com.lorratec.api.OrderApi;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.model.ArtModel;
import com.shop.model.OrderResult;
import com.shop.model.ShareInfo;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.model.Result;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.SysIntentUtil;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class OrderListActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Filled in by OrderListActivity_ViewBinding from the layout, together with
     * mSuperRecyclerView, and set back to null by its unbind.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;

    public SuperRecyclerView mSuperRecyclerView;

    public OrderApi orderApi;
    public RecyclerAdapter<OrderResult.OrderModel> adapter;
    /**
     * Request parameters shared by every list load: action, uid and page_size are put once in
     * initData, and each loadOrders call appends the common params and overwrites page.
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();

    /**
     * Reads the ShareInfo that bindItem stored as the button's tag; a null tag makes the click do
     * nothing.
     */
    public final View.OnClickListener shareClickListener = v -> {
        ShareInfo shareInfo = (ShareInfo) v.getTag();
        if (shareInfo != null) {
            ShareUtils.share(OrderListActivity.this, new ShareModel()
                    .setTitle(shareInfo.title)
                    .setContent(shareInfo.content)
                    .setThumb(shareInfo.imgUrl)
                    .setUrl(shareInfo.url));
        }
    };

    public final View.OnClickListener moreClickListener = v -> {
        // The tag holds the adapter position captured at bind time; the rows after a deleted one
        // are bound again 200 ms later.
        Integer position = (Integer) v.getTag();
        if (position != null) {
            // The order is read at click time, and each menu action looks the row up again by the
            // same position when its reply arrives.
            OrderResult.OrderModel order = adapter.getItem(position);
            int state = order.status;
            // Each branch shows a menu whose last item only closes it; statuses other than 1, -1,
            // -10, 5 and 10 open no menu.
            if (state == 1) {
                String[] items = {"取消订单", "取消"};
                QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(this);
                builder.addItems(items, (dialog, which) -> {
                    if (which == 0) {
                        cancelOrder(position);
                    }
                    dialog.dismiss();
                });
                builder.show();
            } else if (state == -1 || state == -10) {
                String[] items = {"删除订单", "取消"};
                QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(this);
                builder.addItems(items, (dialog, which) -> {
                    if (which == 0) {
                        deleteOrder(position);
                    }
                    dialog.dismiss();
                });
                builder.show();
            } else if (state == 5) {
                String[] items = {"提醒商家发货", "取消"};
                QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(this);
                builder.addItems(items, (dialog, which) -> {
                    if (which == 0) {
                        remindSeller(position);
                    }
                    dialog.dismiss();
                });
                builder.show();
            } else if (state == 10) {
                String[] items = {"确认收货", "申请退货", "取消"};
                QMUIDialog.MenuDialogBuilder builder = new QMUIDialog.MenuDialogBuilder(this);
                builder.addItems(items, (dialog, which) -> {
                    if (which == 0) {
                        confirmReceipt(position);
                    } else if (which == 1) {
                        // The second item of this menu dials the hot_line string instead of
                        // sending a request.
                        SysIntentUtil.callPhone(this, getString(R.string.hot_line));
                    }
                    dialog.dismiss();
                });
                builder.show();
            }
        }
    };

    /**
     * Used for the first load, pull-to-refresh, reload after an error and load-more. The page is
     * worked out from the number of items already in the adapter; after a row is deleted, the rows
     * of that page already held are skipped.
     */
    public final void loadOrders() {
        // The spinner is started only for an empty list, so load-more on a filled list does not
        // show the pull-to-refresh indicator.
        if (adapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        ApiFactory.appendCommonParams(params);
        // pages are 1-based with 10 orders per page
        params.put("page", adapter.getItemCount() / 10 + 1);
        addDisposables(orderApi.getOrder(params)
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Result<OrderResult> result) -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A null data object or an empty orderList falls through to the else branch.
                    if (result.data != null && !ListUtils.isEmpty(result.data.orderList)) {
                        adapter.addAll(ListUtils.notHeld(result.data.orderList, adapter.getItemCount(), 10));
                        // Reaching totalPage marks the end of the list; otherwise the load-more
                        // footer is reset so the next scroll can call loadOrders again.
                        if (result.data.page == result.data.totalPage) {
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else {
                        // An empty reply on the first page shows the empty state. On a later page
                        // it ends the load-more.
                        if (adapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.showNoMore();
                        }
                    }
                }, e -> {
                    // With nothing held, a failure switches to the error view, whose reload
                    // listener calls loadOrders again; with rows held, it only ends the load-more
                    // so scrolling can retry.
                    if (adapter.isEmpty()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Posts cancelOrder for the row at position; the server's message is shown as a toast whether
     * or not the action succeeded.
     */
    public final void cancelOrder(int position) {
        ArrayMap<String, Object> map = ApiFactory.createCommonParams();
        map.put("action", "cancelOrder");
        map.put("uid", BaseApplication.getCurrentUser().getUid());
        map.put("order_id", adapter.getItem(position).id);
        addDisposables(orderApi.operateOrder(map)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    UIHelper.showToast(result.message);
                    if (result.isSuccess()) {
                        OrderResult.OrderModel order = adapter.getItem(position);
                        // The row stays and is bound again as cancelled, which offers delete.
                        order.status = -1;
                        order.statusDesc = "已取消";
                        adapter.refreshItem(position);
                    }
                }, e -> {
                    UIHelper.showToast("取消失败，请重试");
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Sends the same request shape as cancelOrder with action confirmOrderGoods, and shows the
     * reply message through updateToast rather than showToast.
     */
    public final void confirmReceipt(int position) {
        ArrayMap<String, Object> map = ApiFactory.createCommonParams();
        map.put("action", "confirmOrderGoods");
        map.put("uid", BaseApplication.getCurrentUser().getUid());
        map.put("order_id", adapter.getItem(position).id);
        addDisposables(orderApi.operateOrder(map)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    UIHelper.updateToast(result.message);
                    if (result.isSuccess()) {
                        OrderResult.OrderModel order = adapter.getItem(position);
                        // 15 is the status for which bindItem hides the more button; the row is
                        // bound again as done.
                        order.status = 15;
                        order.statusDesc = "已完成";
                        adapter.refreshItem(position);
                    }
                }, e -> {
                    UIHelper.showToast("确认失败，请重试");
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * On success the row is removed at once, and the whole list is notified 200 ms later through
     * the refresh layout's handler, on the main thread.
     */
    public final void deleteOrder(int position) {
        ArrayMap<String, Object> map = ApiFactory.createCommonParams();
        map.put("action", "deleteOrder");
        map.put("uid", BaseApplication.getCurrentUser().getUid());
        map.put("order_id", adapter.getItem(position).id);
        addDisposables(orderApi.operateOrder(map)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result-> {
                    UIHelper.showToast(result.message);
                    if (result.isSuccess()) {
                        adapter.remove(position);
                        mSwipeRefreshLayout.postDelayed(() -> adapter.notifyDataSetChanged(), 200);
                    }
                }, e -> {
                    UIHelper.showToast("删除失败，请重试");
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * Posts orderRemind; the list itself does not change, and only the reply message or an error
     * toast is shown.
     */
    public final void remindSeller(int position) {
        ArrayMap<String, Object> map = ApiFactory.createCommonParams();
        map.put("action", "orderRemind");
        map.put("uid", BaseApplication.getCurrentUser().getUid());
        map.put("order_id", adapter.getItem(position).id);
        addDisposables(orderApi.operateOrder(map)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result-> {
                    UIHelper.updateToast(result.message);
                }, e -> {
                    UIHelper.showToast("提醒失败，请重试");
                    L.e(e, e.getMessage());
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity after the base teardown.
        UMShareAPI.get(this).release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_refresh_recycler;
    }

    @Override
    public void initData() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Thumbnail size in pixels, worked out once and reused by every bind.
        final int artWidth = QMUIDisplayHelper.dpToPx(130);
        final int artHeight = QMUIDisplayHelper.dpToPx(100);
        adapter = new RecyclerAdapter<OrderResult.OrderModel>(this, R.layout.item_order_list) {
            @Override
            public void bindItem(RecyclerViewHolder holder, OrderResult.OrderModel order, int position) {
                // Only the first entry of goodsList supplies the title, image and share data; an
                // order with no goods skips this block.
                if (ListUtils.size(order.goodsList) > 0) {
                    ArtModel art = order.goodsList.get(0);
                    holder.getText(R.id.tv_order_title).setText(art.title);
                    if (art.imgInfo != null) {
                        GlideApp.with(OrderListActivity.this).load(art.imgInfo.miniUrl)
                                .placeholder(R.drawable.default_image_loading_bg)
                                .error(R.drawable.default_image_loading_bg)
                                .override(artWidth, artHeight)
                                .centerCrop()
                                .into(holder.getImageView(R.id.iv_art));
                    }

                    if (art.shareInfo != null) {
                        QMUIRoundButton button = holder.findView(R.id.btn_share);
                        // Overwrites the share thumbnail with the row's image URL, or with null
                        // when the item has no image, before attaching it as the tag.
                        art.shareInfo.imgUrl = art.imgInfo == null ? null : art.imgInfo.miniUrl;
                        button.setTag(art.shareInfo);
                        button.setOnClickListener(shareClickListener);
                    } else {
                        // A recycled row must not share the order it showed before.
                        holder.findView(R.id.btn_share).setTag(null);
                    }
                }
                TextView tvOrderState = holder.getText(R.id.tv_order_state);
                TextView tvOrderPrice = holder.getText(R.id.tv_order_price);
                // Status -1 gets a fixed label; every other status shows the server's statusDesc.
                tvOrderState.setText(order.status == -1 ? "已取消" : order.statusDesc);
                tvOrderPrice.setText(StringUtils.formatPrice(order.price));

                // Status 1 puts both texts into the selected state for selector resources to
                // style; the else branch clears that state on a recycled row.
                if (order.status == 1) {
                    tvOrderState.setSelected(true);
                    tvOrderPrice.setSelected(true);
                } else {
                    tvOrderState.setSelected(false);
                    tvOrderPrice.setSelected(false);
                }
                holder.getText(R.id.tv_order_info).setText(String.format("共%s件商品", order.goodsNum));
                holder.getText(R.id.tv_order_date).setText(order.time);

                QMUIRoundButton button = holder.findView(R.id.btn_more);
                // Status 15 hides the more button and drops its tag and listener; every other
                // status gets the current position as its tag for moreClickListener.
                if (order.status == 15) {
                    button.setVisibility(View.GONE);
                    button.setTag(null);
                    button.setOnClickListener(null);
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setTag(position);
                    button.setOnClickListener(moreClickListener);
                }
            }
        };
        mSuperRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Clearing the adapter makes loadOrders ask for page 1 and show the spinner; the load-more
        // footer is reset and load-more enabled again before the reload.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            adapter.clear();
            mSuperRecyclerView.loadMoreComplete();
            mSuperRecyclerView.setLoadMoreEnabled(true);
            loadOrders();
        });
        mSuperRecyclerView.setOnReloadListener(this::loadOrders);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadOrders);

        // The service and base params must be set before the first loadOrders, which depends on
        // both.
        orderApi = MyRetrofit.get().createService(OrderApi.class);
        params.put("action", "getUserOrderList");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("page_size", 10);

        loadOrders();
    }

    @Override
    public void onItemClick(View view, int position) {
        OrderResult.OrderModel order = adapter.getItem(position);
        Bundle bundle = new Bundle(1);
        bundle.putString("order_id", order.id);
        openActivity(OrderDetailActivity.class, bundle);
    }
}
