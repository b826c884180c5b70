package org.brisarex.util;

import java.util.List;

public final class ListUtils {
    //集合大小，为null时返回0
    public static <V> int size(List<V> list) {
        return list == null ? 0 : list.size();
    }

    //判断一个集合是否为空
    public static <V> boolean isEmpty(List<V> list) {
        return list == null || list.size() == 0;
    }

    /**
     * The rows of a fetched page that a list holding {@code held} rows lacks. The page number is
     * counted from the rows held, so after a row is removed (19 held with pages of 10) page 2 comes
     * again, and its first 9 rows are already held.
     */
    public static <V> List<V> notHeld(List<V> page, int held, int pageSize) {
        // Skips the rows already held, and Math.min keeps the start within the page. Example: held
        // 19 and pageSize 10 skip 9 rows, but a page of only 4 rows gives an empty list. held 20
        // skips nothing. pageSize 0 throws ArithmeticException.
        return page.subList(Math.min(held % pageSize, page.size()), page.size());
    }

}
