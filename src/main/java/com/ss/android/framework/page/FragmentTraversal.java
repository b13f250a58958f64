package com.ss.android.framework.page;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a fragment's tree of added child fragments, depth first.
 */
public class FragmentTraversal {

    /** The fragment itself, then all its descendants. */
    public static List<Fragment> collect(Fragment fragment) {
        List<Fragment> result = new ArrayList<>();
        if (fragment != null) {
            result.add(fragment);
            result.addAll(flattenChildFragments(fragment));
        }
        return result;
    }

    /** All descendants of the fragment, without the fragment itself. */
    public static List<Fragment> flattenChildFragments(Fragment fragment) {
        List<Fragment> result = new ArrayList<>();
        // A fragment not added gives no descendants, and its child manager is not touched.
        if (fragment == null || !fragment.isAdded()) {
            return result;
        }
        // Pre-order: each child comes before its own descendants, then the next sibling follows. A
        // child not added is listed without its children.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child != null) {
                result.add(child);
                result.addAll(flattenChildFragments(child));
            }
        }
        return result;
    }
}
