/*
 * Launch screen that gives BaseSplashActivity an explicit intent naming BottomTabMainActivity; the
 * base class decides what is done with that intent.
 */
package com.ss.android.article.pagenewark.activity;

import android.content.Intent;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.splash.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {
    @Override
    protected Intent createTargetIntent() {

        return new Intent(this, BottomTabMainActivity.class);
    }
}
