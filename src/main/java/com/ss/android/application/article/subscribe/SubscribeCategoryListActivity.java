package com.ss.android.application.article.subscribe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

/**
 * Screen that shows the categories of sources to follow: it hosts SubscribeFragment and hands it its intent's extras.
 */
public class SubscribeCategoryListActivity extends AbsSlideBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment it had; adding one here as
        // well would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new SubscribeFragment();
            // The extras pass through unchanged, null if the intent has none.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
