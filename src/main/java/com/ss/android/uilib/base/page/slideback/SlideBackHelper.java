/*
 * Wraps a page's content in a SlideFrameLayout and drives swipe-to-go-back. While the user drags,
 * the previous activity's content view is shown as a preview behind the page, and when the drag
 * reaches the end the page is finished. The helper holds its SlideBackable only weakly. The
 * previous activity is looked up lazily through ActivityStack and cached; a listener on that
 * activity drops the cache when it is destroyed and searches again. A second listener on the
 * owning page tracks its stop state, and the finish task will not run while the page is stopped or
 * a blocker reports it is blocked.
 */
package com.ss.android.uilib.base.page.slideback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.util.Pair;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.base.page.LifecycleCallbackRegistry;
import com.ss.android.uilib.base.page.PageLifecycleListener;

import java.lang.ref.WeakReference;

public class SlideBackHelper extends WeakReference<SlideBackable> implements SlideFrameLayout.SlideListener {
    private SlideFrameLayout slideLayout;
    /**
     * Cached activity shown under the page; cleared when it is found finishing or is destroyed.
     */
    private Activity previousActivity;
    private boolean slideable = true;
    /**
     * Horizontal preview shift at the start of a drag, set in wrap to minus one third of the
     * screen width.
     */
    private float parallaxOffset;
    private SlideBlocker blocker;
    /**
     * While false, applySlideProgress forces the preview offset to 0, so the preview does not
     * shift.
     */
    private boolean keepPreview = false;
    /**
     * Turned off once a search finds no previous activity, so later lookups stop querying
     * ActivityStack.
     */
    private boolean canSearchActivity = true;
    /**
     * Set when the slide offset reaches 1; onSlideEnd reads it to decide whether to repost the
     * finish task.
     */
    private boolean fullyOpened = false;

    /**
     * Registered on the previous activity; when that activity is destroyed the helper drops it and
     * searches again, disabling sliding if nothing is found.
     */
    private PageLifecycleListener activityListener = new PageLifecycleListener.PageLifecycleAdapter() {
        @Override
        public void onDestroy() {
            SlideBackHelper.this.resetPreviousActivity();
        }
    };

    private boolean activityInactive = false;
    private boolean inTransition = false;
    /**
     * Registered on the owning page; activityInactive gates finishTask, and onDestroy detaches
     * activityListener from the previous activity.
     */
    private PageLifecycleListener lifecycleListener = new PageLifecycleListener.PageLifecycleAdapter() {
        @Override
        public void onStart() {
            activityInactive = false;
        }

        @Override
        public void onResume() {
            activityInactive = false;
        }

        @Override
        public void onStop() {
            activityInactive = true;
        }

        @Override
        public void onDestroy() {
            SlideBackHelper.this.releasePreviousActivity();
        }

        @Override
        public void onTransitionStart() {
            inTransition = true;
        }

        @Override
        public void onTransitionEnd() {
            inTransition = false;
        }
    };

    /**
     * Throws IllegalArgumentException unless the page also implements LifecycleCallbackRegistry,
     * since the stop and destroy tracking depends on it.
     */
    public SlideBackHelper(SlideBackable activity) {
        super(activity);
        if (activity instanceof LifecycleCallbackRegistry) {
            ((LifecycleCallbackRegistry) activity).addLifecycleCallback(lifecycleListener);
        } else {
            throw new IllegalArgumentException("the activity parameter must implement LifeCycleInvoker interface");
        }
    }

    public View wrap(View content) {
        SlideBackable activity = get();
        if (activity == null) {
            return content;
        }
        // Sliding stays on only if a previous activity is found now; the lookup also caches that
        // activity.
        slideable = slideable && getContentPair() != null;
        // Example: on a screen 1080 px wide the offset is -360 px.
        parallaxOffset = activity.getResources().getDisplayMetrics().widthPixels * (-1.0f / 3);

        slideLayout = new SlideFrameLayout(activity.getActivity());
        slideLayout.setSlideable(slideable);
        slideLayout.addSlideListener(this);
        slideLayout.addView(content);
        slideLayout.setLightStatusBar(activity.getActivity(), true);
        slideLayout.setActivityTransitionScaleProportion(0.98f);

        return slideLayout;
    }

    @Override
    public void onSlideStateChanged(int state) {
        // 进入拖动状态时清除焦点
        if (state == 1) {
            getSlideLayout().clearFocus();
        }
    }

    @Override
    public void onSlide(View slideView, float slideOffset) {
        fullyOpened = slideOffset >= 1;
        // Three ranges: at or below 0 the preview is cleared; between 0 and 1 it moves from
        // parallaxOffset toward 0; at 1 or more it is shown unshifted, extra children are removed
        // and the finish is posted. Example: parallaxOffset -360 and slideOffset 0.25 give -360 ×
        // 0.75 = -270.
        if (slideOffset <= 0.0F) {
            applySlideProgress(null, 0);
        } else if (slideOffset < 1.0F) {
            applySlideProgress(getContentPair(), parallaxOffset * (1.0F - slideOffset));
        } else {
            applySlideProgress(getContentPair(), 0);
            int childCount = slideLayout.getChildCount();
            if (childCount >= 2) {
                try {
                    // Keeps only the first child, the wrapped content; a failure is logged and the
                    // finish is still posted.
                    slideLayout.removeViews(1, childCount - 1);
                } catch (Exception e) {
                    Log.e("SlideBackHelper", "", e);
                }
            }
            // Posted, so the finish runs after the current slide callback has returned.
            slideLayout.post(finishTask);
        }
    }

