// Stand-in for the outside com.bytedance.common.utility.ref.WeakRef: a weak reference.
package com.bytedance.common.utility.ref;

import java.lang.ref.WeakReference;

public class WeakRef<T> extends WeakReference<T> {

    public WeakRef(T referent) {
        super(referent);
    }
}
