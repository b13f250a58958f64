/*
 * Lifecycle flags a page reports; in the fragment bases, isNotDestroyed means the view exists.
 */
package com.ss.android.uilib.base.page;

public interface PageState {

    boolean isResumed2();

    boolean isNotDestroyed();

}
