/*
 * Keeps detached pager page views for reuse, keyed by the position they were shown at, with one
 * SparseArray per view type. `setViewTypeCount` must run first to build the caches. `addScrapView`
 * files a view, and `getScrapView` takes one back: it prefers the view that was at the same
 * position and otherwise hands out the one with the highest position for that type.
 * `moveScrapViewsToCache` moves filled slots of the `scrapViews` and `scrapPositions` arrays into
 * the caches, then `trimViewCaches` cuts each cache down to the length of `scrapViews`.
 */
package org.brisarex.widget.salvage;

import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
    //视图缓存池
    public SparseArray<View>[] viewTypeCaches;
    //非唯一的视图缓存池 如果viewTypeCount==1
    public SparseArray<View> defaultCache;
    /**
     * Parallel arrays: `scrapPositions[i]` belongs to `scrapViews[i]` and is set to -1 once that
     * view is moved out.
     */
    public View[] scrapViews = new View[0];
    public int[] scrapPositions = new int[0];
    public int viewTypeCount;//视图类型

    /**
     * Replaces every cache, dropping any views already held; counts below 1 throw.
     */
    public void setViewTypeCount(final int viewTypeCount) {
        //type大于1时必须继承重写RecyclingPagerAdapter的getViewTypeCount方法
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        @SuppressWarnings("unchecked")
        SparseArray<View>[] caches = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            caches[i] = new SparseArray<>();
        }
        this.viewTypeCount = viewTypeCount;
        // With one type, `defaultCache` is the same SparseArray as `viewTypeCaches[0]`, so both
        // paths see the same views.
        this.defaultCache = caches[0];
        this.viewTypeCaches = caches;
    }

    public final boolean isValidIndex(final int position) {
        return position >= 0;
    }

    public void addScrapView(final View view, final int position, final int viewType) {
        // A later view at the same position and type replaces the earlier one in the cache.
        if (viewTypeCount == 1) {
            defaultCache.put(position, view);
        } else {
            viewTypeCaches[viewType].put(position, view);
        }
        // Clears the accessibility delegate so the cached view keeps none from its last use.
        view.setAccessibilityDelegate(null);
    }

    public View getScrapView(final int position, final int viewType) {
        if (viewTypeCount == 1) {
            return pollView(defaultCache, position);
        } else {
            // With several types an out-of-range type returns null; with one type the type
            // argument is ignored.
            if ((viewType >= 0) && (viewType < viewTypeCaches.length)) {
                return pollView(viewTypeCaches[viewType], position);
            }
        }
        return null;
    }

    /**
     * SparseArray keys are sorted ascending, so the fallback returns the entry with the highest
     * position. Example: with keys 1, 4 and 7, position 4 returns the view at 4, while position 5
     * returns the view at 7.
     */
    public static View pollView(final SparseArray<View> cache, final int position) {
        final int size = cache.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                final int key = cache.keyAt(i);
                final View item = cache.get(key);
                if (key == position) {
                    cache.remove(key);
                    return item;
                }
            }
            final int key = cache.keyAt(cache.size() - 1);
            final View item = cache.valueAt(cache.size() - 1);
            cache.remove(key);
            return item;
        }
        return null;
    }

    public void moveScrapViewsToCache() {
        final View[] scrap = scrapViews;
        final int[] position = scrapPositions;
        final boolean hasViewTypeCache = viewTypeCount > 1;
        SparseArray<View> cache = this.defaultCache;
        // Walks backwards. Null slots are skipped, and a negative position empties the slot
        // without caching its view.
        for (int i = scrap.length - 1; i >= 0; i--) {
            final View view = scrap[i];
            if (view != null) {
                final int index = position[i];
                scrap[i] = null;
                position[i] = -1;
                if (isValidIndex(index)) {
                    if (hasViewTypeCache) {
                        cache = viewTypeCaches[index];
                    }
                    // Keyed by the array index `i`, not by the stored position.
                    cache.put(i, view);
                    view.setAccessibilityDelegate(null);
                }
            }
        }
        trimViewCaches();
    }

    public final void trimViewCaches() {
        final int scrapHeapSize = scrapViews.length;
        final int count = viewTypeCount;
        final SparseArray<View>[] caches = viewTypeCaches;
        for (int i = 0; i < count; i++) {
            final SparseArray<View> cache = caches[i];
            final int typeSize = cache.size();
            // Removes entries from the highest key down. Example: 5 cached views and 2 scrap slots
            // remove the 3 with the highest positions; with no scrap slots the cache is emptied.
            final int excess = typeSize - scrapHeapSize;
            int last = typeSize - 1;
            for (int j = 0; j < excess; j++) {
                cache.remove(cache.keyAt(last--));
            }
        }
    }
}
