package org.brisarex.widget.recyclerview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Reads a RecyclerView's item count and last visible position whatever its adapter and layout
 * manager; holds no state.
 */
public final class RecyclerViewHelper {

    /**
     * The adapter's count, including SuperRecyclerAdapter's state row; 0 without an adapter.
     */
    public static int getItemCount(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Covers LinearLayoutManager and its subclasses (GridLayoutManager, vlayout's
     * VirtualLayoutManager) and StaggeredGridLayoutManager; any other layout manager gives
     * RecyclerView.NO_POSITION.
     */
    public static int getLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // NO_POSITION is -1, so any real span position wins in Math.max; a staggered grid with
        // nothing laid out, or another layout manager, gives -1.
        int last = RecyclerView.NO_POSITION;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One position per span; the largest is the last visible item.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        return last;
    }
}
