/*
 * Shows the current user's saved collection as a paged list with pull-to-refresh, load-more and
 * reload, and lets each row be opened, shared, added to the cart or removed. initData builds the
 * adapter, wires the listeners and fills the shared query params, then calls loadData, which
 * requests the next page and appends it. Each row's share and more buttons use one listener apiece
 * and carry their data in view tags set during binding. The more menu stores the tapped row in
 * menuPosition, and its choices call addToCart or deleteCollection, which send their own requests
 * through the same collectionApi.
 */
package com.lorratec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.lorratec.R;
import com.lorratec.api.CollectionApi;
import com.lorratec.model.CollectionResult;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.model.ShareInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.ListUtils;
import org.brisarex.util.StringUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * Desc:我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Both views are assigned by MyCollectionActivity_ViewBinding and are used by initData and by
     * every load callback.
     */
    @BindView(R.id.mSwipeRefreshLayout) public SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.mSuperRecyclerView) public SuperRecyclerView mSuperRecyclerView;

    /**
     * Created in initData before the first loadData; the list query and both submit calls go
     * through it.
     */
    public CollectionApi collectionApi;
    /**
     * Query map kept for the life of the screen: action, uid and page_size are set once in
     * initData, and each loadData adds the common params and overwrites page.
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();
    public RecyclerAdapter<CollectionResult.Collection> adapter;
    /**
     * One listener shared by every row's share button; it reads the ShareInfo that bindItem stored
     * as the button tag, and a missing tag does nothing.
     */
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareInfo info = (ShareInfo) v.getTag();
            if (info != null) {
                ShareUtils.share(MyCollectionActivity.this, new ShareModel()
                        .setTitle(info.title)
                        .setContent(info.content)
                        .setThumb(info.imgUrl)
                        .setUrl(info.url));
            }
        }
    };

    /**
     * Built on the first tap of a more button and reused afterwards, so its item list is fixed
     * once.
     */
    public QMUIDialog menuDialog;
    // 菜单对应的条目位置，每次点击时更新
    private int menuPosition;
    /**
     * Shared by every row's more button, whose tag is the adapter position set in bindItem.
     */
    public final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Integer position = (Integer) v.getTag();
            if (null != position) {
                // The dialog's click handler is created only once, so it reads this field at click
                // time instead of capturing the first tapped position.
                menuPosition = position;
                if (null == menuDialog) {
                    String[] items = new String[]{"\u52a0\u5165\u8d2d\u7269\u8f66", "\u53d6\u6d88\u6536\u85cf", "\u53d6\u6d88"};
                    menuDialog = new QMUIDialog.MenuDialogBuilder(MyCollectionActivity.this)
                            .addItems(items, (dialog, which) -> {
                                if (which == 0) { // 加入购物车
                                    addToCart(menuPosition);
                                } else if (which == 1) { // 取消收藏
                                    deleteCollection(menuPosition);
                                }
                                dialog.dismiss();
                            }).create();
                }
                menuDialog.show();
            }
        }
    };

    /**
     * Loads the next page and appends it. The page number comes from the rows already held, using
     * the same size of 10 as page_size: 0 rows gives page 1, 20 rows gives page 3. After a row is
     * removed, 19 rows give page 2 again and its first 9 rows, already held, are skipped. Refresh
     * clears the adapter first, so it restarts at page 1.
     */
    public final void loadData() {
        // The spinner is shown only for a first load or a refresh; a load-more into a non-empty
        // list leaves it off.
        if (adapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        ApiFactory.appendCommonParams(params);
        params.put("page", adapter.getItemCount() / 10 + 1);
        addDisposables(collectionApi.getCollections(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (null != result.data && !ListUtils.isEmpty(result.data.collectionList)) {
                        adapter.addAll(ListUtils.notHeld(result.data.collectionList, adapter.getItemCount(), 10));
                        // 判断是否是最后一页，最后一页数据加载完后需要调用{@link SuperRecyclerView#showNoMore()}方法
                        if (result.data.page == result.data.totalPage) {
                            // With page 3 of totalPage 3 this ends loading; with page 2 of 3,
                            // loadMoreComplete below lets the next scroll request page 3.
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else {
                        // A null or empty page with no rows shows the empty view. With rows
                        // already shown, there is no more to load.
                        if (adapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.showNoMore();
                        }
                    }
                }, e -> {
                    // On failure with nothing shown, the spinner started above is stopped and the
                    // error view lets reload call loadData again; with rows shown, only the
                    // load-more state is ended so another scroll can retry.
                    if (adapter.isEmpty()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(e, e.getMessage());
                }));
    }

    public final void deleteCollection(final int position) {
        // A fresh map, so the shared list query in params is not changed.
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", "deleteCollection");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        // Reads the row at position when the request is built; the response callback later removes
        // by that same position.
        params.put("collection_id", adapter.getItem(position).id);
        addDisposables(collectionApi.submit(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The server message is shown whether or not the removal succeeded.
                    UIHelper.showToast(result.message);
                    if (result.isSuccess()) {
                        adapter.remove(position);
                        // The full refresh, posted 200 ms later, rebinds every row so each more
                        // button's position tag matches the shifted rows after the removal.
                        mSwipeRefreshLayout.postDelayed(() -> adapter.notifyDataSetChanged(), 200);
                    }
                }, e -> {
                    // On request failure a fixed message is shown and the list is left as it is.
                    UIHelper.showToast("\u53d6\u6d88\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                    L.e(e, e.getMessage());
                }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_refresh_recycler;
    }

    @Override
    public void initData() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 图片大小
        final int IMAGE_WIDTH = QMUIDisplayHelper.dpToPx(130);
        final int IMAGE_HEIGHT = QMUIDisplayHelper.dpToPx(100);

        adapter = new RecyclerAdapter<CollectionResult.Collection>(this, R.layout.item_order_list) {
            @Override
            public void bindItem(RecyclerViewHolder holder, CollectionResult.Collection item, int position) {
                // Loads the small image at the 130 by 100 dp size computed above, cropped to fill
                // it, with the same drawable as placeholder and error image.
                GlideApp.with(MyCollectionActivity.this)
                        .load(item.imgInfo.miniUrl)
                        .placeholder(R.drawable.default_image_loading_bg)
                        .error(R.drawable.default_image_loading_bg)
                        .override(IMAGE_WIDTH, IMAGE_HEIGHT)
                        .centerCrop()
                        .into(holder.getImageView(R.id.iv_art));
                // 收藏状态
                holder.getText(R.id.tv_order_state).setText(item.displayStatus);
                // 作品名
                holder.getText(R.id.tv_order_title).setText(item.artName);
                // 艺术家
                TextView tv_artist = holder.getText(R.id.tv_order_info);
                // The artist name is written first and a fixed suffix appended, so a rebound row
                // never keeps an earlier append.
                tv_artist.setText(item.artistName);
                tv_artist.append("\u4f5c\u54c1");
                // 价格
                holder.getText(R.id.tv_order_price).setText(StringUtils.formatPriceText(item.price));
                // 日期
                holder.getText(R.id.tv_order_date).setText(item.time);
                // 分享
                QMUIRoundButton button = holder.findView(R.id.btn_share);
                // The item's own ShareInfo is reused, with its image replaced by the row's small
                // image, before being tagged on the share button.
                ShareInfo shareInfo = item.shareInfo;
                shareInfo.imgUrl = item.imgInfo.miniUrl; // 替换图片
                button.setTag(shareInfo);
                button.setOnClickListener(shareClickListener);
                // 更多
                button = holder.findView(R.id.btn_more);
                // The adapter position at bind time; moreClickListener copies it into
                // menuPosition.
                button.setTag(position);
                button.setOnClickListener(moreClickListener);
            }
        };

        // Row taps go to onItemClick below.
        adapter.setOnItemClickListener(this);
        mSuperRecyclerView.setAdapter(adapter);

        // Refresh empties the adapter first so loadData computes page 1, and re-enables load-more
        // in case showNoMore had ended it.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            adapter.clear(); // 清空数据
            mSuperRecyclerView.loadMoreComplete();
            mSuperRecyclerView.setLoadMoreEnabled(true);
            loadData();
        });

        // Reload from the error view and load-more both just request the page after the rows
        // already held.
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadData);

        // 查询收藏参数
        params.put("action", "getCollectionList");
        // Needs a current user; its uid is read here once and reused for every page.
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("page_size", 10);
        // 请求数据
        collectionApi = MyRetrofit.get().createService(CollectionApi.class);
        // The service, params and adapter set up above must all exist before this first load,
        // which reads each of them.
        loadData();
    }

    @Override
    public void onItemClick(View view, int position) {
        // 作品详情
        CollectionResult.Collection item = adapter.getItem(position);
        // Capacity hint of one for the single art_id entry.
        Bundle bundle = new Bundle(1);
        bundle.putString("art_id", item.artId);
        // artType 4 opens the auction detail screen; every other type opens the plain art detail
        // screen.
        if (item.artType == 4) { // 拍卖
            openActivity(AuctionDetailActivity.class, bundle);
        } else {
            openActivity(ArtDetailActivity.class, bundle);
        }
    }

    public final void addToCart(Integer position) {
        final CollectionResult.Collection item = adapter.getItem(position);
        // Checks run in order, so a status of 10 wins over any type; a request is sent only when
        // status isn't 10 and artType is not 1, 3 or 4, e.g. status 0 with artType 2.
        if (item.status == 10) { // 下架
            UIHelper.showToast("\u8be5\u5546\u54c1\u5df2\u4e0b\u67b6");
        } else if (item.artType == 1) {
            UIHelper.showToast("\u4ec5\u4f9b\u6b23\u8d4f");
        } else if (item.artType == 3) { // 议价
            UIHelper.showToast("\u8bae\u4ef7\u5546\u54c1\u4e0d\u80fd\u52a0\u5165\u8d2d\u7269\u8f66");
        } else if (item.artType == 4) { // 拍卖
            UIHelper.showToast("\u7ade\u62cd\u5546\u54c1\u4e0d\u80fd\u52a0\u5165\u8d2d\u7269\u8f66");
        } else {
            ArrayMap<String, Object> params = ApiFactory.createCommonParams();
            params.put("action", "addCart");
            params.put("uid", BaseApplication.getCurrentUser().getUid());
            params.put("shop_id", item.shopId);
            params.put("goods_id", item.artId);
            params.put("num", "1"); // 数量
            params.put("type", "1"); // 类型
            addDisposables(collectionApi.submit(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        UIHelper.showToast(result.message);
                        if (result.isSuccess()) {
                            // After a successful add the cart screen is opened; the server message
                            // is shown either way.
                            openActivity(ShopCartActivity.class);
                        }
                    }, e -> {
                        UIHelper.showToast("\u6dfb\u52a0\u8d2d\u7269\u8f66\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        L.e(e, e.getMessage());
                    }));
        }
    }
}
