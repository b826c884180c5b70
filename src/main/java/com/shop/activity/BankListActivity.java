/*
 * Shows a single-choice list of items loaded from one server action. The tapped item is returned
 * to the caller with `RESULT_OK` and the activity finishes. Four fields decide the title, the
 * request action, the JSON key holding the list and the result extra's name. `loadData` parses the
 * list off the main thread, in `map`, and then fills the adapter in one step. Pull-to-refresh
 * clears the adapter and loads everything again.
 */
package com.shop.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorratec.user.api.ApiFactory;
import com.shop.R;
import com.shop.api.PostApi;
import com.shop.model.CommonModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.GsonUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.DividerItemDecoration;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * Desc:选择开户银行; the tapped bank goes back to the caller as the "bank" extra. The express list is the
 * same screen over another action.
 */
public class BankListActivity extends BaseActivity {
    /**
     * Read in `initData` and `loadData`, so changing these four fields before `initData` turns the
     * screen into a list for another action.
     */
    public String title = "选择开户银行";
    public String action = "getBankList";
    public String listKey = "bankList";
    public String extra = "bank";
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;
    public RecyclerAdapter<CommonModel> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.act_refresh_recycler;
    }

    @Override
    public void initData() {
        setTitle(title);
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSuperRecyclerView = findViewById(R.id.mSuperRecyclerView);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this));

        adapter = new RecyclerAdapter<CommonModel>(this, R.layout.item_grid_text) {
            @Override
            public void bindItem(RecyclerViewHolder holder, CommonModel item, int position) {
                ((AppCompatTextView) holder.itemView).setText(item.name);
            }
        };
        // The whole tapped item goes back under the `extra` key, and the caller reads it with the
        // same key.
        adapter.setOnItemClickListener((view, position) -> {
            Intent data = new Intent();
            data.putExtra(extra, adapter.getItem(position));
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        mSuperRecyclerView.setAdapter(adapter);

        // Clearing first stops refreshed items from being added after the old ones.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            adapter.clear();
            loadData();
        });
        mSuperRecyclerView.setOnReloadListener(this::loadData);
        loadData();
    }

    /**
     * The whole list comes in one answer, so the footer shows "no more" as soon as it is filled.
     */
    public final void loadData() {
        mSwipeRefreshLayout.setRefreshing(true);
        ArrayMap<String, Object> params = ApiFactory.createCommonParams();
        params.put("action", action);
        // The answer is turned into a list before it reaches the main thread, so the subscriber
        // only deals with a list.
        addDisposables(MyRetrofit.get().createService(PostApi.class).postRequest(params)
                .map(result -> {
                    // A failed answer, or one without `listKey`, becomes an empty list and shows
                    // the empty view. Data that is not a JSON object fails the cast and goes to
                    // the error view instead.
                    if (result.isSuccess() && ((JsonObject) result.data).has(listKey)) {
                        List<CommonModel> items = GsonUtils.fromJsonElement(((JsonObject) result.data).get(listKey),
                                new TypeToken<ArrayList<CommonModel>>() {}.getType());
                        return items;
                    }
                    return Collections.<CommonModel>emptyList();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (ListUtils.isEmpty(items)) {
                        mSuperRecyclerView.showEmpty();
                    } else {
                        adapter.addAll(items);
                        // The complete list arrives in one answer, so paging ends as soon as it is
                        // filled.
                        mSuperRecyclerView.showNoMore();
                    }
                }, e -> {
                    // Any failure, whether from the network or from parsing in `map`, ends here,
                    // and the error view offers reload through `loadData`.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSuperRecyclerView.showError();
                    L.e(e, e.getMessage());
                }));
    }
}
