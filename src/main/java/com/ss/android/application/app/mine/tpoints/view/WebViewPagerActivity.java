/*
 * Base screen with two tabs, each backed by a fragment in a ViewPager tied to a TabLayout.
 * Subclasses provide the two fragments, the tab titles and a callback for page selection; the
 * adapter asks for the fragments lazily and checks that exactly two were returned. Slide-back is
 * allowed only while the first page is showing. When web debugging is enabled in AppData, WebView
 * debugging is turned on.
 */
package com.ss.android.application.app.mine.tpoints.view;

import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.media.R;
import com.ss.android.utils.web.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class WebViewPagerActivity extends AbsSlideBackActivity {

    /**
     * The page count is fixed at 2, so createFragments must return exactly two fragments.
     */
    class PagerAdapter2 extends FragmentPagerAdapter {

        public PagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are built on the first request and again whenever the list holds fewer
            // than two; any size other than two makes checkFragmentCount throw, so for example
            // three fragments fail here rather than the extra one being ignored.
            if (fragments == null || fragments.isEmpty() || fragments.size() < 2) {
                fragments = createFragments();
                checkFragmentCount();
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }

    protected PagerAdapter2 pagerAdapter;

    private ViewPager viewPager;
    /**
     * Starts empty and is filled by the adapter, so the selection callback is skipped until
     * getItem has run.
     */
    private List<Fragment> fragments = new ArrayList<>();

    TabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.webview_viewpager_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupViewPager();
        if (AppData.getInstance().isWebDebugEnabled()) {
            WebViewUtils.setDebuggingEnabled(true);
        }
    }


    private void setupViewPager() {
        pagerAdapter = new PagerAdapter2(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // only the first page allows slide-back
                if (position != 0) {
                    setSlideable(false);
                } else {
                    setSlideable(true);
                }
                // The bounds check skips the callback while the fragments have not yet been
                // created.
                if (position >= 0 && position < fragments.size()) {
                    onFragmentSelected(position, fragments.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        tabLayout = (TabLayout) findViewById(com.ss.android.article.pagenewark.R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getApplicationContext().getResources().getColor(R.color.c6));

        tabLayout.setupWithViewPager(viewPager);


        // Starts on the first page, the one that allows slide-back.
        viewPager.setCurrentItem(0);
    }

    private void checkFragmentCount() {
        if (fragments == null || fragments.size() != 2) {
            throw new IllegalStateException("The size of mFragments should be 2.");
        }
    }

    /**
     * Called with the page index and its fragment after that page becomes selected.
     */
    protected abstract void onFragmentSelected(int position, Fragment fragment);

    protected abstract String getTabTitle(int position);

    /**
     * Must return exactly two fragments in tab order; called from the adapter's getItem.
     */
    protected abstract List<Fragment> createFragments();
}
