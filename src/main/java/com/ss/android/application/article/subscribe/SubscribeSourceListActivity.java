package com.ss.android.application.article.subscribe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

/**
 * Screen that shows the sources of one category (category_id, category_name) to follow: it hosts SubscribeSourceFragment and hands it its intent's extras.
 */
public class SubscribeSourceListActivity extends AbsSlideBackActivity {

    @Override
    protected int getLayoutId() {
        // Shares the category screen's layout, which must hold fragment_container.
        return R.layout.subscribe_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; a restored activity gets its fragment back from the fragment
        // manager.
        if (savedInstanceState == null) {
            Fragment fragment = new SubscribeSourceFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
