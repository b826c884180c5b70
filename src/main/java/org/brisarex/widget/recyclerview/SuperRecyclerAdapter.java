/*
 * Adds one status row after a wrapped adapter's items and keeps RecyclerView's notifications in
 * step with it. When shown, the row sits at the wrapped adapter's item count, so every other
 * position goes straight to the wrapped adapter, and holders are told apart by being a
 * StateViewHolder. The wrapped adapter's changes arrive through observer, which is registered only
 * between onAttachedToRecyclerView and onDetachedFromRecyclerView; inserts and full changes may
 * also clear the loading or empty row. State moves through setLoadState, showEmpty and a tap on
 * the failed or empty row, which calls the reload listener.
 */
package org.brisarex.widget.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * Wraps the adapter set on a SuperRecyclerView and adds one state row after its items: loading,
 * no more, load failed or the empty state (a tap on either reloads). STATE_NORMAL shows no row.
 * Changes of the wrapped adapter are passed on at the same positions.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SuperRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    /**
     * Last page reached; SuperRecyclerView also stops loading on scroll.
     */
    public static final int STATE_END = 2;
    public static final int STATE_EMPTY = 3;
    /**
     * Last page reached, but scrolling may still start a load.
     */
    public static final int STATE_NO_MORE = 4;
    public static final int STATE_FAILED = 5;

    /**
     * View type of the state row, far from the small non-negative types adapters use.
     */
    public static final int TYPE_STATE = -1000;

    // The wrapped adapter creates, binds and recycles every holder except the state row's, and its
    // item count fixes where the state row sits.
    public final RecyclerView.Adapter adapter;
    public final Context context;
    // Read by getItemCount, getItemViewType and bindState; setLoadState and showEmpty change it
    // and also send the row's insert, change or remove notification.
    public int state = STATE_NORMAL;
    @DrawableRes
    public int emptyImage;
    public String emptyTip;
    // Called after a tap on the failed or empty row; while it is null such a tap changes nothing.
    public SuperRecyclerView.OnReloadListener reloadListener;
    /**
     * The grid's own lookup, kept while this adapter is attached so it can be put back.
     */
    public GridLayoutManager.SpanSizeLookup gridLookup;

    // Each change is passed on at the same positions, which works because every wrapped item keeps
    // its own position here and the state row comes after all of them.
    public final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
            // This runs after the notification, so a full change that leaves items may also remove
            // the loading or empty row through setLoadState.
            onItemsArrived();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
            // Removals and range changes do not call this, so emptying the wrapped adapter leaves
            // the state as it is.
            onItemsArrived();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView only ever reports single moves.
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    public SuperRecyclerAdapter(@NonNull RecyclerView.Adapter adapter, @NonNull Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    public void setOnReloadListener(SuperRecyclerView.OnReloadListener listener) {
        this.reloadListener = listener;
    }

    // Equal states return early so no notification fires. Otherwise the row's position is the
    // wrapped count. With 10 items, NORMAL to LOADING inserts at 10, LOADING to FAILED changes 10,
    // and FAILED to NORMAL removes 10.
    public void setLoadState(int state) {
        if (this.state == state) {
            return;
        }
        boolean hadRow = hasStateRow();
        this.state = state;
        int position = adapter.getItemCount();
        if (hadRow && hasStateRow()) {
            notifyItemChanged(position);
        } else if (hadRow) {
            notifyItemRemoved(position);
        } else if (hasStateRow()) {
            notifyItemInserted(position);
        }
    }

    /**
     * resId 0 shows no image; an empty tip shows a default text.
     */
    public void showEmpty(@DrawableRes int resId, String tip) {
        emptyImage = resId;
        emptyTip = tip;
        // Already empty means the row exists, so only its image and text are rebound.
        if (state == STATE_EMPTY) {
            notifyItemChanged(adapter.getItemCount());
        } else {
            setLoadState(STATE_EMPTY);
        }
    }

    /**
     * Items arriving end the loading and empty rows, so a reload whose caller only fills the
     * wrapped adapter still clears them.
     */
    private void onItemsArrived() {
        // Only loading and empty rows are cleared; end, no-more and failed rows stay. For example,
        // LOADING with 0 items and 20 inserted gives a count of 20 > 0, so the row at 20 is
        // removed.
        if ((state == STATE_LOADING || state == STATE_EMPTY) && adapter.getItemCount() > 0) {
            setLoadState(STATE_NORMAL);
        }
    }

    private boolean hasStateRow() {
        return state != STATE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasStateRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the wrapped count is the state row; with 10 items, position 10
        // gives TYPE_STATE.
        return position < adapter.getItemCount() ? adapter.getItemViewType(position) : TYPE_STATE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_STATE) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // The state row is one centered grey TextView built in code and stretched to the list's
        // width; bindState fills it in later.
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        return new StateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The state holder is bound from the current state alone, not from its position, and the
        // wrapped adapter never sees it.
        if (holder instanceof StateViewHolder) {
            bindState((TextView) holder.itemView);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are dropped for the state row, which is always fully rebound.
        if (holder instanceof StateViewHolder) {
            bindState((TextView) holder.itemView);
        } else {
            adapter.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * A tap on the failed or empty row shows the loading row and asks the listener to load again.
     */
    private void reload() {
        if (reloadListener != null) {
            // The loading row is set before the listener runs, so any state the listener sets
            // synchronously replaces it.
            setLoadState(STATE_LOADING);
            reloadListener.reload();
        }
    }

    private void bindState(TextView view) {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is 80 dp for the empty row and 12 dp otherwise. At density 2.0 that is 160 or 24
        // pixels, and the image gap below is a fifth of it, 32 or 4.
        int padding = (int) ((state == STATE_EMPTY ? 80 : 12) * density);
        view.setPadding(padding, padding, padding, padding);
        // The image goes above the text and only in the empty state, so a reused holder loses it
        // in other states.
        view.setCompoundDrawablesWithIntrinsicBounds(0, state == STATE_EMPTY ? emptyImage : 0, 0, 0);
        view.setCompoundDrawablePadding(padding / 5);
        // The holder is reused across states, so the listener and clickability are reset first;
        // the setOnClickListener calls below make the view clickable again only for empty and
        // failed.
        view.setOnClickListener(null);
        view.setClickable(false);
        switch (state) {
            case STATE_LOADING:
                view.setText("正在加载…");
                break;
            case STATE_END:
            case STATE_NO_MORE:
                view.setText("没有更多了");
                break;
            case STATE_EMPTY:
                view.setText(TextUtils.isEmpty(emptyTip) ? "暂无数据" : emptyTip);
                view.setOnClickListener(v -> reload());
                break;
            case STATE_FAILED:
                view.setText("加载失败，点击重试");
                view.setOnClickListener(v -> reload());
                break;
            default:
                view.setText(null);
                break;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The wrapped adapter did not create the state holder, so its lifecycle callbacks are not
        // passed on.
        if (!(holder instanceof StateViewHolder)) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return !(holder instanceof StateViewHolder) && adapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof StateViewHolder) {
            // In a staggered grid the state row spans all columns.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // These layout params appear only under a StaggeredGridLayoutManager, so other layouts
            // skip this step.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof StateViewHolder)) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The wrapped adapter's changes reach the list only while this registration lasts, until
        // onDetachedFromRecyclerView removes it.
        adapter.registerAdapterDataObserver(observer);
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // In a grid the state row spans all columns; other rows keep the grid's own sizes.
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // The lookup in place now is both delegated to below and restored on detach.
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            gridLookup = lookup;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The state row takes the whole span count, for example 3 of 3. Other
                    // positions ask the grid's own lookup, and their positions match it because
                    // the state row is last.
                    return getItemViewType(position) == TYPE_STATE ? grid.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.unregisterAdapterDataObserver(observer);
        adapter.onDetachedFromRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The grid's own lookup is put back only if one was saved and the manager is still a grid.
        if (gridLookup != null && layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(gridLookup);
        }
        gridLookup = null;
    }

    // Every instanceof check in this class treats a holder of this type as the state row, and only
    // onCreateViewHolder makes one.
    public static final class StateViewHolder extends RecyclerView.ViewHolder {

        public StateViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }
}
