package com.ss.android.uilib.base.page.slideback;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Page contract used by the slide-back helper: activity, resources, and finishing after a slide.
 */
public interface SlideBackable {
    Activity getActivity();

    Resources getResources();

    void finishSlide();
}
