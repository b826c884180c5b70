/*
 * Shows one of two paged lists, chosen by the flag argument: flag 0 lists the shops the current
 * user follows, with unfollow and share buttons, and any other flag lists the fans of the user's
 * shop. setupViews creates exactly one adapter and fills the shared params map with the action,
 * uid, page size and, for fans, the shop id. loadData then picks the loader by which adapter
 * exists. Each loader appends the common parameters, derives the page from the item count and
 * appends the results, so pull-to-refresh clears the adapter to start again at page 1. setupViews
 * must run before any load, since it creates artistApi and the adapters.
 */
package com.lorratec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratec.R;
import com.lorratec.api.ArtistApi;
import com.lorratec.model.ArtistResult;
import com.lorratec.user.api.ApiFactory;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.share.ShareModel;
import com.share.ShareUtils;
import com.shop.activity.ShopActivity;
import com.shop.model.FansResult;
import com.shop.model.ShareInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.NetworkFactory;
import org.brisarex.fragment.DelayLoadFragment;
import org.brisarex.glide.GlideApp;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.ListUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * 用户关注页面
 */
public class MyFocusFragment extends DelayLoadFragment implements OnItemClickListener {
    public SuperRecyclerView mSuperRecyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared by the list requests of this fragment: setupViews fills the fixed keys, and each load
     * overwrites page and the common parameters.
     */
    public ArrayMap<String, Object> params;
    public ArtistApi artistApi;
    public int dimen_48dp;
    /**
     * Only one of the two adapters is created; which one is non-null is how loadData, refresh and
     * onItemClick tell the mode apart.
     */
    public RecyclerAdapter<ArtistResult.Artist2> artistAdapter;
    public RecyclerAdapter<FansResult.Fans> fansAdapter;

