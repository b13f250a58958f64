/*
 * Hosts one GcmDebugFragment: getLayoutId supplies the gcm_debug_activity layout, and initViews
 * then puts the fragment into its fragment_container.
 */
package com.ss.android.application.app.debug.gcm;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.page.BaseActivity;

public class GcmDebugActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.gcm_debug_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Commits even after state is saved, so the fragment change may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new GcmDebugFragment()).commitAllowingStateLoss();

    }
}
