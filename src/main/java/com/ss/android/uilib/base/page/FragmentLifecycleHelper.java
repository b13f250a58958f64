/*
 * Shared state and listener notification behind AbsFragment and AbsDialogFragment. The host
 * fragment forwards its lifecycle callbacks to the matching methods here, which update the
 * resumed, viewCreated and destroyed flags that the host's PageState methods read; most of them
 * also call each non-null PageLifecycleListener. createEventParamHelper, called from the host's
 * onCreate, copies a parent fragment's or activity's event params into the fragment's arguments on
 * first creation, then builds the fragment's EventParams. dispatchDestroy ends the cycle by
 * clearing the listener list.
 */
package com.ss.android.uilib.base.page;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ss.android.framework.permission.PermissionManager;
import com.ss.android.framework.statistic.context.EventParamHelperProvider;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.kit.collection.ListenerList;

import java.util.List;

class FragmentLifecycleHelper implements LifecycleCallbackRegistry {

    protected boolean resumed;
    protected boolean viewCreated;
    protected boolean destroyed;
    /**
     * Cleared in dispatchDestroy when non-null.
     */
    protected List<Object> retainedObjects;
    protected ListenerList<PageLifecycleListener> lifecycleCallbacks = new ListenerList<>();

    public void dispatchCreate(Bundle savedInstanceState) {
        // The flags are reset on each create, so a reused instance does not carry state from an
        // earlier cycle.
        resumed = false;
        viewCreated = false;
        destroyed = false;

        if (!lifecycleCallbacks.isEmpty()) {
            for (PageLifecycleListener c : lifecycleCallbacks) {
                if (null != c) {
                    c.onCreate();
                }
            }
            // With saved state, each listener gets onCreate and then onRestoreInstanceState within
            // this one call.
            if (null != savedInstanceState) {
                for (PageLifecycleListener c : lifecycleCallbacks) {
                    if (null != c) {
                        c.onRestoreInstanceState();
                    }
                }
            }
        }
    }

    @Override
    public void addLifecycleCallback(PageLifecycleListener l) {
        lifecycleCallbacks.add(l);
    }

    @Override
    public void removeLifecycleCallback(PageLifecycleListener l) {
        lifecycleCallbacks.remove(l);
    }

    public EventParams createEventParamHelper(Fragment fragment, Bundle savedInstanceState) {
        // Runs only on fresh creation; with saved state, the params come back from the bundle
        // instead. A parent fragment wins over the activity. When a parent fragment exists but
        // provides no params, the activity is not consulted.
        if (savedInstanceState == null && !EventParams.hasParamsInFragment(fragment)) {
            // if sub fragment created w/o event params key-values inside its Arguments field,
            // and parent fragment/activity has event params object,
            // we should pass event params from parent fragment/activity to current fragment
            Bundle mergeBundle = new Bundle();
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment != null) {
                if (parentFragment instanceof EventParamHelperProvider) {
                    EventParamHelperProvider provider = (EventParamHelperProvider) parentFragment;
                    provider.getEventParamHelper().attachToBundle(mergeBundle);
                }
            } else if (fragment.getActivity() != null) {
                FragmentActivity parentActivity = fragment.getActivity();
                if (parentActivity instanceof EventParamHelperProvider) {
                    EventParamHelperProvider provider = (EventParamHelperProvider) parentActivity;
                    provider.getEventParamHelper().attachToBundle(mergeBundle);
                }
            }

            // pass event params to current fragment
            if (fragment.getArguments() != null) {
                // Changes the existing arguments bundle in place. With null arguments the gathered
                // params are dropped, which is why both base fragments create an empty bundle in
                // their constructors.
                fragment.getArguments().putAll(mergeBundle);
            }
        }

        // Passes the fragment's class, not the helper's own class.
        return new EventParams(fragment.getArguments(), savedInstanceState, fragment.getClass());
    }

    public void dispatchViewCreated(View rootView, Bundle savedInstanceState) {
        // Neither argument is used; only the flag is set.
        viewCreated = true;
    }

    public void dispatchResume() {
        resumed = true;

        if (!lifecycleCallbacks.isEmpty()) {
            for (PageLifecycleListener c : lifecycleCallbacks) {
                if (null != c) {
                    c.onResume();
                }
            }
        }
    }

    public void dispatchStart() {
        if (!lifecycleCallbacks.isEmpty()) {
            for (PageLifecycleListener c : lifecycleCallbacks) {
                if (null != c) {
                    c.onStart();
                }
            }
        }
    }

    /**
     * resumed is left true here and cleared only in dispatchStop, so isResumed2 stays true between
     * onPause and onStop.
     */
    public void dispatchPause() {
        if (!lifecycleCallbacks.isEmpty()) {
            for (PageLifecycleListener c : lifecycleCallbacks) {
                if (null != c) {
                    c.onPause();
                }
            }
        }
    }

    public void dispatchStop() {
        resumed = false;
        if (!lifecycleCallbacks.isEmpty()) {
            for (PageLifecycleListener c : lifecycleCallbacks) {
                if (null != c) {
                    c.onStop();
                }
            }
        }
    }

    public void onDestroyView() {
        viewCreated = false;
    }

    public void dispatchDestroy() {
        // The listener list is cleared after notifying, so no listener receives anything after
        // onDestroy, and each must register again if the instance is created anew.
        viewCreated = false;
        destroyed = true;

        if (!lifecycleCallbacks.isEmpty()) {
            for (PageLifecycleListener c : lifecycleCallbacks) {
                if (null != c) {
                    c.onDestroy();
                }
            }

            lifecycleCallbacks.clear();
        }

        if (null != retainedObjects) {
            retainedObjects.clear();
        }
    }

    public void dispatchPermissionResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not forwarded, and the permission manager receives the host activity
        // instead of the fragment.
        PermissionManager.getInstance().onRequestPermissionsResult(fragment.getActivity(), permissions, grantResults);
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The flag is written before listeners are notified, and its value is always true.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        if (!lifecycleCallbacks.isEmpty()) {
            for (PageLifecycleListener c : lifecycleCallbacks) {
                if (null != c) {
                    c.onSaveInstanceState();
                }
            }
        }
    }


}
