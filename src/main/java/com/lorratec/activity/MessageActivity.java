/*
 * Lists the user's messages with pull-to-refresh and load-more paging. A single `params` map is
 * built once in `initData` and reused by every `loadMessages` call; only the common params and the
 * page number are rewritten each time. The page to ask for is worked out from how many rows the
 * adapter already holds, so refresh must clear the adapter before loading again. Footer states (no
 * more, empty, error) are chosen from the answer and from whether the list is already empty.
 */
package com.lorratec.activity;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratec.R;
import com.lorratec.api.MessageApi;
import com.lorratec.model.MessageResult;
import com.lorratec.user.api.ApiFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.brisarex.BaseApplication;
import org.brisarex.activity.BaseActivity;
import org.brisarex.adapter.RecyclerAdapter;
import org.brisarex.adapter.RecyclerViewHolder;
import org.brisarex.factory.ImageLoadFactory;
import org.brisarex.http.MyRetrofit;
import org.brisarex.util.DateUtils;
import org.brisarex.util.ListUtils;
import org.brisarex.util.logger.L;
import org.brisarex.widget.recyclerview.SuperRecyclerView;

/**
 * 我的消息: the user's messages, newest first, a page of 10 at a time.
 */
public class MessageActivity extends BaseActivity {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SuperRecyclerView mSuperRecyclerView;

    public MessageApi messageApi;
    public RecyclerAdapter<MessageResult.Message> adapter;
    /**
     * Holds "action", "uid" and "page_size" for the screen's lifetime. `loadMessages` overwrites
     * "page" and the common params on each call.
     */
    public ArrayMap<String, Object> params = new ArrayMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.act_refresh_recycler;
    }

    @Override
    public void initData() {
        setTitle("我的消息");
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSuperRecyclerView = findViewById(R.id.mSuperRecyclerView);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RecyclerAdapter<MessageResult.Message>(this, R.layout.item_message) {
            @Override
            public void bindItem(RecyclerViewHolder holder, MessageResult.Message item, int position) {
                if (item.avatar != null) {
                    ImageLoadFactory.loadImage(MessageActivity.this, item.avatar.miniUrl, holder.getImageView(R.id.iv_avatar));
                }
                holder.getText(R.id.tv_message_body).setText(item.title);
                // create_time is in seconds
                holder.getText(R.id.tv_message_time).setText(DateUtils.formatTime(item.createTime * 1000));
            }
        };
        mSuperRecyclerView.setAdapter(adapter);

        // Clearing first makes the next page number 1 again. Load-more is turned back on because
        // an earlier "no more" state would otherwise block paging after the refresh.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            adapter.clear();
            mSuperRecyclerView.loadMoreComplete();
            mSuperRecyclerView.setLoadMoreEnabled(true);
            loadMessages();
        });
        // Reload (after an error) and load-more both call the same method, which picks the next
        // page from the rows already held.
        mSuperRecyclerView.setOnReloadListener(this::loadMessages);
        mSuperRecyclerView.setOnLoadMoreListener(this::loadMessages);

        params.put("action", "getMessageList");
        params.put("uid", BaseApplication.getCurrentUser().getUid());
        // Must stay equal to the divisor in `loadMessages`, or pages would be skipped or repeated.
        params.put("page_size", 10);
        messageApi = MyRetrofit.get().createService(MessageApi.class);
        loadMessages();
    }

    /**
     * The page follows the number of rows held, as in the other lists.
     */
    public final void loadMessages() {
        // The refresh spinner appears only for a first load. Later pages use the list's own
        // load-more footer.
        if (adapter.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // Appended again before each request, so the common values are refreshed each time rather
        // than fixed when the map was built.
        ApiFactory.appendCommonParams(params);
        // Integer division gives the next page. With 0 rows it asks for page 1, with 10 rows page
        // 2, and with 25 rows (a short last page) page 3.
        params.put("page", adapter.getItemCount() / 10 + 1);
        addDisposables(messageApi.getMessages(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (result.data != null && !ListUtils.isEmpty(result.data.messageList)) {
                        adapter.addAll(result.data.messageList);
                        // Reaching the last page reported by the server ends paging. Otherwise the
                        // footer is reset so another load-more can fire.
                        if (result.data.page == result.data.totalPage) {
                            mSuperRecyclerView.showNoMore();
                        } else {
                            mSuperRecyclerView.loadMoreComplete();
                        }
                    } else if (adapter.isEmpty()) {
                        mSuperRecyclerView.showEmpty();
                    } else {
                        mSuperRecyclerView.showNoMore();
                    }
                }, e -> {
                    // A failure on an empty list shows the error view, which offers reload. A
                    // failure while paging only resets the footer, so the rows already shown stay.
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
