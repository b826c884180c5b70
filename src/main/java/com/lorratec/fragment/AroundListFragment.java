/*
 * Shows a paged list of shops; each row has an avatar, a name, a strip of artwork thumbnails and a
 * link into the shop. Paging state lives in the adapter's item count and in one params map reused
 * for every request. loadData computes the next page from that count, posts the map and appends
 * the reply, and refresh, reload and load-more all go through it. The first load waits for
 * lazyLoad and is tried again on later lazyLoad calls until a non-empty page arrives. Thumbnails
 * open an image gallery and the link opens the shop page, through two listeners shared by all
 * rows.
 */
package com.lorratec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratec.R;
import com.lorratec.api.AroundApi;
import com.lorratec.model.ArtistShopResult;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.shop.activity.ShopActivity;
import com.shop.model.ArtModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.brisarex.activity.ImageGalleryActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.ListUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

public class AroundListFragment extends DelayLoadFragment {
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;
    public AroundApi aroundApi;
    /**
     * Shared request body: action, page_size and type are set once in setupViews, and page is set
     * on each load.
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();
    public RecyclerAdapter<ArtistShopResult.ArtistShop> adapter;
    public LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Pixel size of the avatar, filled in by AroundListFragment_ViewBinding and used as the
     * avatar's load size.
     */
    public int dimen_48dp;

    /**
     * One listener serves every row; the shop id comes from the view's plain tag, which bindItem
     * sets.
     */
    public final View.OnClickListener shopClickListener = v -> {
        String shopId = (String) v.getTag();
        Bundle bundle = new Bundle(1);
        bundle.putString("shop_id", shopId);
        startActivity(ShopActivity.class, bundle);
    };

    /**
     * Reads the ArtModel stored under tag_image. bindItem sets it only on thumbnails whose imgInfo
     * is non-null, so maxUrl can be read here.
     */
    public final View.OnClickListener imageClickListener = v -> {
        ArtModel item = (ArtModel) v.getTag(R.id.tag_image);
        if (item == null) return;
        Bundle bundle = new Bundle(1);
        bundle.putString("_images", item.imgInfo.maxUrl);
        // type is passed only when it is 4; any other type leaves the key out.
        if (item.type == 4) {
            bundle.putInt("type", 4);
        }
        bundle.putString("art_id", item.id);
        startActivity(ImageGalleryActivity.class, bundle);
    };

