/*
 * Shows a paged two-column grid of event artworks under a header that describes the event, and
 * opens an artwork's detail screen on tap. initData wires a DelegateAdapter on a
 * VirtualLayoutManager into the recycler view, fills the shared request params and starts the
 * first load. loadActivities posts those params with a page number derived from the items shown,
 * and renderResult turns each response into the header plus the first grid adapter, or into
 * appended items. A null artAdapter is the shared signal that no items have rendered yet; it picks
 * the spinner, empty and error states over the load-more footer.
 */
package com.lorratec.huodong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.R;
import com.lorratec.user.api.ApiFactory;
import com.lorratec.user.model.ImageModel;
import com.shop.api.PostApi;
import com.shop.model.ArtModel;
import com.shop.model.ShopArtResult;
import com.shop.widget.TipsBottomSheetDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerDelegateAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.listener.OnItemClickListener;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.UIHelper;
import org.brisarex.util.ViewUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * 活动
 */
public class ActivitiesActivity extends BaseActivity implements OnItemClickListener {
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;

    /**
     * Reused for every request: the fixed keys are set once in initData, and each call only
     * re-adds the common params and the page.
     */
    public final ArrayMap<String, Object> params = new ArrayMap<>();
    public PostApi postApi;
    public JsonObject eventInfo;
    public DelegateAdapter delegateAdapter;
    /**
     * Stays null until a first page with items arrives.
     */
    public RecyclerDelegateAdapter<ArtModel> artAdapter;
    /**
     * Built on the first tap of the rules link and shown again on later taps.
     */
    public TipsBottomSheetDialog tipsDialog;

    @Override
    public int getLayoutId() {
        return R.layout.act_refresh_recycler;
    }

    @Override
    public void initData() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(this);
        delegateAdapter = new DelegateAdapter(virtualLayoutManager);
        mSuperRecyclerView.setLayoutManager(virtualLayoutManager);
        mSuperRecyclerView.setAdapter(delegateAdapter);

