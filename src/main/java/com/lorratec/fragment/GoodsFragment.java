/*
 * Shows one paged list of goods inside a tab, in one of three modes chosen by an integer from the
 * fragment arguments. setupViews reads that mode once, builds the matching adapter and request
 * action, and wires refresh, reload and load-more to loadData. loadData asks the goods API for the
 * next page of ten and appends the reply to the active adapter. Mode 1 also keeps a map from list
 * position to bound view holder, which a one-second CountDownTimer walks to rewrite each row's
 * remaining-time text in place. setupViews must run before loadData, since it creates the API
 * service and fills the request parameters that every later call reuses.
 */
package com.lorratec.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratec.R;
import com.lorratec.activity.ArtDetailActivity;
import com.lorratec.activity.AuctionDetailActivity;
import com.lorratec.api.GoodsApi;
import com.lorratec.model.GoodsResult;
import com.lorratec.user.api.ApiFactory;
import com.shop.activity.ShopActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.TimeUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class GoodsFragment extends DelayLoadFragment implements OnItemClickListener {

    /**
     * Mode read from the arguments; -1 means setupViews has not chosen an adapter yet, so a
     * recreated view reuses the adapter already built instead of building a new one.
     */
    public int tag = -1;

    /**
     * Shared by every mode-1 row; created on the first bind and kept across view recreation so
     * setupViews can start it again.
     */
    public CountDownTimer countDownTimer;
    /**
     * After setupViews with tag 1, 2 or 3, exactly one of these two adapters is non-null, and
     * every method branches on which one is set.
     */
    public RecyclerAdapter<GoodsResult.GoodsModel> goodsAdapter;
    public RecyclerAdapter<GoodsResult.GoodsModel2> goodsAdapter2;
    /**
     * Mode 1 only: maps adapter position to the holder currently showing it, read by the timer on
     * each tick.
     */
    public SparseArrayCompat<RecyclerViewHolder> viewHolders;
    public GoodsApi goodsApi;
    /**
     * Reused and overwritten across calls: action (and tags) are set once per mode, page_size
     * once, and the common parameters and page before each request.
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;
    /**
     * Avatar size in pixels, filled in by the view binding and used to size avatar loads.
     */
    public int dimen_36dp;

    /**
     * Stores the mode under the same key setupViews reads; if the key is missing, setupViews falls
     * back to mode 1.
     */
    public static GoodsFragment newInstance(int tag) {

        Bundle args = new Bundle(1);

        GoodsFragment fragment = new GoodsFragment();

        args.putInt("goods_tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_super_recycler;
    }


    @Override
    public void onDestroyView() {

        // Cancels the timer so it stops writing into holders of the destroyed view, and drops
        // those holders; the timer object itself is kept, and setupViews starts it again when the
        // view is rebuilt.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            viewHolders.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void lazyLoad() {
        // lazyLoaded becomes true only after a successful response, so a failed first load is
        // tried again the next time lazyLoad runs.
        if (!lazyLoaded) loadData();
    }

    /**
     * Requests the page after the ones already shown. The page number comes from the item count
     * with a page size of ten: 0 items gives page 1, 20 items gives page 3, and 25 items also
     * gives 3 because of integer division. The spinner is shown only when the list is empty, so
     * load-more calls keep it hidden.
     */
    public final void loadData() {
        if (goodsAdapter != null) {
            if (goodsAdapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            // Common parameters are appended again on every call, into the same shared map.
            ApiFactory.appendCommonParams(params);
            params.put("page", goodsAdapter.getItemCount() / 10 + 1);
        } else if (goodsAdapter2 != null) {
            if (goodsAdapter2.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            ApiFactory.appendCommonParams(params);
            params.put("page", goodsAdapter2.getItemCount() / 10 + 1);
        }

        // The subscription is registered with the fragment's disposables, and the reply is handled
        // on the main thread because it touches views.
        addDisposables(goodsApi.getGoods(params).observeOn(AndroidSchedulers.mainThread()).subscribe(goodsResult -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (goodsAdapter != null) {
                        // A reply with items appends them; page equal to totalPage marks the end
                        // of the list, otherwise load-more is released for the next page.
                        if (goodsResult.data != null && !ListUtils.isEmpty(goodsResult.data.goods)) {
                            goodsAdapter.addAll(goodsResult.data.goods);
                            // 是否已加载全部内容
                            if (goodsResult.data.page == goodsResult.data.totalPage) {
                                mSuperRecyclerView.showNoMore();
                            } else {
                                mSuperRecyclerView.loadMoreComplete();
                            }
                        } else {
                            // An empty reply shows the empty state only when nothing has been
                            // loaded yet; on a later page it just ends the load-more.
                            if (goodsAdapter.isEmpty()) {

                                mSuperRecyclerView.showEmpty();
                            } else {
                                mSuperRecyclerView.loadMoreComplete();
                            }
                        }
                    } else if (goodsAdapter2 != null) {
                        // Same handling as mode 1, but modes 2 and 3 read the goods2 list from the
                        // reply.
                        if (goodsResult.data != null && !ListUtils.isEmpty(goodsResult.data.goods2)) {
                            goodsAdapter2.addAll(goodsResult.data.goods2);
                            // 是否已加载全部内容
                            if (goodsResult.data.page == goodsResult.data.totalPage) {
                                mSuperRecyclerView.showNoMore();
                            } else {
                                mSuperRecyclerView.loadMoreComplete();
                            }
                        } else {
                            if (goodsAdapter2.isEmpty()) {

                                mSuperRecyclerView.showEmpty();
                            } else {
                                mSuperRecyclerView.loadMoreComplete();
                            }
                        }
                    }
                    lazyLoaded = true;
                }, throwable -> {
                    // On failure an empty list shows the error view, whose reload listener calls
                    // loadData again; a non-empty list keeps its items and only ends the
                    // load-more. The refresh spinner is switched off only in the empty case.
                    if (goodsAdapter != null) {
                        if (goodsAdapter.isEmpty()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSuperRecyclerView.showError();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else if (goodsAdapter2 != null) {
                        if (goodsAdapter2.isEmpty()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSuperRecyclerView.showError();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    }
                    L.e(throwable, throwable.getMessage());
                }
        ));

    }

    /**
     * Configures the list and, on the first call only, picks the mode and builds its adapter;
     * later calls reattach the existing adapter. Tag 1 lists auction goods with a countdown; tags
     * 2 and 3 share a layout and binding and differ in the request action, with tag 3 also sending
     * a tags filter.
     */
    @Override
    public void setupViews() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (tag == -1) {
            // Reads the mode once; if no goods_tag was stored, mode 1 is used.
            tag = getArguments().getInt("goods_tag", 1);
            switch (tag) {
                case 1:
                    goodsAdapter = new RecyclerAdapter<GoodsResult.GoodsModel>(getContext(), R.layout.item_goods_1) {
                        @Override
                        public void bindItem(RecyclerViewHolder holder, GoodsResult.GoodsModel model, int position) {
                            if (model.imgInfo != null)
                                ImageLoadFactory.loadImage(GoodsFragment.this, model.imgInfo.maxUrl, holder.getImageView(R.id.iv_goods));
                            holder.getText(R.id.tv_goods_name).setText(model.title);
                            // Joins standard, material and production year with slashes, e.g.
                            // "a/b/c"; String.format prints a null field as "null".
                            holder.getText(R.id.tv_goods_info).setText(String.format("%s/%s/%s", model.standard, model.material, model.productionYear));
                            holder.getText(R.id.tv_current_price).setText(StringUtils.formatPriceText(model.auctionPrice));
                            ImageView artistIv = holder.getImageView(R.id.iv_artist);
                            // The shop id travels on the avatar view's tag so one shared listener
                            // can serve every row.
                            artistIv.setTag(R.id.tag_image, model.shopId);
                            artistIv.setOnClickListener(shopClickListener);
                            if (model.artistAvatar != null)
                                GlideApp.with(GoodsFragment.this)
                                        .load(model.artistAvatar.miniUrl)
                                        .placeholder(R.mipmap.default_head_portrait)
                                        .error(R.mipmap.default_head_portrait)
                                        .override(dimen_36dp)
                                        .into(holder.getImageView(R.id.iv_artist));
                            else
                                GlideApp.with(GoodsFragment.this).load(R.mipmap.default_head_portrait).into(artistIv);
                            holder.getText(R.id.tv_artist).setText(model.artistName);
                            holder.getText(R.id.tv_auction_num).setText(model.auctionNum);
                            holder.getText(R.id.tv_scan_num).setText(model.loveNum);
                            // Shows the text the timer last stored on the model, so a freshly
                            // bound row stays current until the next tick.
                            holder.getText(R.id.tv_count_down_time).setText(model.countTime);
                            // Each bind records its holder so the timer can update the countdown
                            // text in place; a recycled holder first leaves the position it showed
                            // before. Every bind also calls startCountDown, which builds a timer
                            // only the first time.
                            int oldIndex = viewHolders.indexOfValue(holder);
                            if (oldIndex >= 0) viewHolders.removeAt(oldIndex);
                            viewHolders.put(position, holder);
                            startCountDown();
                        }
                    };
                    goodsAdapter.setOnItemClickListener(this);
                    params.put("action", "appHomePm");
                    // Created before any bind can happen, since binding starts only once the
                    // adapter is attached below.
                    viewHolders = new SparseArrayCompat<>();
                    break;
                case 2:
                    goodsAdapter2 = new RecyclerAdapter<GoodsResult.GoodsModel2>(getContext(), R.layout.item_goods_2) {
                        @Override
                        public void bindItem(RecyclerViewHolder holder, GoodsResult.GoodsModel2 model, int position) {
                            if (model.imgInfo != null)

                                ImageLoadFactory.loadImage(GoodsFragment.this, model.imgInfo.maxUrl, holder.getImageView(R.id.iv_goods));
                            holder.getText(R.id.tv_goods_name).setText(model.title);
                            holder.getText(R.id.tv_goods_info).setText(String.format("%s/%s/%s", model.standard, model.material, model.productionYear));
                            ImageView artistIv = holder.getImageView(R.id.iv_artist);
                            artistIv.setTag(R.id.tag_image, model.shopId);
                            artistIv.setOnClickListener(shopClickListener);
                            if (model.artistAvatar != null) {
                                GlideApp.with(GoodsFragment.this)
                                        .load(model.artistAvatar.miniUrl)
                                        .placeholder(R.mipmap.default_head_portrait)
                                        .error(R.mipmap.default_head_portrait)
                                        .override(dimen_36dp)
                                        .into(artistIv);
                            } else {
                                GlideApp.with(GoodsFragment.this).load(R.mipmap.default_head_portrait).into(artistIv);
                            }
                            holder.getText(R.id.tv_artist).setText(model.artistName);
                            holder.getText(R.id.tv_scan_num).setText(model.loveNum);
                            // Price label depends on type: 1 shows a fixed label without a price,
                            // 2 shows the formatted price, and any other value shows a second
                            // fixed label.
                            if (model.type == 1) {
                                holder.getText(R.id.tv_art_price).setText("仅供欣赏");
                            } else if (model.type == 2) {
                                holder.getText(R.id.tv_art_price).setText(StringUtils.formatPrice(model.price));
                            } else {
                                holder.getText(R.id.tv_art_price).setText("议价");
                            }

                        }
                    };
                    goodsAdapter2.setOnItemClickListener(this);
                    params.put("action", "appHomeTj");
                    break;
                case 3:
                    goodsAdapter2 = new RecyclerAdapter<GoodsResult.GoodsModel2>(getContext(), R.layout.item_goods_2) {
                        @Override
                        public void bindItem(RecyclerViewHolder holder, GoodsResult.GoodsModel2 model, int position) {
                            if (model.imgInfo != null)
                                ImageLoadFactory.loadImage(GoodsFragment.this, model.imgInfo.maxUrl, holder.getImageView(R.id.iv_goods));
                            holder.getText(R.id.tv_goods_name).setText(model.title);
                            holder.getText(R.id.tv_goods_info).setText(String.format("%s/%s/%s", model.standard, model.material, model.productionYear));
                            ImageView artistIv = holder.getImageView(R.id.iv_artist);
                            artistIv.setTag(R.id.tag_image, model.shopId);
                            artistIv.setOnClickListener(shopClickListener);
                            if (model.artistAvatar != null)
                                GlideApp.with(GoodsFragment.this)
                                        .load(model.artistAvatar.miniUrl)
                                        .placeholder(R.mipmap.default_head_portrait)
                                        .error(R.mipmap.default_head_portrait)
                                        .override(dimen_36dp)
                                        .into(holder.getImageView(R.id.iv_artist));
                            else
                                GlideApp.with(GoodsFragment.this).load(R.mipmap.default_head_portrait).into(artistIv);
                            holder.getText(R.id.tv_artist).setText(model.artistName);
                            holder.getText(R.id.tv_scan_num).setText(model.loveNum);
                            if (model.type == 1) {
                                holder.getText(R.id.tv_art_price).setText("仅供欣赏");
                            } else if (model.type == 2) {
                                holder.getText(R.id.tv_art_price).setText(StringUtils.formatPrice(model.price));
                            } else {
                                holder.getText(R.id.tv_art_price).setText("议价");
                            }

                        }
                    };
                    goodsAdapter2.setOnItemClickListener(this);
                    params.put("action", "appHomeTh");
                    // The tags filter is sent only in mode 3 and stays in params for all of its
                    // requests.
                    params.put("tags", "44");
                    break;
            }
        }
        if (goodsAdapter != null) {
            mSuperRecyclerView.setAdapter(goodsAdapter);
            // Restarts a timer left from an earlier view so countdowns resume; on first setup no
            // timer exists yet and the first bind creates it.
            if (countDownTimer != null)
                countDownTimer.start();
        } else if (goodsAdapter2 != null) {
            mSuperRecyclerView.setAdapter(goodsAdapter2);
        } else {
            // Any other tag leaves both adapters null, so setup stops here without listeners, API
            // service or page size.
            return;
        }
        // Pull-to-refresh empties the list so loadData computes page 1; in mode 1, clearing
        // viewHolders drops positions that no longer match rows. Load-more is reset and re-enabled
        // before the request.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (goodsAdapter != null) {
                goodsAdapter.clear();
                viewHolders.clear();
                mSuperRecyclerView.loadMoreComplete();
                mSuperRecyclerView.setLoadMoreEnabled(true);
                loadData();
            } else if (goodsAdapter2 != null) {
                goodsAdapter2.clear();
                mSuperRecyclerView.loadMoreComplete();
                mSuperRecyclerView.setLoadMoreEnabled(true);
                loadData();
            }

        });
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadData);
        // loadData uses this service, so it can only run after this point.
        goodsApi = MyRetrofit.get().createService(GoodsApi.class);
        // Ten items per page, matching the divisor loadData uses to compute the page number.
        params.put("page_size", 10);
    }

    /**
     * Opens the shop screen for the id stored on the clicked avatar; a row whose shopId is null
     * does nothing.
     */
    public final View.OnClickListener shopClickListener = view -> {
        String shopId = (String) view.getTag(R.id.tag_image);
        if (shopId != null) {
            Bundle args = new Bundle(1);
            args.putString("shop_id", shopId);
            startActivity(ShopActivity.class, args);

        }
    };

    /**
     * Builds and starts the timer on the first call; later calls, one per bind, do nothing. Its
     * total length is the current epoch time in milliseconds, so in practice it keeps ticking
     * every second until onDestroyView cancels it.
     */
    public final void startCountDown() {
        if (countDownTimer == null) countDownTimer = new CountDownTimer(System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick recomputes all items, not just visible ones, storing the text on the
                // model so rows bound later show it too.
                int count = goodsAdapter.getItemCount();
                if (count > 0) {
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    for (int i = 0; i < count; i++) {
                        GoodsResult.GoodsModel model = goodsAdapter.getItem(i);
                        // Remaining seconds = createTime + timeLimit hours - now; e.g. createTime
                        // 1000, timeLimit 2 and now 8000 give 1000 + 7200 - 8000 = 200 seconds.
                        // Unparsable values count as 0.
                        int time = StringUtils.parseInt(model.createTime, 0) + StringUtils.parseInt(model.timeLimit, 0) * 3600 - currentTime;
                        // A result of 1 or less, negatives included, shows the ended label.
                        if (time > 1) {
                            model.countTime = String.format("距离结束:%s", TimeUtils.formatDuration(time));
                        } else {
                            model.countTime = "已结束";
                        }
                        // Holders are looked up by adapter position; a position with no bound
                        // holder only updates its model.
                        RecyclerViewHolder holder = viewHolders.get(i);
                        if (holder != null) holder.getText(R.id.tv_count_down_time).setText(model.countTime);
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Opens the detail screen for the tapped item: auction detail in mode 1, art detail in modes 2
     * and 3, both keyed by the item id under art_id.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (goodsAdapter != null) {
            GoodsResult.GoodsModel model = goodsAdapter.getItem(position);
            Bundle args = new Bundle(1);
            args.putString("art_id", model.id);
            startActivity(AuctionDetailActivity.class, args);
        } else if (goodsAdapter2 != null) {
            GoodsResult.GoodsModel2 model = goodsAdapter2.getItem(position);
            Bundle args = new Bundle(1);
            args.putString("art_id", model.id);
            startActivity(ArtDetailActivity.class, args);
        }
    }
}
