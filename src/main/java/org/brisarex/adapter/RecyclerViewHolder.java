/*
 * Row holder shared by both list adapters: it caches child views by id and forwards row taps to
 * whichever adapter created it. Each constructor sets only one of the two adapter references and
 * registers the holder as the row's click listener.
 */
package org.brisarex.adapter;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Cache of child views keyed by view id, filled on first lookup.
     */
    public final SparseArrayCompat<View> views;

    public RecyclerAdapter adapter;
    public RecyclerDelegateAdapter delegateAdapter;

    public RecyclerViewHolder(@NonNull View itemView, RecyclerAdapter adapter) {
        super(itemView);
        itemView.setOnClickListener(this);
        views = new SparseArrayCompat<>();
        this.adapter = adapter;
    }

    public RecyclerViewHolder(@NonNull View itemView, RecyclerDelegateAdapter delegateAdapter) {
        super(itemView);
        itemView.setOnClickListener(this);
        views = new SparseArrayCompat<>();
        this.delegateAdapter = delegateAdapter;
    }

    public <V extends View> V findView(@IdRes int resId) {
        // The cast is unchecked here, so a V that does not match the real view type fails with
        // ClassCastException in the caller.
        @SuppressWarnings("unchecked")
        V view = (V) views.get(resId);
        // On a miss the row is searched once and the result is stored. A stored null is looked up
        // again next time, because get returns null for it as well.
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return view;
    }

    public AppCompatTextView getText(@IdRes int resId) {
        return findView(resId);
    }

    public AppCompatImageView getImageView(@IdRes int resId) {
        return findView(resId);
    }

    @Override
    public void onClick(View v) {
        if (adapter != null) {
            adapter.notifyItemClick(this);
        } else if (delegateAdapter != null) {
            delegateAdapter.notifyItemClick(this);
        }
    }
}