        // Pull-to-refresh only stops the spinner and fetches nothing.
        mSwipeRefreshLayout.setOnRefreshListener(() -> UIHelper.setRefreshing(mSwipeRefreshLayout, false));
        // Reload and load-more share one loader, because the page number alone decides what is
        // fetched.
        mSuperRecyclerView.setOnReloadListener(this::loadActivities);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadActivities);

        params.put("action", "eventArtList");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        params.put("status", 2);
        // Must match the divisor of 6 in loadActivities' page calculation.
        params.put("page_size", 6);

        postApi = MyRetrofit.get().createService(PostApi.class);
        loadActivities();
    }

    public final void loadActivities() {
        if (artAdapter == null) {
            // The full spinner shows only before any items exist; later pages use the list's
            // load-more footer.
            mSwipeRefreshLayout.setRefreshing(true);
        }
        ApiFactory.appendCommonParams(params);
        // The page is 1 before any items; with 12 items shown it is 12/6+1 = 3. Integer division
        // gives 8/6+1 = 2.
        params.put("page", artAdapter == null ? 1 : artAdapter.getItemCount() / 6 + 1);

        // Results are observed on the main thread because the callbacks touch views, and the
        // subscription is handed to addDisposables.
        addDisposables(postApi.postRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (result.isSuccess()) {
                        renderResult((JsonObject) result.data);
                    } else if (artAdapter == null) {
                        mSuperRecyclerView.showEmpty(0, "暂无活动");
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                }, e -> {
                    // An error on the first load swaps the list for the error view; on later pages
                    // it just ends the load-more.
                    if (artAdapter == null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSuperRecyclerView.showError();
                    } else {
                        mSuperRecyclerView.loadMoreComplete();
                    }
                    L.e(e, e.getMessage());
                }));
    }

    @SuppressWarnings("ConstantConditions")
    public final void renderResult(JsonObject data) {
        // The header adapter adds an item, so this block runs only for the first successful
        // response.
        if (delegateAdapter.getItemCount() == 0) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.view_activity_header,
                    null);
            delegateAdapter.addAdapter(DelegateAdapter.simpleAdapter(headerView));

            // Without eventInfo the header keeps its layout defaults and gets no rules click
            // handler.
            if (data.has("eventInfo")) {
                eventInfo = data.get("eventInfo").getAsJsonObject();
                if (eventInfo.has("title")) {
                    setTitle(eventInfo.get("title").getAsString());
                }

                AppCompatImageView iv_photo = headerView.findViewById(R.id.iv_photo);
                // Expects eventInfo to hold imgPathInfo1 with a max_url string, since neither key
                // is checked first.
                JsonObject imgPathInfoJsonObject = eventInfo.get("imgPathInfo1").getAsJsonObject();
                ImageLoadFactory.loadImage(this, imgPathInfoJsonObject.get("max_url").getAsString(), iv_photo);

                if (eventInfo.has("chance")) {
                    String chance = eventInfo.get("chance").getAsString();
                    AppCompatTextView tv_activity_tips = headerView.findViewById(R.id.tv_activity_tips);
                    // The count is put into the sentence and that same text is coloured main_red;
                    // for chance "3", only "3" is highlighted.
                    ViewUtils.highlightText(tv_activity_tips, String.format("您目前有%s次领取机会哟！", chance), chance, getResources().getColor(R.color.main_red));
                }

                // The rule text is read from eventInfo when the dialog is first built, which
                // happens on the first tap.
                headerView.findViewById(R.id.tv_know).setOnClickListener(v -> {
                    if (tipsDialog == null) {
                        tipsDialog = new TipsBottomSheetDialog(ActivitiesActivity.this);
                        tipsDialog.setTitle("活动规则");
                        tipsDialog.setTips(eventInfo.get("rule").getAsString());
                        tipsDialog.setTips2("本活动最终解释权归示例主办方所有");
                    }
                    tipsDialog.show();
                });
            }
        }

        // If the first list is empty, artAdapter stays null, so the next load asks for page 1
        // again and takes this branch again.
        if (artAdapter == null) {
            ShopArtResult artResult = GsonUtils.fromJson(data,
                    new TypeToken<ShopArtResult>() {
                    }.getType());

            if (!ListUtils.isEmpty(artResult.artList)) {
                GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
                gridLayoutHelper.setGap(getResources().getDimensionPixelOffset(R.dimen.dimen_16dp));
                // Cards show the image only when imgInfo is present, and a claim label set by
                // stock: above zero reads "free to claim" and is selected, otherwise "all claimed"
                // and unselected.
                artAdapter = new RecyclerDelegateAdapter<ArtModel>(this, gridLayoutHelper, R.layout.item_activity_grid, artResult.artList) {
                    @Override
                    public void bindItem(RecyclerViewHolder holder, ArtModel art, int position) {
                        ImageModel imgInfo = art.imgInfo;
                        if (imgInfo != null) {
                            ImageLoadFactory.loadImage(ActivitiesActivity.this,
                                    imgInfo.maxUrl,
                                    holder.getImageView(R.id.iv_art));
                        }

                        holder.getText(R.id.tv_art_name).setText(art.title);
                        holder.getText(R.id.tv_artist_name).setText(art.artistName);

                        TextView tv_tips = holder.getText(R.id.tv_tips);
                        if (art.stock > 0) {
                            tv_tips.setText("免费领取");
                            tv_tips.setSelected(true);
                        } else {
                            tv_tips.setText("已领完");
                            tv_tips.setSelected(false);
                        }
                    }
                };
                artAdapter.setOnItemClickListener(this);
                delegateAdapter.addAdapter(artAdapter);
                // When the first page is also the last, the footer is switched to no-more at once.
                if (artResult.page == artResult.totalPage) {
                    mSuperRecyclerView.showNoMore();
                }
            }
        } else {
            ShopArtResult artResult = GsonUtils.fromJson(data,
                    new TypeToken<ShopArtResult>() {
                    }.getType());
            // An empty later page is taken as the end of the data.
            if (ListUtils.isEmpty(artResult.artList)) {
                mSuperRecyclerView.showNoMore();
            } else {
                artAdapter.addAll(artResult.artList);
                // A non-final page ends the load-more, so scrolling to the end can fetch the next
                // page.
                if (artResult.page == artResult.totalPage) {
                    mSuperRecyclerView.showNoMore();
                } else {
                    mSuperRecyclerView.loadMoreComplete();
                }
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Bundle bundle = new Bundle(1);
        // The tapped item's id goes to ActivitiesArtActivity under the key "art_id".
        bundle.putString("art_id", artAdapter.getItem(position).id);
        openActivity(ActivitiesArtActivity.class, bundle);
    }
}
