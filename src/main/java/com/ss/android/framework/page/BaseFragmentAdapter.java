package com.ss.android.framework.page;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager of fragments that keeps each page's fragment in the fragment manager under a tag the
 * subclass may choose (getFragmentTag), attaching it while its page is in the pager and detaching
 * it when the page leaves.
 */
public abstract class BaseFragmentAdapter extends PagerAdapter {
    protected final FragmentManager fragmentManager;
    protected final Context context;
    /** The transaction of the update in progress; null between updates. */
    protected FragmentTransaction c;
    private Fragment currentPrimaryItem;
    /**
     * Stays NO_ID until the first update gives the pager's id.
     */
    private int containerId = View.NO_ID;

    public BaseFragmentAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    /** The fragment of the page at {@code position}, made new. */
    public abstract Fragment getItem(int position);

    /** A stable id of the page at {@code position}; its position by default. */
    public long getItemId(int position) {
        return position;
    }

    /** The tag the page's fragment is kept under. */
    protected String getFragmentTag(int position) {
        // The default tag has the form "android:switcher:<pager id>:<item id>". Fragments the
        // manager restores are found again under it.
        return makeFragmentName(containerId, getItemId(position));
    }

    protected static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Tags include the pager id, so a pager without one would mix up its fragments; it fails
        // early instead.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
        containerId = container.getId();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Set here as well in case this runs before startUpdate.
        containerId = container.getId();
        // One transaction batches all adds, attaches and detaches of an update until finishUpdate.
        if (c == null) {
            c = fragmentManager.beginTransaction();
        }
        String tag = getFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // An existing fragment is re-attached rather than made anew, so it keeps its state.
        if (fragment != null) {
            c.attach(fragment);
        } else {
            fragment = getItem(position);
            c.add(container.getId(), fragment, tag);
        }
        // Non-primary pages start with menu and visible hint off until setPrimaryItem picks them.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (c == null) {
            c = fragmentManager.beginTransaction();
        }
        // Detach, not remove: the fragment stays in the manager under its tag, so instantiateItem
        // can attach it again.
        c.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Flags change only when the primary page changes, so repeated calls do nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (c != null) {
            // Committing now creates the views before the pager calls isViewFromObject. Allowing
            // state loss lets an update after onSaveInstanceState go through instead of throwing.
            c.commitNowAllowingStateLoss();
            c = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches only once the fragment's view exists, which the immediate commit ensures.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is kept; the fragment manager restores the fragments, found again by
        // their tags.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
