package com.ss.android.framework.hybird;

import android.app.Activity;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * The chrome client of the app's pages, held by the page (a fragment or an activity) it shows in.
 */
public class HybridWebChromeClient extends WebChromeClient {
    /**
     * Both are weak so the client keeps no page alive; exactly one of the two is set.
     */
    private final WeakReference<Fragment> fragmentRef;
    private final WeakReference<Activity> activityRef;

    public HybridWebChromeClient(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        activityRef = new WeakReference<>(null);
    }

    public HybridWebChromeClient(Activity activity) {
        fragmentRef = new WeakReference<>(null);
        activityRef = new WeakReference<>(activity);
    }

    /** The activity the page shows in, or null once it is gone. */
    protected Activity getActivity() {
        // A detached fragment has no activity, so this can be null while the fragment is still
        // held.
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            return fragment.getActivity();
        }
        return activityRef.get();
    }
}
