/*
 * Shows artworks from a shop-arts query in a two-column paged grid, and a tap opens an auction or
 * art detail page. Refresh, reload and load-more all go through loadDeals, which sends the shared
 * params map to GoodsApi.getShopArts and appends the results to the adapter. setupViews must run
 * first: it creates the adapter, puts the fixed params and creates goodsApi, and loadDeals uses
 * all three.
 */
package com.lorratec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratec.R;
import com.lorratec.activity.ArtDetailActivity;
import com.lorratec.activity.AuctionDetailActivity;
import com.lorratec.api.GoodsApi;
import com.lorratec.user.api.ApiFactory;
import com.shop.model.ArtModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.StringUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.DividerGridItemDecoration;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class DealFragment extends DelayLoadFragment implements OnItemClickListener {


  public SwipeRefreshLayout mSwipeRefreshLayout;
  public SuperRecyclerView mSuperRecyclerView;

  public GoodsApi goodsApi;

  /**
   * Request parameters shared by every call. action and page_size are put once, while the common
   * params and page are written again on each load.
   */
  public ArrayMap<String, Object> params = new ArrayMap<>();

  public RecyclerAdapter<ArtModel> adapter;

  @Override public int getLayoutId() {
    return R.layout.layout_super_recycler;
  }

  @Override
  public void lazyLoad() {
    // lazyLoaded is set after any successful response, so only a failed first load leads to
    // another try here.
    if (!lazyLoaded) {
      loadDeals();
    }
  }

  public final void loadDeals() {
    // The spinner is shown only when the list is empty; later pages don't show it.
    if (adapter.isEmpty())
      mSwipeRefreshLayout.setRefreshing(true);
    ApiFactory.appendCommonParams(params);
    // 16 items per page, matching page_size: 0 items gives page 1 and 32 items give page 3.
    params.put("page", adapter.getItemCount() / 16 + 1);
    addDisposables(
        goodsApi.getShopArts(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {
              mSwipeRefreshLayout.setRefreshing(false);
              // When data is missing, the empty view shows if nothing is loaded; otherwise
              // load-more ends.
              if (result.data != null) {
                adapter.addAll(result.data.artList);
                if (result.data.page == result.data.totalPage) {
                  mSuperRecyclerView.showNoMore();
                } else {
                  mSuperRecyclerView.loadMoreComplete();
                }
              } else {
                if (adapter.isEmpty()) {
                  mSuperRecyclerView.showEmpty();
                } else {
                  mSuperRecyclerView.loadMoreComplete();
                }
              }
              lazyLoaded = true;
            }, throwable -> {
              // With nothing shown, the spinner stops and the error view replaces the list;
              // otherwise only load-more ends. The error is logged in both cases.
              if (adapter.isEmpty()) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSuperRecyclerView.showError();
              } else {
                mSuperRecyclerView.loadMoreComplete();
              }
              L.error(throwable, throwable.getMessage());
            })
    );
  }

  @Override public void onItemClick(View itemView, int position) {
    ArtModel item = adapter.getItem(position);
    // type 4 items open the auction detail page
    if (4 == item.type) {
      Bundle bundle = new Bundle(1);
      bundle.putString("art_id", item.id);
      startActivity(AuctionDetailActivity.class, bundle);
    } else {
      Bundle bundle = new Bundle(1);
      bundle.putString("art_id", item.id);
      startActivity(ArtDetailActivity.class, bundle);
    }
  }

  @Override public void setupViews() {
    final Context context = getContext();

    mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    mSuperRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    mSuperRecyclerView.addItemDecoration(new DividerGridItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.divider_12dp)));

    // The adapter and the fixed params are set only once, so a recreated view keeps the loaded
    // items.
    if (adapter == null) {
      adapter = new RecyclerAdapter<ArtModel>(getContext(), R.layout.item_grid_deal) {
        @Override public void bindItem(RecyclerViewHolder holder, ArtModel item, int position) {
          if (item.imgInfo != null) {
            ImageLoadFactory.loadImage(DealFragment.this, item.imgInfo.maxUrl, holder.getImageView(R.id.iv_deal));
          }
          holder.getText(R.id.tv_deal).setText(item.title);
          holder.getText(R.id.tv_artist).setText(item.artistName);
          // The auction price is used instead of the list price whenever auction info is present.
          if (item.auctionInfo != null) {
            holder.getText(R.id.tv_deal_price).setText(StringUtils.formatPriceText(item.auctionInfo.price));
          } else {
            holder.getText(R.id.tv_deal_price).setText(StringUtils.formatPriceText(item.price));
          }
        }
      };
      adapter.setOnItemClickListener(this);
      params.put("action", "appHomeCj");
      params.put("page_size", 16);
    }
    mSuperRecyclerView.setAdapter(adapter);

    // Refresh empties the list, so the next page number is 1.
    mSwipeRefreshLayout.setOnRefreshListener(() -> {
      if (adapter != null) {
        adapter.clear();
        mSuperRecyclerView.loadMoreComplete();
        mSuperRecyclerView.setLoadMoreEnabled(true);
        loadDeals();
      }
    });
    mSuperRecyclerView.setOnReloadListener(this::loadDeals);
    mSuperRecyclerView.setOnLoadMoreListener(this::loadDeals);

    // Created last in setup. loadDeals calls it, so no load may start before setupViews has run.
    goodsApi = MyRetrofit.get().createService(GoodsApi.class);
  }
}
