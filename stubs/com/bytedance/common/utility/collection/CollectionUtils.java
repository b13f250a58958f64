// Stand-in for the outside com.bytedance.common.utility.collection.CollectionUtils: null-safe emptiness check.
package com.bytedance.common.utility.collection;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
