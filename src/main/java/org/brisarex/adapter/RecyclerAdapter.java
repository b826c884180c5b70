/*
 * Single-layout RecyclerView adapter: every row is inflated from one layout resource, and
 * subclasses fill it in bindItem with the item at that position. Items are kept in the adapter's
 * own list, and its mutators send the matching insert, remove or change notifications. Each holder
 * gets a reference back to this adapter, so a tap goes from holder.onClick to notifyItemClick and
 * then to the registered listener.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.brisarex.listener.OnItemClickListener;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder>
        implements DataIO<T> {

    /**
     * 请用addAll相关方法添加数据
     */
    public final ArrayList<T> data;
    public final int layoutId;
    public LayoutInflater inflater;
    public OnItemClickListener itemClickListener;

    public RecyclerAdapter(@NonNull Context context,
                           @LayoutRes int layoutId,
                           @NonNull List<T> data) {
        // The caller's list is copied, so later changes to it do not reach the adapter.
        this.data = new ArrayList<>(data);
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public RecyclerAdapter(@NonNull Context context,
                           @LayoutRes int layoutId,
                           @NonNull T... data) {
        // Sized to the number of varargs; with none passed, the list starts empty.
        this.data = new ArrayList<>(data.length);
        Collections.addAll(this.data, data);
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    public RecyclerAdapter(@NonNull Context context, @LayoutRes int layoutId) {
        this(context, layoutId, new ArrayList<>());
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself; the parent is passed so
        // that the layout's root layout params apply.
        View itemView = inflater.inflate(layoutId, parent, false);
        return new RecyclerViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindItem(holder, data.get(position), position);
    }

    public abstract void bindItem(RecyclerViewHolder holder, T item, int position);

    public void setOnItemClickListener(@Nullable OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void addAll(Collection<T> newData) {
        if (newData == null) {
            return;
        }
        // The old size is the first new position: with 3 rows, adding 2 reports an insert of 2
        // rows at position 3.
        int start = data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void clear() {
        if (data.isEmpty()) {
            return;
        }
        data.clear();
        // A full refresh is used rather than a range removal, and an already empty list sends
        // nothing.
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Unlike removeItem, the rows after the removed one are not rebound.
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the row and rebinds the rows after it, so positions kept in their views follow.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size() - position);
    }

    /**
     * Binds the row again after its item was changed in place.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void notifyItemClick(RecyclerView.ViewHolder holder) {
        OnItemClickListener itemClickListener = this.itemClickListener;
        if (itemClickListener != null) {
            // The position is read at click time, so it reflects inserts and removals made since
            // binding. It is NO_POSITION (-1) while updates are still pending.
            itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

}
