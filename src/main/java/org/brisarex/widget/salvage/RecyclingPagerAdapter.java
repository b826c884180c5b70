package org.brisarex.widget.salvage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter that hands removed page views back to getView as convertView, with one pool per
 * view type.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    public final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    public RecyclingPagerAdapter(final RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // Runs before the subclass is initialized, so an override of getViewTypeCount must not
        // read subclass fields.
        this.recycleBin.setViewTypeCount(getViewTypeCount());
    }

    /**
     * Removes the page from the container, then caches it unless its type is
     * ITEM_VIEW_TYPE_IGNORE.
     */
    @Override
    public final void destroyItem(final ViewGroup container, final int position, final @NonNull Object object) {
        final View view = (View)object;
        container.removeView(view);
        final int viewType = getItemViewType(position);
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final @NonNull Object instantiateItem(final @NonNull ViewGroup container, final int position) {
        final int viewType = getItemViewType(position);
        //类型为ITEM_VIEW_TYPE_IGNORE时不复用
        View view = getView(position, viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE ? recycleBin.getScrapView(position, viewType) : null, container);
        // The page view itself is returned as the key object, and isViewFromObject compares it by
        // identity.
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(final @NonNull View view, final @NonNull Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Scrap is moved into the caches before the pager asks for items again.
        recycleBin.moveScrapViewsToCache();
        super.notifyDataSetChanged();
    }

    /**
     * Returns the number of types of Views that will be created by
     * {@link #getView(int, View, ViewGroup)}. Each type represents a set of views that can be
     * converted in {@link #getView(int, View, ViewGroup)}. If the adapter always returns the same
     * type of View for all items, this method should return 1.
     * 不同view类型 必须重写 默认1
     *
     * @return The number of types Views that will be created by this adapter
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * @param convertView 可复用的旧视图,没有时为null
     */
    public abstract View getView(final int position, final View convertView, final ViewGroup parent);

    /**
     * Get the type of View that will be created by
     * <code>getView(int, View, ViewGroup)</code> for the specified item.
     * 返回AdapterView.ITEM_VIEW_TYPE_IGNORE 表示不复用
     *
     * @param position The position of the item within the adapter's data set whose view type
     *                 we want.
     * @return An integer representing the type of View. Two views should share the same type if the
     * content view can be converted to be used to represent one or the other.
     */
    public int getItemViewType(final int position) {
        // Values must lie in 0..getViewTypeCount()-1. ITEM_VIEW_TYPE_IGNORE skips reuse.
        return 0;
    }
}
