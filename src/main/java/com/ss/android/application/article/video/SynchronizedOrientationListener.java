/*
 * An orientation listener whose enable and disable calls are synchronized on the instance, so
 * concurrent callers cannot interleave them.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.view.OrientationEventListener;

abstract public class SynchronizedOrientationListener extends OrientationEventListener {
    public SynchronizedOrientationListener(Context context, int rate) {
        super(context, rate);
    }

    @Override
    synchronized public void enable() {
        // Holds this object's monitor while the framework registers the sensor listener.
        super.enable();
    }

    @Override
    synchronized public void disable() {
        super.disable();
    }
}
