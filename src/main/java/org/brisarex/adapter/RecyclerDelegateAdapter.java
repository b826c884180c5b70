/*
 * The same single-layout list adapter as RecyclerAdapter, built as a vlayout DelegateAdapter
 * section whose arrangement comes from the LayoutHelper given at construction. Rows are inflated
 * from one layout and filled by the subclass's bindItem. Clicks reach the listener in two ways:
 * the holder's own click listener calls notifyItemClick with the holder's current position, or,
 * when a listener is already set at bind time, the row gets a new click listener that reports the
 * position captured during binding.
 */
package org.brisarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.brisarex.listener.OnItemClickListener;

public abstract class RecyclerDelegateAdapter<T> extends DelegateAdapter.Adapter<RecyclerViewHolder>
        implements DataIO<T> {

    /**
     * 请用addAll相关方法添加数据
     */
    public final ArrayList<T> data;
    public final LayoutHelper layoutHelper;
    @LayoutRes
    public final int layoutId;
    public final LayoutInflater inflater;
    public OnItemClickListener itemClickListener;

    public RecyclerDelegateAdapter(@NonNull Context context,
                                   @NonNull LayoutHelper layoutHelper,
                                   @LayoutRes int layoutId,
                                   @NonNull List<T> data) {
        this.layoutHelper = layoutHelper;
        // The caller's list is copied, so later edits to it leave this adapter unchanged.
        this.data = new ArrayList<>(data);
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public RecyclerDelegateAdapter(@NonNull Context context,
                                   @NonNull LayoutHelper layoutHelper,
                                   @LayoutRes int layoutId,
                                   @NonNull T[] data) {
        this.layoutHelper = layoutHelper;
        this.data = new ArrayList<>(data.length);
        Collections.addAll(this.data, data);
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public RecyclerDelegateAdapter(@NonNull Context context,
                                   @NonNull LayoutHelper layoutHelper,
                                   @LayoutRes int layoutId) {
        this(context, layoutHelper, layoutId, new ArrayList<>());
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The same helper instance is returned on every call; the enclosing DelegateAdapter uses
        // it to place this section's rows.
        return layoutHelper;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        return new RecyclerViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindItem(holder, data.get(position), position);
        // With no listener at bind time, the holder keeps the click listener set in its
        // constructor, which goes through notifyItemClick.
        if (itemClickListener != null) {
            // This replaces the holder's own listener on this row. The lambda keeps the position
            // from this bind until the row is bound again.
            holder.itemView.setOnClickListener(v -> {
                // Read at click time, as in notifyItemClick: a listener cleared since binding
                // ignores the click.
                OnItemClickListener itemClickListener = this.itemClickListener;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    public abstract void bindItem(RecyclerViewHolder holder, T item, int position);

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void addAll(Collection<T> newData) {
        // The old size is where the new items start: with 5 rows, adding 3 notifies an insert of 3
        // rows at position 5.
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void clear() {
        if (data.isEmpty()) {
            return;
        }
        data.clear();
        // The whole list is refreshed at once instead of sending a removal for each row.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void notifyItemClick(RecyclerView.ViewHolder holder) {
        OnItemClickListener itemClickListener = this.itemClickListener;
        if (itemClickListener != null) {
            // getAdapterPosition reflects moves made since binding and is NO_POSITION (-1) while
            // updates are pending.
            itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

}
