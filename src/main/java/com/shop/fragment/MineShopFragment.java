/*
 * Shows one of three paged lists for the current user's shop, chosen by the "flag" argument: goods
 * on shelf (0), goods off shelf (1) or shop orders (any other value, though only 2 gets an order
 * action). setupViews must run first, because it builds the goods or order adapter, fills the
 * shared params map and creates shopApi, each guarded so this happens once. loadData then
 * dispatches on whichever adapter exists, and each load derives the next page from the row count.
 * Pull-to-refresh clears the rows to restart at page 1, and menu actions on goods rows post status
 * changes that may drop a row.
 */
package com.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.shop.R;
import com.shop.activity.PublishArtActivity;
import com.shop.activity.ShopOrderActivity;
import com.shop.api.ShopApi;
import com.shop.model.ArtModel;
import com.shop.model.OrderResult;
import com.shop.model.ShopArtResult;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class MineShopFragment extends DelayLoadFragment implements OnItemClickListener {

    // Bound by MineShopFragment_ViewBinding
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;

    /**
     * Request body shared by every list load. setupViews puts its fixed keys in once, while it is
     * empty, and each load adds the common params and overwrites "page", so keys persist across
     * loads and view recreation.
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * Target size in pixels for row thumbnails, set once from 130 by 100 dp and passed to Glide's
     * override.
     */
    public int artImageWidth, artImageHeight;
    // 0: goods on shelf, 1: goods off shelf, 2: shop orders
    public int listType;

    /**
     * Created in setupViews on the same call that fills params, so setupViews must have run before
     * any load uses it.
     */
    public ShopApi shopApi;
    /**
     * Built only for listType 0 or 1; submitStatusChange and both button listeners use it
     * directly.
     */
    public RecyclerAdapter<ArtModel> artAdapter;
    /**
     * Built for any other listType; being non-null is what sends loadData to loadOrderList.
     */
    public RecyclerAdapter<OrderResult.OrderModel> orderAdapter;

    /**
     * The list type travels in the arguments under "flag" and is read back in setupViews, so it
     * survives fragment recreation.
     */
    public static MineShopFragment newInstance(int listType) {
        MineShopFragment fragment = new MineShopFragment();
        Bundle args = new Bundle(1);
        args.putInt("flag", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void lazyLoad() {
        // lazyLoaded is set by the first response, even an empty one, but not by an error, so a
        // failed first load is tried again on the next lazyLoad call.
        if (!lazyLoaded) {
            loadData();
        }
    }

    /**
     * With neither adapter built, nothing happens. The top spinner is only shown for an empty
     * list, so a load-more at the bottom does not also spin at the top.
     */
    public final void loadData() {
        if (artAdapter != null) {
            if (artAdapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            loadArtList();

        } else if (orderAdapter != null) {
            if (orderAdapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            loadOrderList();
        }
    }

    public final void loadArtList() {
        // The common params and "page" are written into the shared field map, so they stay in it
        // for every later request from this fragment.
        ApiFactory.appendCommonParams(params);
        // Pages hold 10 items
        params.put("page", artAdapter.getItemCount() / 10 + 1);

        // The response data is untyped JSON. map unwraps its "shopArtResult" object and turns a
        // failed result or a missing key into an empty ShopArtResult, which then takes the no-rows
        // path below; this happens before the switch to the main thread.
        addDisposables(shopApi.postRequest(params)
                .map(result -> {
                    if (result.isSuccess()) {
                        JsonObject json = result.data.getAsJsonObject();
                        if (json.has("shopArtResult")) {
                            return GsonUtils.fromJson(json.get("shopArtResult"), ShopArtResult.class);
                        }
                    }
                    return new ShopArtResult();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(artResult -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // No rows: on an empty list the empty view shows, otherwise the shown rows
                    // stay and only the load-more state ends.
                    if (ListUtils.isEmpty(artResult.artList)) {
                        if (artAdapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else {
                        // A row taken off this list shifts the later rows a page back, so this page
                        // may start with rows already shown: only the rows after them are added.
                        artAdapter.addAll(ListUtils.notHeld(artResult.artList, artAdapter.getItemCount(), 10));
                        // The last page is recognised only by page equal to totalPage; otherwise
                        // the footer stays ready for the next load-more.
                        if (artResult.page == artResult.totalPage) {
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    }
                    lazyLoaded = true;
                }, throwable -> {
                    // On failure with rows shown, those rows stay and only the load-more state
                    // ends; the error view is kept for an empty list. The error is logged either
                    // way.
                    if (artAdapter.isEmpty()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(throwable, throwable.getMessage());
                }));
    }

    /**
     * Same paging as loadArtList, but the response is typed as OrderResult and null data counts as
     * no rows. Order rows are never removed here, and returned orders are added as they are.
     */
    public final void loadOrderList() {
        ApiFactory.appendCommonParams(params);
        params.put("page", orderAdapter.getItemCount() / 10 + 1);

        addDisposables(shopApi.getOrderList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (result.data == null || ListUtils.isEmpty(result.data.orderList)) {
                        if (orderAdapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else {
                        orderAdapter.addAll(result.data.orderList);
                        if (result.data.page == result.data.totalPage) {
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    }
                    lazyLoaded = true;
                }, throwable -> {
                    if (orderAdapter.isEmpty()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(throwable, throwable.getMessage());
                }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_super_recycler;
    }

    @Override
    public void setupViews() {
        Context context = getContext();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Computed once; artImageHeight is only ever set together with the width.
        if (artImageWidth == 0) {
            artImageWidth = QMUIDisplayHelper.dpToPx(130);
            artImageHeight = QMUIDisplayHelper.dpToPx(100);
        }

        // 0 and 1 share the goods adapter and differ only in the "status" sent; every other value
        // builds the order adapter.
        listType = getArguments().getInt("flag");
        if (listType == 0 || listType == 1) {
            if (artAdapter == null) {
                artAdapter = new RecyclerAdapter<ArtModel>(context, R.layout.item_mine_shop_art) {
                    @Override
                    public void bindItem(RecyclerViewHolder holder, ArtModel model, int position) {
                        // A row without imgInfo has any earlier Glide request on its recycled
                        // image view cleared, so a previous row's picture does not remain.
                        if (model.imgInfo != null) {
                            GlideApp.with(MineShopFragment.this)
                                    .load(model.imgInfo.miniUrl)
                                    .placeholder(R.drawable.default_image_loading_bg)
                                    .error(R.drawable.default_image_loading_bg)
                                    .override(artImageWidth, artImageHeight)
                                    .centerCrop()
                                    .into(holder.getImageView(R.id.iv_art));
                        } else {
                            GlideApp.with(MineShopFragment.this).clear(holder.getImageView(R.id.iv_art));
                        }

                        holder.getText(R.id.tv_title).setText(model.title);
                        // Types 1, 3 and 4 show a fixed label in place of the price, and type 4
                        // rows also open the auction page in onItemClick. Any other type shows the
                        // formatted price.
                        if (model.type == 1) {
                            holder.getText(R.id.tv_art_price).setText("仅供欣赏");
                        } else if (model.type == 3) {
                            holder.getText(R.id.tv_art_price).setText("议价");
                        } else if (model.type == 4) {
                            holder.getText(R.id.tv_art_price).setText("拍卖品");
                        } else {
                            holder.getText(R.id.tv_art_price).setText(StringUtils.formatPriceText(model.price));
                        }
                        holder.getText(R.id.tv_year).setText(model.productionYear);
                        holder.getText(R.id.tv_love_num).setText(model.loveNum);

                        QMUIRoundButton btnEdit = holder.findView(R.id.btn_edit);
                        // The adapter position at bind time is kept in the tag and read back by
                        // editClickListener and moreClickListener.
                        btnEdit.setTag(position);
                        btnEdit.setOnClickListener(editClickListener);

                        QMUIRoundButton btnMore = holder.findView(R.id.btn_more);
                        btnMore.setTag(position);
                        btnMore.setOnClickListener(moreClickListener);
                    }
                };
                artAdapter.setOnItemClickListener(this);
            }
            mSuperRecyclerView.setAdapter(artAdapter);

        } else {
            if (orderAdapter == null) {
                orderAdapter = new RecyclerAdapter<OrderResult.OrderModel>(context, R.layout.item_mine_shop_art) {
                    @Override
                    public void bindItem(RecyclerViewHolder holder, OrderResult.OrderModel model, int position) {
                        // An order row shows its first goods item only. With no goods, image, title
                        // and price are cleared.
                        if (ListUtils.size(model.goodsList) > 0) {
                            ArtModel art = model.goodsList.get(0);
                            if (art.imgInfo != null) {
                                GlideApp.with(MineShopFragment.this)
                                        .load(art.imgInfo.miniUrl)
                                        .placeholder(R.drawable.default_image_loading_bg)
                                        .error(R.drawable.default_image_loading_bg)
                                        .override(artImageWidth, artImageHeight)
                                        .into(holder.getImageView(R.id.iv_art));
                            } else {
                                GlideApp.with(MineShopFragment.this).clear(holder.getImageView(R.id.iv_art));
                            }
                            holder.getText(R.id.tv_title).setText(art.title);
                            holder.getText(R.id.tv_art_price).setText(StringUtils.formatPriceText(art.price));
                        } else {
                            GlideApp.with(MineShopFragment.this).clear(holder.getImageView(R.id.iv_art));
                            holder.getText(R.id.tv_title).setText(null);
                            holder.getText(R.id.tv_art_price).setText(null);
                        }
                        holder.getText(R.id.tv_year).setText(model.time);
                        // Order rows reuse the goods row layout: the like count and edit button
                        // are hidden, and the menu button only carries the order's status text, as
                        // no click listener is attached to it here.
                        holder.findView(R.id.tv_love_num).setVisibility(View.INVISIBLE);
                        holder.findView(R.id.btn_edit).setVisibility(View.INVISIBLE);
                        ((QMUIRoundButton) holder.findView(R.id.btn_more)).setText(model.statusDesc);
                    }
                };
                orderAdapter.setOnItemClickListener(this);
            }
            mSuperRecyclerView.setAdapter(orderAdapter);
        }

        // Fixed keys go in only while the map is empty, which is the first call; common params and
        // "page" come later from each load. A listType other than 0, 1 or 2 gets no "action".
        if (params.isEmpty()) {
            params.put("page_size", 10);
            params.put("uid", BaseApplication.getCurrentUser().getUid());

            if (listType == 0) {
                params.put("action", "myShopGoods");
                // Status 5 is the on-shelf value and 10 the off-shelf one; the menu actions below
                // move goods between the two lists by saving these same values.
                params.put("status", 5);

            } else if (listType == 1) {
                params.put("action", "myShopGoods");
                params.put("status", 10);

            } else if (listType == 2) {
                params.put("action", "getShopOrderList");
                params.put("shop_id", BaseApplication.getCurrentUser().getShopId());
            }

            shopApi = MyRetrofit.get().createService(ShopApi.class);
        }

        // Refresh empties the list, so the next page computes as 0 / 10 + 1 = 1. It resets the
        // load-more footer and enables it again, then loads as from scratch, with the spinner on
        // since the list is now empty.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (artAdapter != null) {
                artAdapter.clear();
            } else if (orderAdapter != null) {
                orderAdapter.clear();
            }
            mSuperRecyclerView.loadMoreComplete();
            mSuperRecyclerView.setLoadMoreEnabled(true);
            loadData();
        });

        // Both the reload after an error and load-more call loadData, which picks the page from
        // the current row count.
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadData);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Goods rows open the auction route for type 4 and the detail route otherwise, both keyed
        // by "art_id"; order rows open ShopOrderActivity with "order_id".
        if (artAdapter != null) {
            ArtModel model = artAdapter.getItem(position);

            if (model.type == 4) {
                ARouter.getInstance().build("/art/auction")
                        .withString("art_id", model.id)
                        .navigation();
            } else {
                ARouter.getInstance().build("/art/detail")
                        .withString("art_id", model.id)
                        .navigation();
            }

        } else if (orderAdapter != null) {
            Bundle bundle = new Bundle(1);
            bundle.putString("order_id", orderAdapter.getItem(position).id);
            startActivity(ShopOrderActivity.class, bundle);
        }
    }

    public final View.OnClickListener editClickListener = view -> {
        Integer position = (Integer) view.getTag();
        // A null tag means the button has not been bound yet, and the click is ignored.
        if (position != null) {
            ArtModel model = artAdapter.getItem(position);
            Bundle bundle = new Bundle(1);
            bundle.putString("art_id", model.id);
            startActivity(PublishArtActivity.class, bundle);
        }
    };

    /**
     * The menu depends on the list. The on-shelf menu offers a home-page request, a change to type
     * 1 and taking the goods off shelf; the off-shelf menu offers putting them back on shelf and
     * status -1. The last item in each menu only closes it.
     */
    public final View.OnClickListener moreClickListener = view -> {
        Integer position = (Integer) view.getTag();
        if (position != null) {
            ArtModel model = artAdapter.getItem(position);

            if (listType == 0) {
                new QMUIDialog.MenuDialogBuilder(getContext())
                        .addItems(new String[]{"上首页", "仅供观赏", "下架", "取消"}, (dialog, which) -> {
                            if (which == 0) {
                                // A fresh map from createCommonParams shadows the field of the
                                // same name, so these requests never touch the shared paging map.
                                ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                                params.put("action", "artUpHomeApply");
                                params.put("uid", BaseApplication.getCurrentUser().getUid());
                                params.put("art_id", model.id);
                                // Action 0 leaves the row in place, and its shown label is not
                                // changed locally.
                                submitStatusChange(params, position, 0);

                            } else if (which == 1) {
                                ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                                params.put("action", "saveArtInfo");
                                params.put("uid", BaseApplication.getCurrentUser().getUid());
                                params.put("art_id", model.id);
                                params.put("type", 1);
                                submitStatusChange(params, position, 0);

                            } else if (which == 2) {
                                ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                                params.put("action", "saveArtInfo");
                                params.put("uid", BaseApplication.getCurrentUser().getUid());
                                params.put("art_id", model.id);
                                // Status 10 is the off-shelf value, so the goods leave this list
                                // and action 1 removes the row.
                                params.put("status", 10);
                                submitStatusChange(params, position, 1);
                            }
                            dialog.dismiss();
                        }).show();

            } else if (listType == 1) {
                new QMUIDialog.MenuDialogBuilder(getContext())
                        .addItems(new String[]{"上架", "删除", "取消"}, (dialog, which) -> {
                            if (which == 0) {
                                ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                                params.put("action", "saveArtInfo");
                                params.put("uid", BaseApplication.getCurrentUser().getUid());
                                params.put("art_id", model.id);
                                params.put("status", 5);
                                submitStatusChange(params, position, 1);

                            } else if (which == 1) {
                                ArrayMap<String, Object> params = ApiFactory.createCommonParams();
                                params.put("action", "saveArtInfo");
                                params.put("uid", BaseApplication.getCurrentUser().getUid());
                                params.put("art_id", model.id);
                                // Status -1 is sent for the delete choice; like putting goods on
                                // shelf, it drops the row from this off-shelf list.
                                params.put("status", -1);
                                submitStatusChange(params, position, 1);
                            }
                            dialog.dismiss();
                        }).show();
            }
        }
    };

    // action == 1 removes the item from the list once the request succeeds
    public final void submitStatusChange(ArrayMap<String, Object> params, int position, int action) {
        // The server's message is toasted for success and failure alike, and a row is only removed
        // when the result is a success and action is 1. A network error shows a message from
        // NetworkFactory and leaves the list as it is.
        addDisposables(shopApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    UIHelper.showToast(result.message);
                    if (result.isSuccess() && action == 1) {
                        // Removing a row makes the next load-more page start with rows already
                        // shown, which loadArtList filters out.
                        artAdapter.remove(position);
                        // The full refresh rebinds every row, which rewrites the position tags
                        // that the edit and menu buttons read.
                        mSwipeRefreshLayout.postDelayed(() -> artAdapter.notifyDataSetChanged(), 200L);
                    }
                }, throwable -> {
                    UIHelper.showToast(NetworkFactory.getErrorMessage(throwable));
                    L.e(throwable, throwable.getMessage());
                }));
    }

}
