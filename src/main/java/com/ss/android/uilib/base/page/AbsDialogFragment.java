/*
 * Dialog fragment base that shares its lifecycle bookkeeping with AbsFragment through a
 * FragmentLifecycleHelper. The lifecycle overrides forward to the helper, which tracks the resumed
 * and view-created flags and notifies registered listeners. Event params come from the helper
 * during onCreate, inheriting a parent's params on first creation, and are saved into the instance
 * state. Activity results that reach this fragment are offered to listeners through its own
 * ActivityResultDispatcher.
 */
package com.ss.android.uilib.base.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ss.android.framework.statistic.context.EventParamHelperProvider;
import com.ss.android.framework.statistic.context.EventParams;

public abstract class AbsDialogFragment extends DialogFragment implements EventParamHelperProvider, ActivityResultHost, PageState, LifecycleCallbackRegistry {

    protected EventParams eventParamHelper;
    private FragmentLifecycleHelper lifecycleHelper = new FragmentLifecycleHelper();
    private ActivityResultDispatcher activityResultDispatcher = new ActivityResultDispatcher();

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from showing, such as a commit after the state has been saved, is printed
        // and swallowed. The caller gets no signal that the dialog did not appear.
        try {
            super.show(manager, tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        }catch (Exception e){
            e.printStackTrace();
        }
        // -1 is returned only when super.show threw; otherwise the value from the commit is passed
        // through.
        return -1;
    }

    public AbsDialogFragment() {
        // Makes sure an arguments bundle exists, because createEventParamHelper merges inherited
        // params into getArguments() and skips the merge when that is null.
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
        // Listeners are notified before eventParamHelper is assigned, so getEventParamHelper
        // returns null inside their onCreate and onRestoreInstanceState.
        lifecycleHelper.dispatchCreate(savedInstanceState);
        eventParamHelper = lifecycleHelper.createEventParamHelper(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleHelper.dispatchViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Order: the helper writes its flag and notifies listeners, then the params are added,
        // then super saves the dialog state.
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
        // Clears viewCreated, so isNotDestroyed turns false as soon as the view is gone, even
        // though the fragment itself still exists.
        lifecycleHelper.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper also empties the listener list here, so a reused instance starts its next
        // onCreate with no listeners.
        lifecycleHelper.dispatchDestroy();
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

    @Override
    public boolean isResumed2() {
        return lifecycleHelper.resumed;
    }

    @Override
    public boolean isNotDestroyed() {
        // Reports whether the view currently exists, not whether the fragment has been destroyed:
        // it is set in onViewCreated and cleared in onDestroyView and onDestroy.
        return lifecycleHelper.viewCreated;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifecycleHelper.dispatchPermissionResult(this, requestCode, permissions, grantResults);
    }

}
