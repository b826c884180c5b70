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

}