    /**
     * Flag 0 selects followed shops and any other value selects fans. setupViews reads this
     * argument without a null check, so the fragment must be created here.
     */
    public static MyFocusFragment newInstance(int flag) {
        MyFocusFragment fragment = new MyFocusFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("flag", flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MyFocusFragment() {
        params = new ArrayMap<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_super_recycler;
    }

    @Override
    public void lazyLoad() {
        // lazyLoaded turns true only in a success callback, so after a failed first load a later
        // lazyLoad tries again.
        if (!lazyLoaded) {
            loadData();
        }
    }

    @Override
    public void setupViews() {
        Context context = getContext();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        int flag = getArguments().getInt("flag");
        if (flag == 0) {
            artistAdapter = new RecyclerAdapter<ArtistResult.Artist2>(context, R.layout.item_my_focus) {
                @Override
                public void bindItem(RecyclerViewHolder holder, final ArtistResult.Artist2 item, final int pos) {
                    // With an avatar, its mini URL also becomes the share image. Without one, the
                    // row shows the default portrait and the share info keeps its own image.
                    if (item.artistAvatar != null) {
                        GlideApp.with(MyFocusFragment.this).load(item.artistAvatar.miniUrl)
                                .error(R.mipmap.default_head_portrait)
                                .override(dimen_48dp)
                                .into(holder.getImageView(R.id.iv_artist));
                        ShareInfo shareInfo = item.shareInfo;
                        if (shareInfo != null) {
                            shareInfo.imgUrl = item.artistAvatar.miniUrl;
                        }
                    } else {
                        GlideApp.with(MyFocusFragment.this).load(R.mipmap.default_head_portrait).into(holder.getImageView(R.id.iv_artist));
                    }
                    holder.getText(R.id.tv_artist_name).setText(item.title);
                    holder.getText(R.id.tv_artist_info).setText(String.format("%s幅作品", item.artNum));
                    final QMUIRoundButton btnCancelFocus = holder.findView(R.id.btn_cancel_focus);
                    // The item tag is read by deleteFansListener to find the shop to unfollow.
                    btnCancelFocus.setTag(item);
                    btnCancelFocus.setOnClickListener(deleteFansListener);
                    final QMUIRoundButton btnShare = holder.findView(R.id.btn_share);
                    // The share button carries the item's ShareInfo, which may be null, in which
                    // case shareListener does nothing.
                    btnShare.setTag(item.shareInfo);
                    btnShare.setOnClickListener(shareListener);
                }
            };
            // Row taps are wired only in follow mode; the fans adapter gets no item click
            // listener.
            artistAdapter.setOnItemClickListener(this);
            mSuperRecyclerView.setAdapter(artistAdapter);
            params.put("action", "getShopfansList");
        } else {
            fansAdapter = new RecyclerAdapter<FansResult.Fans>(context, R.layout.item_fans_list) {
                @Override
                public void bindItem(RecyclerViewHolder holder, FansResult.Fans item, int position) {
                    if (item.imgInfo != null) {
                        GlideApp.with(MyFocusFragment.this).load(item.imgInfo.miniUrl)
                                .error(R.mipmap.default_head_portrait)
                                .override(dimen_48dp)
                                .into(holder.getImageView(R.id.iv_artist));
                    }
                    holder.getText(R.id.tv_artist).setText(item.mobile);
                }
            };
            mSuperRecyclerView.setAdapter(fansAdapter);
            params.put("action", "getFansList");
            // The shop id is taken from the current user once, at setup, and stays in params for
            // every fans page.
            params.put("shop_id", BaseApplication.getCurrentUser().getShopId());
        }
        // Clearing the adapter resets the derived page to 1, and load-more is re-enabled because
        // showNoMore may have ended it on the last page.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            if (artistAdapter != null) {
                artistAdapter.clear();
                mSuperRecyclerView.loadMoreComplete();
                mSuperRecyclerView.setLoadMoreEnabled(true);
                loadData();
            } else if (fansAdapter != null) {
                fansAdapter.clear();
                mSuperRecyclerView.loadMoreComplete();
                mSuperRecyclerView.setLoadMoreEnabled(true);
                loadData();
            }
        });
        // The error view's reload and scrolling to the end both go through loadData, which
        // requests the page after the items already held.
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadData);
        params.put("page_size", 10);
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        // Created after params is filled; a load before this point would have no API to call.
        artistApi = MyRetrofit.get().createService(ArtistApi.class);
    }

    public final void loadData() {
        // Before setupViews both adapters are null, so nothing is requested.
        if (artistAdapter != null) {
            loadArtists();
        } else if (fansAdapter != null) {
            loadFans();
        }
    }

    /**
     * 已关注的画家
     */
    public final void loadArtists() {
        // The refresh spinner is shown only while the list is empty; later pages rely on the
        // list's load-more footer.
        if (artistAdapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // 参数
        ApiFactory.appendCommonParams(params);
        // The next page comes from the item count, e.g. 20 items loaded gives page 3. After an
        // unfollow, 19 items give page 2 again, and its first 9 shops, already shown, are skipped.
        params.put("page", artistAdapter.getItemCount() / 10 + 1);
        addDisposables(artistApi.getArtists(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (result.data != null && !ListUtils.isEmpty(result.data.artists2)) {
                        artistAdapter.addAll(ListUtils.notHeld(result.data.artists2, artistAdapter.getItemCount(), 10));
                        // Reaching totalPage ends paging; any earlier page only completes the
                        // current load-more.
                        if (result.data.page == result.data.totalPage) {
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else {
                        // An empty page shows the empty view only when nothing is held; otherwise
                        // the list stays and load-more completes.
                        if (artistAdapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    }
                    // Set after any successful response, empty or not, so lazyLoad will not fetch
                    // again.
                    lazyLoaded = true;
                }, e -> {
                    // On error, a list with no items shows the error view, whose reload calls
                    // loadData; a list with items keeps them and only ends the load-more.
                    if (artistAdapter.isEmpty()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(e, e.getMessage());
                }));
    }

    /**
     * 已关注的粉丝
     */
    public final void loadFans() {
        if (fansAdapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // 参数
        ApiFactory.appendCommonParams(params);
        // Same page rule as the follows list, e.g. 10 fans held gives page 2, but here the whole
        // page is added without filtering.
        params.put("page", fansAdapter.getItemCount() / 10 + 1);
        addDisposables(artistApi.getFans(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (result.data != null && !ListUtils.isEmpty(result.data.fans)) {
                        fansAdapter.addAll(result.data.fans);
                        if (result.data.page == result.data.totalPage) {
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else {
                        if (fansAdapter.isEmpty()) {
                            mSuperRecyclerView.showEmpty();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    }
                    lazyLoaded = true;
                }, e -> {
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
     * 取消关注/删除粉丝
     */
    public final View.OnClickListener deleteFansListener = v -> {
        // The tag is the row's item, so a removal that shifts the rows cannot point it at another
        // shop.
        final ArtistResult.Artist2 tag = (ArtistResult.Artist2) v.getTag();
        if (tag != null) {
            // A fresh map keeps the delete action and shop id out of the shared paging params.
            ArrayMap<String, Object> params = ApiFactory.createCommonParams();
            params.put("action", "deleteFans");
            params.put("uid", BaseApplication.getCurrentUser().getUid());
            params.put("shop_id", tag.shopId);
            addDisposables(artistApi.post(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The server message is shown whether the unfollow succeeded or not.
                        UIHelper.updateToast(result.message);
                        // The item is looked up again because a refresh during the request may
                        // have cleared it; if it is gone, nothing is removed.
                        if (result.isSuccess() && artistAdapter.data.contains(tag)) {
                            artistAdapter.remove(artistAdapter.data.indexOf(tag));
                            if (artistAdapter.isEmpty()) {
                                // Removing the last row switches to the empty view instead of
                                // rebinding.
                                mSuperRecyclerView.showEmpty();
                            } else {
                                // The remaining rows are rebound after a short delay.
                                mSwipeRefreshLayout.postDelayed(() -> artistAdapter.notifyDataSetChanged(), 200);
                            }
                        }
                    }, e -> {
                        // A failed request shows the message NetworkFactory derives from the
                        // exception.
                        UIHelper.updateToast(NetworkFactory.getErrorMessage(e));
                        L.e(e, e.getMessage());
                    }));
        }

    };

    public final View.OnClickListener shareListener = view -> {
        // The tag is the ShareInfo set in bindItem, whose image was replaced by the avatar mini
        // URL when the item has an avatar.
        ShareInfo shareInfo = (ShareInfo) view.getTag();
        if (shareInfo != null) {
            ShareModel shareModel = new ShareModel()
                    .setTitle(shareInfo.title)
                    .setContent(shareInfo.content)
                    .setThumb(shareInfo.imgUrl)
                    .setUrl(shareInfo.url);
            ShareUtils.share(getActivity(), shareModel);
        }
    };

    @Override
    public void onItemClick(View itemView, int position) {
        // Both branches open ShopActivity with the tapped row's shop id; position indexes the
        // adapter of the current mode.
        if (artistAdapter != null) {
            Bundle bundle = new Bundle(1);
            bundle.putString("shop_id", artistAdapter.getItem(position).shopId);
            startActivity(ShopActivity.class, bundle);
        } else if (fansAdapter != null) {
            Bundle bundle = new Bundle(1);
            bundle.putString("shop_id", fansAdapter.getItem(position).shopId);
            startActivity(ShopActivity.class, bundle);
        }
    }
}
