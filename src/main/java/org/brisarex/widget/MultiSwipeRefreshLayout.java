package org.brisarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A refresh layout whose pull gesture is decided by the children named with
 * setSwipeableChildren: the pull starts only when every visible one of them is scrolled to its
 * top, so it can wrap a header above the scrolling list.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    public View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call once the children are inflated; an id not found stores null, which canChildScrollUp
     * skips.
     */
    public void setSwipeableChildren(@IdRes int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) {
            // With no children named, the layout's default check applies.
            return super.canChildScrollUp();
        }
        for (View view : swipeableChildren) {
            // -1 means scrolling up. Hidden children are skipped so a gone list cannot block the
            // pull.
            if (view != null && view.isShown() && view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
