// Stand-in for the outside shrunk com.bytedance.common.utility.b.b: CollectionUtils.isEmpty under its shrunk name.
package com.bytedance.common.utility.b;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.util.Collection;

public class b_2 {

    public static boolean a(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
