/*
 * Shows two web tabs in the pager: tab 0 is the points detail and tab 1 is the cash-out records,
 * each a BrowserFragment loading its URL with the common params. Tab-view events are reported for
 * the income tab when the fragments are built and when it is selected, and for the cash-out tab
 * when it is selected.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.mine.tpoints.event.TPointsEvents.CashOutTabEvent;
import com.ss.android.application.app.mine.tpoints.event.TPointsEvents.IncomeTabEvent;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailActivity extends WebViewPagerActivity {
    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.income_detail);
    }

    @Override
    protected List<Fragment> createFragments() {
        // List order defines the positions that getTabTitle and onFragmentSelected switch on.
        List<Fragment> fragments = new ArrayList<>(2);
        String incomeUrl = BaseApiClient.appendCommonParams(AppApiUrls.TPOINTS_DETAIL_URL);
        BrowserFragment incomeFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", incomeUrl);
        incomeFragment.setArguments(bundle);
        fragments.add(incomeFragment);
        // Reports the income tab once when the fragments are built, in addition to the reports
        // made on selection.
        IncomeTabEvent event = new IncomeTabEvent();
        EventReporter.reportEvent(event);
        BrowserFragment cashOutFragment = new BrowserFragment();
        Bundle cashOutBundle = new Bundle();
        cashOutBundle.putString("bundle_url", BaseApiClient.appendCommonParams(AppApiUrls.CASH_DETAIL_URL));
        cashOutFragment.setArguments(cashOutBundle);
        fragments.add(cashOutFragment);
        return fragments;
    }

    @Override
    protected String getTabTitle(int position) {
        // Positions other than 0 and 1 get an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = getString(R.string.t_points);
                break;
            case 1:
                title = getString(R.string.cash_title);
                break;
        }
        return title;
    }

    @Override
    protected void onFragmentSelected(int position, Fragment fragment) {
        // Fragments that are not BrowserFragments report nothing.
        if (fragment instanceof BrowserFragment) {
            if (position == 0) {
                IncomeTabEvent event = new IncomeTabEvent();
                EventReporter.reportEvent(event);
            }
            if (position == 1) {
                CashOutTabEvent event = new CashOutTabEvent();
                EventReporter.reportEvent(event);
            }
        }
    }
}
