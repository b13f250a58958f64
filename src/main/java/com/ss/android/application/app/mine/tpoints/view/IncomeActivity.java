/*
 * Shows the user's income as a web page inside a BrowserFragment, with a header action that opens
 * IncomeDetailActivity. The page URL is built from INCOME_URL, the shared TPoints query, a
 * tpoint_task flag and the common request params. Every onResume reloads the page, and onNewIntent
 * rebuilds the fragment. The activity listens on EventBus from initViews until onDestroy, so a
 * posted FinishSelfEvent closes it.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserFragment;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.mine.tpoints.data.TPointsSettings;
import com.ss.android.application.app.mine.tpoints.util.TPointsUrlUtils;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.utils.web.WebViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncomeActivity extends AbsSlideBackActivity {

    private BrowserFragment webFragment;

    @Override
    protected void initViews() {
        super.initViews();
        // WebView debugging is switched on only when the app-wide web debug flag is set.
        if(AppData.getInstance().isWebDebugEnabled()){
            WebViewUtils.setDebuggingEnabled(true);
        }
        // Registration happens only here; onNewIntent rebuilds the views but does not register
        // again.
        EventBus.getDefault().register(this);
        bindViews();
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindViews();
        loadData();
    }

    private void bindViews() {
        titleView.setText(R.string.income);
        rightTextView.setText(R.string.income_detail);
        rightTextView.setVisibility(View.VISIBLE);
        // Repeated taps within 350 ms are throttled.
        rightTextView.setOnClickListener(new ThrottledClickListener(350l) {
            @Override
            public void onSafeClick (View v) {
                Intent myIntent = new Intent(IncomeActivity.this, IncomeDetailActivity.class);
                startActivity(myIntent);
            }
        });
        webFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", buildIncomeUrl());
        webFragment.setArguments(bundle);
        // replace swaps out any fragment left by an earlier bindViews call.
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(com.ss.android.article.pagenewark.R.id.web_fragment, webFragment)
                .commitAllowingStateLoss();
    }

    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the page reloads each time the user
        // returns.
        refreshWebFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because finish acts on the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFinishSelf(FinishSelfEvent event) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.tpoint_income_detail;
    }

    private String buildIncomeUrl() {
        boolean isTaskEnabled = TPointsSettings.getInstance().isTaskEnabled();
        // Example: with tasks enabled, "&tpoint_task=1" is appended to the URL and query before
        // the common params are added; otherwise "&tpoint_task=0" is appended.
        return BaseApiClient.appendCommonParams(AppApiUrls.INCOME_URL + TPointsUrlUtils.buildQuery(this) + "&tpoint_task="
                + (isTaskEnabled ? "1" : "0"));
    }

    ;

    private void refreshWebFragment() {
        if (webFragment != null) {
            webFragment.refresh(true);
        }
    }

    /**
     * Carries no data; posting it closes any registered IncomeActivity.
     */
    public static class FinishSelfEvent {

    }
}
