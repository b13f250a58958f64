package com.ss.android.wenda.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ss.android.application.app.backpress.BackPressListener;

import java.util.List;

public class FragmentBackHelper {

    /**
     * Offers back to the shown fragments that take it, the last added first; true when one of them
     * handled it.
     */
    public static boolean handleBackPressed(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // From the end of getFragments, so the latest added fragment is asked first.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Only visible fragments are asked, and the first one that returns true stops the
            // search.
            if (fragment instanceof BackPressListener && fragment.isVisible()
                    && ((BackPressListener) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
