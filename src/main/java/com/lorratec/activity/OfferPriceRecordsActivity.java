/*
 * Lists the offer records for one artwork, whose id comes from the art_id intent extra, as a paged
 * list with pull-to-refresh, load-more and reload. initData looks up the views itself, builds the
 * adapter, wires the listeners and fills the shared params, then calls loadData. loadData asks
 * offerRecordApi for the next page, computing the page from the rows held, and appends the
 * returned rows. Rows with state 1 are drawn selected with one label, and all others unselected
 * with another.
 */
package com.lorratec.activity;

import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratec.R;
import com.lorratec.api.OfferRecordApi;
import com.lorratec.model.OfferPriceResult;
import com.lorratec.user.api.ApiFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.DateUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.DividerItemDecoration;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * Desc:报价记录
 */
public class OfferPriceRecordsActivity extends BaseActivity {
    /**
     * Found by id in initData, so both are null until it runs.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;

    public OfferRecordApi offerRecordApi;
    /**
     * Shared query map: action, page_size, uid and art_id are set once, and page is replaced on
     * every load.
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();
    public RecyclerAdapter<OfferPriceResult.OfferPrice> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_refresh_recycler;
    }

    @Override
    public void initData() {
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);

        mSuperRecyclerView = findViewById(R.id.mSuperRecyclerView);
        mSuperRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_white));
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        adapter = new RecyclerAdapter<OfferPriceResult.OfferPrice>(this, R.layout.item_offer_price) {
            @Override
            public void bindItem(RecyclerViewHolder holder, OfferPriceResult.OfferPrice item, int position) {
                // 手机
                holder.getText(R.id.tv_mobile).setText(item.mobile);
                // 状态
                TextView tv_tips = holder.getText(R.id.tv_tips);
                // 报价
                holder.getText(R.id.tv_price).setText(StringUtils.formatPriceText(item.price));

                // Both branches set the text and the selected state, so a recycled row never keeps
                // the previous item's look.
                if (item.state == 1) {
                    tv_tips.setText("\u9886\u5148");
                    holder.itemView.setSelected(true);
                } else {
                    tv_tips.setText("\u6dd8\u6c70");
                    holder.itemView.setSelected(false);
                }
                // 报价时间
                holder.getText(R.id.tv_time).setText(DateUtils.formatTime(item.time * 1000L));
            }
        };

        mSuperRecyclerView.setAdapter(adapter);

        // Clearing first makes the next request ask for page 1, and load-more is re-enabled in
        // case showNoMore had stopped it.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            adapter.clear(); // 清空数据
            mSuperRecyclerView.loadMoreComplete();
            mSuperRecyclerView.setLoadMoreEnabled(true);
            loadData();
        });

        // Reload from the error view and load-more both request the page after the rows already
        // held.
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadData);

        // 查询
        params.put("action", "getOfferList");
        params.put("page_size", 10);
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        // A missing extra puts null as art_id.
        params.put("art_id", getIntent().getStringExtra("art_id"));
        // 提交请求
        offerRecordApi = MyRetrofit.get().createService(OfferRecordApi.class);
        // The first load needs the adapter, params and service above to be ready.
        loadData();
    }

    public final void loadData() {
        // The spinner is shown only when the list is empty, that is on the first load or after a
        // refresh.
        if (adapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        ApiFactory.appendCommonParams(params);
        // Ten rows per page, matching page_size: 0 rows ask for page 1, 10 rows for page 2, 30
        // rows for page 4.
        params.put("page", adapter.getItemCount() / 10 + 1);

        addDisposables(offerRecordApi.getOfferRecords(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (null != result.data && !ListUtils.isEmpty(result.data.offerList)) {
                        // The whole returned page is appended as it comes.
                        adapter.addAll(result.data.offerList);
                        // 判断是否是最后一页，最后一页数据加载完后需要调用{@link SuperRecyclerView#showNoMore()}方法
                        if (result.data.page == result.data.totalPage) {
                            // Page 3 of totalPage 3 ends loading; any earlier page leaves
                            // load-more on for the next scroll.
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else {
                        // A null or empty page with no rows shows the empty view. Otherwise there
                        // is no more to load.
                        if (adapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.showNoMore();
                        }
                    }
                }, e -> {
                    // With nothing shown, the spinner is stopped and the error view offers reload;
                    // otherwise only the load-more state is reset so scrolling can retry.
                    if (adapter.isEmpty()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(e, e.getMessage());
                }));
    }
}
