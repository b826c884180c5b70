/*
 * Shows one of two paged lists for a shop inside a lazily loaded fragment: the shop's artworks, or
 * the shop's fans. setupViews reads the "tag" argument, builds only the matching adapter and fills
 * the shared request map, and loadData then sends each request to whichever adapter exists. Every
 * load asks for the page after the rows already held and appends the reply. Pull-to-refresh clears
 * the list and starts again from page one. For the art list, one timer rewrites each auction row's
 * remaining time every second through the row holders saved while binding.
 */
package com.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.lorratec.user.api.ApiFactory;
import com.shop.R;
import com.shop.activity.ShopActivity;
import com.shop.api.ShopApi;
import com.shop.model.ArtModel;
import com.shop.model.FansResult;
import com.shop.model.ShopArtResult;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.TimeUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class ShopFragment extends DelayLoadFragment implements OnItemClickListener {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;

    public ShopApi shopApi;

    public RecyclerAdapter<ArtModel> artAdapter;
    public RecyclerAdapter<FansResult.Fans> fansAdapter;

    /**
     * One request map is shared by every call: setupViews stores the action, shop_id, uid and
     * page_size once, and each load adds the common parameters and overwrites "page".
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();

    /**
     * Filled only for the art list, keyed by adapter position, with the last holder bound to an
     * auction row at that position.
     */
    public SparseArrayCompat<RecyclerViewHolder> viewHolders;

    /**
     * At most one timer exists; startCountDown creates it only while this field is null, and
     * onDestroyView cancels it and sets it back to null.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void lazyLoad() {
        // lazyLoaded is set true only after a successful response, so after a failed first load a
        // later lazyLoad call tries again.
        if (!lazyLoaded) {
            loadData();
        }
    }

    /**
     * Runs the first load, a reload after an error and each load-more, loading whichever list
     * setupViews created.
     */
    public final void loadData() {
        if (null != artAdapter) {
            loadArts();
        } else if (null != fansAdapter) {
            loadFans();
        }
    }

    /**
     * 加载粉丝列表
     */
    public final void loadFans() {
        // The spinner is shown only when the list is empty, as on the first page or just after a
        // refresh; load-more relies on the list's own footer.
        if (fansAdapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        ApiFactory.appendCommonParams(params);
        // Page size is 10, so the next page is the number of held rows divided by 10, plus one: 0
        // rows gives page 1, 20 rows gives page 3.
        params.put("page", (fansAdapter.getItemCount() / 10) + 1);
        addDisposables(shopApi.getFansList(params).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            mSwipeRefreshLayout.setRefreshing(false);
            if (null != result.data && !ListUtils.isEmpty(result.data.fans)) {
                fansAdapter.addAll(result.data.fans);
                // Reaching the last page shows the no-more footer instead of re-arming load-more.
                if (result.data.page == result.data.totalPage) {
                    mSuperRecyclerView.showNoMore();
                } else {
                    mSuperRecyclerView.loadMoreComplete();
                }
            } else if (fansAdapter.isEmpty()) {
                mSuperRecyclerView.showEmpty();
            } else {
                mSuperRecyclerView.loadMoreComplete();
            }
            lazyLoaded = true;
        }, e -> {
            // On failure with no rows the full error view is shown; with rows already held, the
            // list keeps them and only ends the load-more.
            if (fansAdapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSuperRecyclerView.showError();
            } else {
                mSuperRecyclerView.loadMoreComplete();
            }
            L.e(e, e.getMessage());
        }));
    }

    /**
     * 加载艺术品列表
     */
    public final void loadArts() {
        if (artAdapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        ApiFactory.appendCommonParams(params);
        params.put("page", (artAdapter.getItemCount() / 10) + 1);
        // The generic reply is reduced to a ShopArtResult here, read from the "shopArtResult"
        // member of its data object.
        addDisposables(shopApi.postRequest(params).map(result -> {
            if (result.isSuccess()) {
                JsonObject dataObj = (JsonObject) result.data;
                if (dataObj.has("shopArtResult")) {
                    return GsonUtils.fromJson(dataObj.get("shopArtResult"), ShopArtResult.class);
                }
            }
            // A failed reply or a missing member yields an empty result, which the subscriber
            // handles like an empty page instead of an error.
            return new ShopArtResult();
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            mSwipeRefreshLayout.setRefreshing(false);
            if (ListUtils.isEmpty(result.artList)) {
                if (artAdapter.isEmpty()) {
                    mSuperRecyclerView.showEmpty();
                } else {
                    mSuperRecyclerView.loadMoreComplete();
                }
            } else {
                artAdapter.addAll(result.artList);
                if (result.page == result.totalPage) {
                    mSuperRecyclerView.showNoMore();
                } else {
                    mSuperRecyclerView.loadMoreComplete();
                }
            }
            lazyLoaded = true;
        }, e -> {
            if (artAdapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSuperRecyclerView.showError();
            } else {
                mSuperRecyclerView.loadMoreComplete();
            }
            L.e(e, e.getMessage());
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_super_recycler;
    }

    @Override
    public void onDestroyView() {
        // Stops the ticking before the views go away; the saved holders are cleared in the same
        // step because only the art list creates both.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
            viewHolders.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        final Context context = getContext();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A missing "tag" counts as 1 and selects the art list; any other value selects the fans
        // list, and getArguments() must not be null.
        if (1 == getArguments().getInt("tag", 1)) {
            final int avatarSize = getResources().getDimensionPixelOffset(R.dimen.dimen_36dp);
            artAdapter = new RecyclerAdapter<ArtModel>(context, R.layout.item_art_list) {

                @Override
                public void bindItem(RecyclerViewHolder holder, ArtModel item, int position) {
                    if (null != item.imgInfo) {
                        ImageLoadFactory.loadImage(ShopFragment.this, item.imgInfo.maxUrl, holder.getImageView(R.id.iv_goods));
                    }
                    if (null != item.artistAvatar) {
                        GlideApp.with(ShopFragment.this)
                                .load(item.artistAvatar.miniUrl)
                                .placeholder(R.mipmap.default_head_portrait)
                                .error(R.mipmap.default_head_portrait)
                                .override(avatarSize).into(holder.getImageView(R.id.iv_artist));
                    }
                    holder.getText(R.id.tv_goods_name).setText(item.title);
                    holder.getText(R.id.tv_goods_info).setText(String.format("%s/%s/%s", item.standard, item.material, item.productionYear));
                    holder.getText(R.id.tv_scan_num).setText(item.loveNum);
                    final TextView tv_current_price = holder.getText(R.id.tv_current_price);
                    final TextView tv_count_down_time = holder.getText(R.id.tv_count_down_time);
                    final TextView tv_auction_num = holder.getText(R.id.tv_auction_num);
                    // Only type 4 rows show the price label, countdown and auction count; the
                    // other types hide them and show a fixed text or a price.
                    if (4 == item.type) {
                        holder.findView(R.id.tv_current_price_label).setVisibility(View.VISIBLE);
                        tv_count_down_time.setVisibility(View.VISIBLE);
                        tv_auction_num.setVisibility(View.VISIBLE);
                        if (null != item.auctionInfo) {
                            tv_current_price.setText(StringUtils.formatPriceText(item.auctionInfo.price));
                            tv_count_down_time.setText(item.auctionInfo.countTime);
                            tv_auction_num.setText(item.auctionInfo.nums);
                            // Saving the holder lets the timer rewrite this row's countdown
                            // without rebinding it, and the first auction row bound starts the
                            // timer.
                            viewHolders.put(position, holder);
                            startCountDown();
                        }
                    } else {
                        holder.findView(R.id.tv_current_price_label).setVisibility(View.GONE);
                        tv_count_down_time.setVisibility(View.GONE);
                        tv_auction_num.setVisibility(View.GONE);
                        if (1 == item.type) {
                            tv_current_price.setText("仅供欣赏");
                        } else if (2 == item.type) {
                            tv_current_price.setText(StringUtils.formatPriceText(item.price));
                        } else {
                            tv_current_price.setText("议价");
                        }
                    }
                }
            };
            artAdapter.setOnItemClickListener(this);
            mSuperRecyclerView.setAdapter(artAdapter);
            params.put("action", "getShopDetail");
            viewHolders = new SparseArrayCompat<>();
        } else {
            final int avatarSize = getResources().getDimensionPixelOffset(R.dimen.dimen_48dp);
            fansAdapter = new RecyclerAdapter<FansResult.Fans>(context, R.layout.item_fans_list) {

                @Override
                public void bindItem(RecyclerViewHolder holder, FansResult.Fans item, int position) {
                    if (null != item.imgInfo) {
                        GlideApp.with(ShopFragment.this)
                                .load(item.imgInfo.miniUrl)
                                .error(R.mipmap.default_head_portrait)
                                .override(avatarSize)
                                .into(holder.getImageView(R.id.iv_artist));
                    }
                    holder.getText(R.id.tv_artist).setText(TextUtils.isEmpty(item.name) ? item.mobile : item.name);
                }
            };
            fansAdapter.setOnItemClickListener(this);
            mSuperRecyclerView.setAdapter(fansAdapter);
            params.put("action", "getFansList");
        }
        // Clearing the adapter makes the next load request page 1 again, and load-more is re-armed
        // in case an earlier page had shown the no-more footer.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (null != artAdapter) {
                artAdapter.clear();
                mSuperRecyclerView.loadMoreComplete();
                mSuperRecyclerView.setLoadMoreEnabled(true);
                loadArts();
            } else if (null != fansAdapter) {
                fansAdapter.clear();
                mSuperRecyclerView.loadMoreComplete();
                mSuperRecyclerView.setLoadMoreEnabled(true);
                loadFans();
            }
        });
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadData);
        // Request parameters that stay the same for every page are set once here.
        params.put("shop_id", getArguments().getString("shop_id"));
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("page_size", 10);
        // The service is created only here, so setupViews must run before any load.
        shopApi = MyRetrofit.get().createService(ShopApi.class);
    }

    public final void startCountDown() {
        if (null == countDownTimer) {
            // The timer's length is the current epoch time in milliseconds, so it ticks every
            // second until onDestroyView cancels it.
            countDownTimer = new CountDownTimer(System.currentTimeMillis(), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Current time in whole seconds, the same unit as the auction's createTime.
                    final int current_time = (int) (System.currentTimeMillis() / 1000);
                    final int count = artAdapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        ArtModel item = artAdapter.getItem(i);
                        if (null != item.auctionInfo) {
                            // Remaining seconds are the start time plus the time limit in hours,
                            // minus now: createTime 1000 and timeLimit 2 give 1000 + 7200 = 8200,
                            // and at 8000 that leaves 200 seconds.
                            int count_down_time = StringUtils.parseInt(item.auctionInfo.createTime, 0)
                                    + (StringUtils.parseInt(item.auctionInfo.timeLimit, 0) * 60 * 60) - current_time;
                            // A result of 1 second or less is shown as finished, and every item's
                            // text is updated even when its row is off screen, so a later bind
                            // shows the current value.
                            if (count_down_time > 1) {
                                item.auctionInfo.countTime = String.format("距离结束:%s", TimeUtils.formatDuration(count_down_time));
                            } else {
                                item.auctionInfo.countTime = "已结束";
                            }

                            // A row may have been recycled for another position, so the stored
                            // holder is written only while it still shows this item.
                            RecyclerViewHolder holder = viewHolders.get(i);
                            if (null != holder && holder.getAdapterPosition() == i) {
                                holder.getText(R.id.tv_count_down_time).setText(item.auctionInfo.countTime);
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (null != artAdapter) {
            final ArtModel artModel = artAdapter.getItem(position);
            // Type 4 artworks open the auction page and all other types open the detail page, both
            // keyed by the artwork id.
            if (4 == artModel.type) {
                ARouter.getInstance().build("/art/auction")
                        .withString("art_id", artModel.id).navigation();
            } else {
                ARouter.getInstance().build("/art/detail")
                        .withString("art_id", artModel.id).navigation();
            }
        } else if (null != fansAdapter) {
            // Tapping a fan opens ShopActivity for the shop id carried by that fan.
            Bundle bundle = new Bundle(1);
            bundle.putString("shop_id", fansAdapter.getItem(position).shopId);
            startActivity(ShopActivity.class, bundle);
        }
    }

}
