/*
 * Shows video on a translucent surface view and forwards the holder's create, change and destroy
 * events to an IRenderCallback set by initViews. Each instance wraps itself in a
 * WeakSurfaceCallback kept in a static list shared by all instances. The holder is given that
 * wrapper rather than the view, and initViews prunes entries whose getCallback() is null before
 * registering the current one.
 */
package com.ss.android.ad.splash.core.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class SSRenderSurfaceView extends SSSurfaceView implements SurfaceHolder.Callback, IRenderView {

    private IRenderCallback mCallback;

    public SSRenderSurfaceView(Context context) {
        super(context);
        init();
    }

    public SSRenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SSRenderSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Shared by all instances and pruned only in initViews, so an entry stays listed until some
     * view's initViews finds its getCallback() null.
     */
    private static ArrayList<WeakSurfaceCallback> sWeakSurfaceCallbacks = new ArrayList<>();

    private WeakSurfaceCallback mWeakSurfaceCallback;

    private void init() {
        mWeakSurfaceCallback = new WeakSurfaceCallback(this);
        sWeakSurfaceCallbacks.add(mWeakSurfaceCallback);
    }

    @Override
    public void initViews(IRenderCallback callback) {
        this.mCallback = callback;

        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        Iterator<WeakSurfaceCallback> it = sWeakSurfaceCallbacks.iterator();
        while (it.hasNext()) {
            WeakSurfaceCallback wsc = it.next();
            if (wsc.getCallback() == null) {
                surfaceHolder.removeCallback(wsc);
                it.remove();
            }
        }

        surfaceHolder.addCallback(mWeakSurfaceCallback);
    }

    /**
     * Events that arrive before initViews, while mCallback is still null, are ignored; the two
     * methods below behave the same way.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCallback != null) {
            mCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int i1, int i2) {
        if (mCallback != null) {
            mCallback.surfaceChanged(holder, format, i1, i2);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCallback != null) {
            mCallback.surfaceDestroyed(holder);
        }
    }

    @Override
    public View getView() {
        return this;
    }

}
