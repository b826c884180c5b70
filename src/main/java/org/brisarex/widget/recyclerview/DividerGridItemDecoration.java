package org.brisarex.widget.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the divider between the columns of a grid and under every row, and draws it in those gaps.
 * The column gap is shared out so every cell keeps the same width. Without a grid layout manager
 * the items are treated as one column.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    @Nullable
    public final Drawable divider;
    public final Rect bounds = new Rect();

    /**
     * Uses the theme's android:listDivider.
     */
    public DividerGridItemDecoration(Context context) {
        this(context, themeDivider(context));
    }

    public DividerGridItemDecoration(Context context, @Nullable Drawable divider) {
        this.divider = divider;
    }

    private static Drawable themeDivider(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        a.recycle();
        return divider;
    }

    /**
     * A drawable without an intrinsic width or height (a plain colour) is as thick as its other
     * side; one with neither takes no room.
     */
    private int dividerWidth() {
        if (divider == null) return 0;
        int width = divider.getIntrinsicWidth();
        // For example, a plain ColorDrawable reports -1 for both sides and takes no room.
        return width > 0 ? width : Math.max(0, divider.getIntrinsicHeight());
    }

    private int dividerHeight() {
        if (divider == null) return 0;
        int height = divider.getIntrinsicHeight();
        return height > 0 ? height : Math.max(0, divider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Both checks are needed: a child may still carry other layout params before the grid lays
        // it out.
        if (layoutManager instanceof GridLayoutManager && lp instanceof GridLayoutManager.LayoutParams) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            spanIndex = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
            spanSize = ((GridLayoutManager.LayoutParams) lp).getSpanSize();
        }
        // With a gap w and 3 columns the cells get (0, 2w/3), (w/3, w/3), (2w/3, 0) left and right.
        int width = dividerWidth();
        // Integer division. For example, w = 10 with 3 columns gives left 0, 3, 6 and right 7, 4,
        // 0, so each gap between neighbours sums to 10. A cell spanning all columns gets 0 and 0.
        outRect.set(spanIndex * width / spanCount, 0,
                width - (spanIndex + spanSize) * width / spanCount, dividerHeight());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // These bounds include the offsets, so the strips between them and the child's edges
            // are exactly the gaps.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int left = child.getLeft() - lp.leftMargin;
            int right = child.getRight() + lp.rightMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // Left gap, right gap, then the bottom gap across the full width.
            draw(c, bounds.left, bounds.top, left, bounds.bottom);
            draw(c, right, bounds.top, bounds.right, bounds.bottom);
            draw(c, bounds.left, bottom, bounds.right, bounds.bottom);
        }
    }

    private void draw(Canvas c, int left, int top, int right, int bottom) {
        // Empty strips, such as the first column's zero left gap, are skipped.
        if (right > left && bottom > top) {
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
