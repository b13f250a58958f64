/*
 * Slide-back activity that hosts LocaleSettingFragment in its fragment container and titles the
 * screen for language and region. commitAllowingStateLoss lets the replace go through even after
 * the activity's state has been saved, where a plain commit would throw.
 */
package com.ss.android.application.app.mine.locale;

import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.media.R;

public class LocaleSettingActivity extends AbsSlideBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.locale_setting_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initTitleBar();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                new LocaleSettingFragment()).commitAllowingStateLoss();
        setTitle(com.ss.android.ad.R.string.setting_language_and_region_sea_video_versions);
    }
}
