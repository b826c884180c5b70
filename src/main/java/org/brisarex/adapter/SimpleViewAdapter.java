/*
 * Wraps one prebuilt view as a one-row vlayout section arranged by a SingleLayoutHelper. Nothing
 * is bound, because the view arrives complete.
 */
package org.brisarex.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

public class SimpleViewAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    public View view;
    public int viewType;
    public LayoutHelper layoutHelper;

    public SimpleViewAdapter(@NonNull View view, int viewType) {
        this.view = view;
        this.viewType = viewType;
        layoutHelper = new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every call wraps the same stored view instead of inflating a new one.
        return new SimpleViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The caller-chosen type is the same for every position; with a count of one, only
        // position 0 exists.
        return viewType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Always exactly one row, which is the wrapped view.
        return 1;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
