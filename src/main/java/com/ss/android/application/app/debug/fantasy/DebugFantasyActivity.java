/*
 * Debug screen whose layout container initViews fills with a DebugFantasyFragment, committed while
 * allowing state loss.
 */
package com.ss.android.application.app.debug.fantasy;

import com.ss.android.framework.page.BaseActivity;
import com.ss.android.media.R;

public class DebugFantasyActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.fantasy_debug_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new DebugFantasyFragment())
                .commitAllowingStateLoss();
    }
}