    /**
     * The tag goes into the arguments, which the framework keeps when it recreates the fragment;
     * setupViews maps 1 to request type 15 and any other value to 10.
     */
    public static AroundListFragment newInstance(int tag) {
        AroundListFragment fragment = new AroundListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("shop_tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void lazyLoad() {
        // lazyLoaded is set only after a non-empty page arrives, so an empty reply or an error
        // lets the next lazyLoad call try again.
        if (!lazyLoaded) {
            loadData();
        }
    }

    public final void loadData() {
        // The spinner is turned on only for a first page; later pages leave it off.
        if (adapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // Common params are appended to the shared map before every request.
        ApiFactory.appendCommonParams(params);
        // pages hold 10 items each
        params.put("page", (adapter.getItemCount() / 10) + 1);
        // Results are observed on the main thread because the callbacks change views and the
        // adapter.
        Disposable disposable = aroundApi.getAroundShops(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A null or empty page ends as empty state on the first load; otherwise it
                    // ends paging.
                    if (result.data == null || ListUtils.isEmpty(result.data.shops)) {
                        if (adapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.showNoMore();
                        }
                        return;
                    }
                    // Appending raises the item count, so the next call asks for the following
                    // page.
                    adapter.addAll(result.data.shops);
                    // Reaching or running past totalPage ends paging.
                    if (result.data.page >= result.data.totalPage) {
                        mSuperRecyclerView.showNoMore();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    lazyLoaded = true;
                }, e -> {
                    // A failed first page replaces the list with its error view, whose reload
                    // listener calls loadData again; a failed later page only ends the load-more
                    // state and keeps the rows already shown.
                    if (adapter.isEmpty()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(e, e.getMessage());
                });
        addDisposables(disposable);
    }


    @Override
    public void setupViews() {
        Context context = getContext();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Adapter, sizes, service and params are built once per fragment instance and reused when
        // the view is set up again.
        if (adapter == null) {
            // Each thumbnail is a third of the screen width after 64dp is taken off; on a 1080px
            // screen where 64dp is 192px that gives (1080 - 192) / 3 = 296px wide, with an 80dp
            // height and a 16dp left margin.
            int width = (QMUIDisplayHelper.getScreenWidth(context)
                    - getResources().getDimensionPixelSize(R.dimen.dimen_64dp)) / 3;
            itemLayoutParams = new LinearLayout.LayoutParams(width,
                    getResources().getDimensionPixelSize(R.dimen.dimen_80dp));
            itemLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
            adapter = new RecyclerAdapter<ArtistShopResult.ArtistShop>(context, R.layout.item_around_list) {
                @Override
                public void bindItem(RecyclerViewHolder holder, ArtistShopResult.ArtistShop bean, int position) {
                    // Without avatar data the default head image is loaded directly, which also
                    // replaces the previous avatar on a recycled row.
                    if (bean.artistAvatar != null) {
                        GlideApp.with(AroundListFragment.this).load(bean.artistAvatar.miniUrl)
                                .placeholder(R.mipmap.default_head_portrait)
                                .error(R.mipmap.default_head_portrait)
                                .override(dimen_48dp)
                                .into(holder.getImageView(R.id.iv_artist));
                    } else {
                        GlideApp.with(AroundListFragment.this).load(R.mipmap.default_head_portrait).into(holder.getImageView(R.id.iv_artist));
                    }
                    holder.getText(R.id.tv_shop_name).setText(bean.shopName);
                    LinearLayout layout = holder.findView(R.id.layout_content);
                    // A recycled row still holds the previous shop's thumbnails, so they are
                    // removed before new ones are added.
                    layout.removeAllViews();
                    if (!ListUtils.isEmpty(bean.artList)) {
                        for (ArtModel artModel : bean.artList) {
                            // Art without imgInfo is skipped, so a row can show fewer thumbnails
                            // than artList holds.
                            if (artModel.imgInfo != null) {
                                ImageView image = new AppCompatImageView(context);
                                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // All thumbnails share the one LayoutParams instance that is sized
                                // once in setupViews.
                                layout.addView(image, itemLayoutParams);
                                GlideApp.with(AroundListFragment.this).load(artModel.imgInfo.miniUrl)
                                        .placeholder(R.drawable.default_image_loading_bg)
                                        .error(R.drawable.default_image_loading_bg)
                                        .override(itemLayoutParams.width, itemLayoutParams.height)
                                        .into(image);
                                image.setTag(R.id.tag_image, artModel);
                                image.setOnClickListener(imageClickListener);
                            }
                        }
                    }
                    TextView textView = holder.getText(R.id.tv_enter_shop);
                    textView.setTag(bean.shopId);
                    textView.setOnClickListener(shopClickListener);
                }
            };
            aroundApi = MyRetrofit.get().createService(AroundApi.class);
            params.put("action", "getCollectorList");
            params.put("page_size", 10);
            // A missing shop_tag defaults to 1, which requests type 15.
            if (getArguments().getInt("shop_tag", 1) == 1) {
                params.put("type", 15);
            } else {
                params.put("type", 10);
            }
        }
        // The layout manager, adapter and listeners are attached on every setupViews call, because
        // the views receiving them are new each time.
        mSuperRecyclerView.setAdapter(adapter);
        // Refresh empties the adapter first, so loadData shows the spinner and asks for page 1;
        // load-more is reset and enabled again before the request.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            adapter.clear();
            mSuperRecyclerView.loadMoreComplete();
            mSuperRecyclerView.setLoadMoreEnabled(true);
            loadData();
        });
        // Reload after an error and load-more both run loadData, which picks the page from the
        // current row count.
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadData);

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_super_recycler;
    }

}
