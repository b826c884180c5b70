package org.brisarex.widget.recyclerview;

import android.content.Context;

/**
 * A line of the theme's android:listDivider under each row (VERTICAL, the default) or right of
 * each column (HORIZONTAL); the drawing is RecyclerView's own DividerItemDecoration.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    /**
     * Vertical list: one divider under each row.
     */
    public DividerItemDecoration(Context context) {
        this(context, VERTICAL);
    }

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
