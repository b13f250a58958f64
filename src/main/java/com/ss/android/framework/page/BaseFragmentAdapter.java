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
 * Pager adapter over fragments that finds a page's fragment again by its tag (getFragmentTag), so
 * a subclass can keep a fragment with its content when the pages are reordered. Pages that leave
 * the pager are detached, not destroyed.
 */
public abstract class BaseFragmentAdapter extends PagerAdapter {
    protected final FragmentManager fragmentManager;
    protected final Context context;
    /** The transaction of the update in progress, committed in finishUpdate. */
    protected FragmentTransaction c;
    private Fragment primaryFragment;
    private int containerId = View.NO_ID;

    public BaseFragmentAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    protected static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    protected String getFragmentTag(int position) {
        return makeFragmentName(containerId, getItemId(position));
    }

    @Override
    public void startUpdate(ViewGroup container) {
        containerId = container.getId();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        containerId = container.getId();
        if (c == null) {
            c = fragmentManager.beginTransaction();
        }
        String tag = getFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            c.attach(fragment);
        } else {
            fragment = getItem(position);
            c.add(container.getId(), fragment, tag);
        }
        if (fragment != primaryFragment) {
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
        c.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (c != null) {
            c.commitNowAllowingStateLoss();
            c = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
