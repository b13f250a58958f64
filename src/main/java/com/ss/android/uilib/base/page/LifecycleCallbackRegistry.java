/*
 * Registration contract for PageLifecycleListener instances, implemented by AbsActivity and the
 * fragment bases.
 */
package com.ss.android.uilib.base.page;

public interface LifecycleCallbackRegistry {

    void addLifecycleCallback(PageLifecycleListener l);

    void removeLifecycleCallback(PageLifecycleListener l);

}
