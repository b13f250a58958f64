/*
 * Contract that the profile page fragment fulfils for its host activity: it takes flings, scroll
 * deltas and back presses, answers header hit-tests and exposes its page fragment.
 */
package com.ss.android.application.app.nativeprofile;

import android.view.MotionEvent;

import com.ss.android.application.app.backpress.BackPressListener;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.uilib.base.page.AbsFragment;

public interface NativeProfileController extends BackPressListener {
    void onFling(int velocityY, MotionEvent e2);

    void setTitle(String title);

    boolean isTouchInside(float rawX, float rawY);

    boolean onScroll(float deltaY, MotionEvent ev);

    AbsFragment getPage();

    boolean isTouchInsideContent(float ev, float y);

    void onRefresh();

    EventReporter getPageContext();
}
