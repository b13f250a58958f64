/*
 * Base fragment with the same lifecycle, event-param and activity-result handling as
 * AbsDialogFragment, built on a FragmentLifecycleHelper that holds the resumed, view-created and
 * destroyed flags. It adds an RxJava CompositeSubscription tied to the view, which is torn down
 * and replaced each time the view is destroyed. It also has an EventBus subscriber method that
 * records key events and a small elapsed-time helper.
 */
package com.ss.android.uilib.base.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ss.android.framework.statistic.context.EventParamHelperProvider;
import com.ss.android.framework.statistic.context.EventParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsFragment extends Fragment implements EventParamHelperProvider, ActivityResultHost, PageState, LifecycleCallbackRegistry {

    // event param for statistics
    protected EventParams eventParamHelper;
    /**
     * Owns the lifecycle flags and the listener list; isResumed2, isNotDestroyed and isDestroyed2
     * all read from it.
     */
    private final FragmentLifecycleHelper lifecycleHelper = new FragmentLifecycleHelper();

    /**
     * Posted through EventBus. consumed starts as true, so an event posted without changing it
     * marks a key event as pending.
     */
    public static class KeyCodeEvent {
        public boolean consumed = true;
    }

    /**
     * Holds the subscriptions tied to the current view; replaced in onDestroyView.
     */
    protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Set only by onKeyCodeEvent, from the event's consumed value.
     */
    protected boolean keyEventPending = false;

    protected int pageMode = 1;
    protected boolean isActive;
    protected int pageIndex = -1;
    protected String pageName = null;
    private ActivityResultDispatcher activityResultDispatcher = new ActivityResultDispatcher();

    public AbsFragment() {
        if (null == getArguments()) {
            setArguments(new Bundle());
        }
    }

    @Override
    public void addLifecycleCallback(PageLifecycleListener l) {
        lifecycleHelper.addLifecycleCallback(l);
    }

    @Override
    public void removeLifecycleCallback(PageLifecycleListener l) {
        lifecycleHelper.removeLifecycleCallback(l);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper.dispatchCreate(savedInstanceState);
        // Runs after the helper has notified listeners, so listeners find no event params during
        // onCreate.
        eventParamHelper = lifecycleHelper.createEventParamHelper(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleHelper.dispatchViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        lifecycleHelper.dispatchSaveInstanceState(outState);
        if (null != eventParamHelper) {
            eventParamHelper.writeToBundle(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.dispatchResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleHelper.dispatchStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.dispatchPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.dispatchStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifecycleHelper.onDestroyView();
        // An unsubscribed CompositeSubscription also unsubscribes anything added to it later, so a
        // fresh one is created for the next view. Without it, subscriptions added after the view
        // is recreated would be cancelled at once.
        if (null != subscriptions) {
            subscriptions.unsubscribe();
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleHelper.dispatchDestroy();
    }

    @Override
    public boolean isResumed2() {
        return lifecycleHelper.resumed;
    }

    @Override
    public boolean isNotDestroyed() {
        // True only between onViewCreated and onDestroyView or onDestroy.
        return lifecycleHelper.viewCreated;
    }

    public boolean isDestroyed2() {
        // True after onDestroy; the helper resets it to false if onCreate runs again.
        return lifecycleHelper.destroyed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifecycleHelper.dispatchPermissionResult(this, requestCode, permissions, grantResults);
    }

    /**
     * EventBus delivers this on the main thread. A null event leaves keyEventPending unchanged.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void onKeyCodeEvent(KeyCodeEvent event) {
        if (null == event) return;
        keyEventPending = event.consumed;
    }

    @Override
    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultDispatcher.addListener(listener);
    }

    @Override
    public void removeActivityResultListener(ActivityResultListener listener) {
        activityResultDispatcher.removeListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResultDispatcher.dispatchResult(requestCode, resultCode, data);
    }

    /**
     * Returns startTime - endTime only when both are positive and startTime is not smaller than
     * endTime; any other input gives 0. For example, (500, 200) gives 300, (200, 500) gives 0 and
     * (0, 100) gives 0.
     */
    public long elapsedTime(long startTime, long endTime) {
        long value = 0;
        if (startTime <= 0 || endTime <= 0) {
            return value;
        }

        if (startTime < endTime) {
            return value;
        }

        return startTime - endTime;
    }

}