    @Override
    public void onSlideEnd(View slideView, boolean touchUp) {
        // When the end was reached but the slide ended without a touch-up, the pending finish is
        // removed and posted again, so only one stays queued.
        if (fullyOpened) {
            if (!touchUp) {
                fullyOpened = false;
                slideLayout.removeCallbacks(finishTask);
                slideLayout.post(finishTask);
            }
        }
    }

    /**
     * Runs when the owning page is destroyed and detaches from the previous activity.
     */
    private void releasePreviousActivity() {
        unregisterListener();
    }

    /**
     * Stored before wrap so wrap can use it; after wrap it is also passed to the layout.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        if (slideLayout != null) {
            slideLayout.setSlideable(slideable);
        }
    }

    public void setBlocker(SlideBlocker blocker) {
        this.blocker = blocker;
    }

    public SlideFrameLayout getSlideLayout() {
        return slideLayout;
    }

    /**
     * Pairs the previous activity's android.R.id.content view with the activity, or returns null
     * when no previous activity is found; the view itself may be null.
     */
    private Pair<View, Activity> getContentPair() {
        // 如果之前的Activity已经销毁，就尝试去查找之前的Activity
        Activity previousActivity = findPreviousActivity();
        if (previousActivity != null) {
            return Pair.create(previousActivity.findViewById(android.R.id.content), previousActivity);
        }
        return null;
    }

    /**
     * Drops the cached activity if it is finishing. While the page is still reachable and
     * searching is allowed, it asks ActivityStack for the activity beneath the page and caches it.
     * A failed search turns searching off. A found activity that implements
     * LifecycleCallbackRegistry gets activityListener. If the page has been collected, whatever is
     * cached is returned.
     */
    private Activity findPreviousActivity() {
        Activity result = previousActivity;
        if (result != null && result.isFinishing()) {
            result = previousActivity = null;
        }
        SlideBackable act = get();
        if (act == null) {
            return result;
        } else {
            if (result == null && canSearchActivity) {
                result = previousActivity = ActivityStack.getPreviousActivity(act.getActivity());
                if (result == null) {
                    canSearchActivity = false;
                }
                if (result instanceof LifecycleCallbackRegistry) {
                    ((LifecycleCallbackRegistry) result).addLifecycleCallback(activityListener);
                }
            }
        }
        return result;
    }

    /**
     * Hands content, offset, background and status bar color to the layout. A null pair yields
     * null content and the default status bar color. The previous activity gets onPrepareSlide
     * only when its content view exists, and failures while reading its window keep the defaults.
     */
    private void applySlideProgress(Pair<View, Activity> contentPair, float offset) {
        if (slideLayout != null) {
            offset = keepPreview ? offset : 0;
            Activity previous = null;
            View content = null;

            int statusBarColor = get().getResources().getColor(R.color.status_bar_color_default);
            Drawable background = null;

            if (contentPair != null) {
                content = contentPair.first;
                previous = contentPair.second;
                if (content != null && previous instanceof SlideCallbacks) {
                    ((SlideCallbacks)previous).onPrepareSlide();
                }
                if (previous != null) {
                    try {
                        background = previous.getWindow().getDecorView().getBackground();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            statusBarColor = previous.getWindow().getStatusBarColor();
                        }
                    } catch (Throwable tr) {
                        // ignore
                    }
                }
            }
            slideLayout.setPreview(content, offset, background, statusBarColor);
        }
    }

    /**
     * Runs when the previous activity is destroyed: detaches from it, clears the cache and
     * searches again; if nothing is found, searching and sliding are both turned off.
     */
    private void resetPreviousActivity() {
        unregisterListener();
        previousActivity = findPreviousActivity();
        if (previousActivity == null) {
            // 没有上个activity时，不能再滑动返回
            canSearchActivity = false;
            setSlideable(false);
        }
    }

    /**
     * Clears the cache after removing the listener, so the next lookup searches again if searching
     * is still allowed.
     */
    private void unregisterListener() {
        if (previousActivity instanceof LifecycleCallbackRegistry) {
            ((LifecycleCallbackRegistry) previousActivity).removeLifecycleCallback(activityListener);
        }
        previousActivity = null;
    }

    /**
     * 处理状态栏颜色
     */
    public void setStatusBarColor(@ColorInt int color) {
        if (get() != null && slideLayout != null) {
            slideLayout.setStatusBarColor(color);
        }
    }

    public void setLightStatusBar(boolean light) {
        if (get() != null && slideLayout != null) {
            slideLayout.setLightStatusBar(get().getActivity(), light);
        }
    }

    public void setSlideListener(SlideFrameLayout.SlideListener listener) {
        if (get() != null && slideLayout != null) {
            slideLayout.addSlideListener(listener);
        }
    }

    /**
     * Drives the slide from code: turns off clipping, forces the preview to draw and passes
     * progress through onSlide, so a progress of 1 or more also finishes the page. getSlideLayout
     * is used directly, so wrap must have run.
     */
    public void updatePreview(float progress) {
        getSlideLayout().setNeedClipRect(false);
        getSlideLayout().setForceDrawPreview(true);
        onSlide(getSlideLayout(), progress);
    }

    /**
     * Clears fullyOpened, then finishes the page with no animation, unless the page is gone, a
     * blocker reports it is blocked, or the page is stopped.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            fullyOpened = false;
            SlideBackable act = get();
            if (act == null) {
                return;
            }
            if (blocker != null && blocker.isBlocked()) {
                return;
            }
            if (activityInactive) {
                return;
            }

            act.finishSlide();
            act.getActivity().overridePendingTransition(R.anim.none, R.anim.none);
        }
    };

    public interface SlideBlocker {
        boolean isBlocked();
    }

    public interface SlideCallbacks {
        void onPrepareSlide();
    }
}
