/*
 * Shows the splash ad in its own activity: it takes the native ad view from the shared splash
 * manager, adds it to the layout root, and finishes once the ad is clicked or when no ad view is
 * available. Clicks that carry ad info are first routed through
 * SplashAdManagerHolder.handleAdClick.
 */
package com.ss.android.application.app.splash;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.splash.SplashAdActionListener;
import com.ss.android.ad.splash.SplashAdInfo;
import com.ss.android.ad.splash.SplashAdNative;
import com.ss.android.framework.page.ArticleAbsActivity;

public class SplashAdActivity extends ArticleAbsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAnimType = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_activity);
        SplashAdNative splashAdNative = SplashAdManagerHolder
                .getSplashAdManager(getApplicationContext()).getSplashAdNative();
        // The listener is set before the view is requested, and both click callbacks close this
        // screen.
        splashAdNative.setActionListener(new SplashAdActionListener() {
            @Override
            public void onAdClickWithInfo(View view, SplashAdInfo info) {
                SplashAdManagerHolder.handleAdClick(SplashAdActivity.this, info);
                finish();
            }

            @Override
            public void onAdClick(View view) {
                finish();
            }
        });
        ViewGroup splashView = splashAdNative.getSplashAdView(getBaseContext());
        // A null view means there is no ad to show, so the activity closes before the layout is
        // touched.
        if (splashView == null) {
            finish();
            return;
        }
        ViewGroup root = (ViewGroup) findViewById(R.id.splash_main_root);
        root.addView(splashView);
        Logger.d("SplashAdActivity", "show splash ad");
    }
}
