/*
 * Pairs a view with an empty int-keyed cache for its child views.
 */
package org.brisarex.adapter;

import android.view.View;

import androidx.collection.SparseArrayCompat;

public final class ViewHolder {

    public final View view;
    public final SparseArrayCompat<View> views;

    public ViewHolder(View view) {
        this.view = view;
        views = new SparseArrayCompat<>();
    }

}
