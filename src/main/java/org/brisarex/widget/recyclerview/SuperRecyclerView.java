/*
 * Adds paged loading to a RecyclerView. A scroll listener starts a load when the list comes within
 * `threshold` items of its end, unless a load is already running or loading is switched off.
 * Starting a load sets `isLoading`, puts the wrapping adapter into its loading state and calls the
 * load-more listener. The caller ends the load with `loadMoreComplete`, `showError`,
 * `loadMoreNoMore`, `showNoMore` or `showEmpty`, each of which clears `isLoading` so a later
 * scroll can fire again. Every adapter given to `setAdapter` is wrapped in a
 * `SuperRecyclerAdapter`, and the state methods do nothing until one is set.
 */
package org.brisarex.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

public class SuperRecyclerView extends RecyclerView implements ISuper {

    private static final int MODE_NORMAL = 0;
    private static final int MODE_NOMORE = 2;


    /**
     * Only MODE_NORMAL lets the scroll listener start a load. `showNoMore` and
     * `setLoadMoreEnabled(false)` switch it to MODE_NOMORE, and only `setLoadMoreEnabled(true)`
     * switches it back.
     */
    public int mode = MODE_NORMAL;

    /**
     * Number of items before the end at which a load starts; it is added to the last visible
     * position in the scroll check.
     */
    public int threshold = 3;

    /**
     * Volatile, so a write made on one thread is seen by the listener on another.
     */
    public volatile boolean isLoading;//分页加载标记,true表示正在加载

    public SuperRecyclerAdapter adapter;

    public final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Runs only when the scroll state changes, not on every scroll step, and never while a
            // load is pending or after no-more mode is set.
            if (isLoading || mode != MODE_NORMAL) {
                return;
            }

            int childCount = recyclerView.getChildCount();
            int totalItemCount = RecyclerViewHelper.getItemCount(recyclerView);
            int lastVisiblePosition = RecyclerViewHelper.getLastVisiblePosition(recyclerView);
            //是否达到加载的条件
            if (totalItemCount > 3 && totalItemCount - childCount <= lastVisiblePosition + threshold) {
                // Example: 20 items, 8 children laid out and a threshold of 3 give 12 <= last + 3,
                // so a load starts once the last visible position reaches 9. Lists of 3 items or
                // fewer never load more.
                loadMore();
                if (loadMoreListener != null) {
                    // Called even when no adapter is set, in which case `loadMore` did nothing.
                    loadMoreListener.onLoadMore();
                }
            }
        }
    };
    public OnLoadMoreListener loadMoreListener;

    public SuperRecyclerView(Context context) {
        super(context);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Private; it accepts 0 to 2, though only 0 and 2 are ever passed.
     */
    private void setMode(int mode) {
        if (mode < 0 || mode > 2) {
            throw new IllegalArgumentException("mode must between 0 and 2");
        }
        this.mode = mode;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        setMode(loadMoreEnabled ? MODE_NORMAL : MODE_NOMORE);
    }

    public void setLoadMoreThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        // The reload listener is stored on the wrapper, so an adapter must exist first; a later
        // `setAdapter` builds a new wrapper without it.
        if (adapter == null) {
            throw new IllegalArgumentException("must be setAdapter first");
        }
        adapter.setOnReloadListener(listener);
    }

    public void loadMore() {
        if (adapter == null) return;
        if (mode != MODE_NOMORE) {
            // A second call while a load is running leaves the adapter state unchanged.
            if (!isLoading) {
                isLoading = true;
                adapter.setLoadState(SuperRecyclerAdapter.STATE_LOADING);
            }
        }
    }

    public void loadMoreComplete() {
        if (adapter == null) return;
        isLoading = false;
        adapter.setLoadState(SuperRecyclerAdapter.STATE_NORMAL);
    }

    public void showNoMore() {
        if (adapter == null) return;
        isLoading = false;
        // Unlike `loadMoreNoMore`, this also stops the scroll listener from loading until
        // `setLoadMoreEnabled(true)`.
        setMode(MODE_NOMORE);
        adapter.setLoadState(SuperRecyclerAdapter.STATE_END);
    }

    public void loadMoreNoMore() {
        if (adapter == null) return;
        isLoading = false;
        // Mode stays normal, so a later scroll near the end can still start another load.
        adapter.setLoadState(SuperRecyclerAdapter.STATE_NO_MORE);
    }

    public void showError() {
        if (adapter == null) return;
        isLoading = false;
        adapter.setLoadState(SuperRecyclerAdapter.STATE_FAILED);
    }

    /**
     * The empty state with no image and the default text.
     */
    public void showEmpty() {
        showEmpty(0, null);
    }

    public void showEmpty(@DrawableRes int resId, String tip) {
        if (adapter == null) {
            return;
        }
        isLoading = false;
        adapter.showEmpty(resId, tip);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached list (a cached fragment's view) scrolls to load again with the listener it kept.
        removeOnScrollListener(scrollListener);
        addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes every scroll listener on the view, not only `scrollListener`;
        // `onAttachedToWindow` adds `scrollListener` back.
        clearOnScrollListeners();
        super.onDetachedFromWindow();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            this.adapter = null;
            super.setAdapter(null);
        } else {
            // Each non-null adapter gets a fresh wrapper, so settings made on the previous
            // wrapper, such as the reload listener, are not carried over.
            this.adapter = new SuperRecyclerAdapter(adapter, getContext());
            super.setAdapter(this.adapter);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        addOnScrollListener(scrollListener);
    }

    /**
     * Static accessors that read the public fields directly.
     */
    public static boolean isLoading(SuperRecyclerView view) {
        return view.isLoading;
    }

    public static int getMode(SuperRecyclerView view) {
        return view.mode;
    }

    public static int getLoadMoreThreshold(SuperRecyclerView view) {
        return view.threshold;
    }

    public static OnLoadMoreListener getOnLoadMoreListener(SuperRecyclerView view) {
        return view.loadMoreListener;
    }

    public interface OnReloadListener {
        void reload();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
