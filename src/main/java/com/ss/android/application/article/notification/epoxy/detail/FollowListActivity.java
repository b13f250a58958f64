/*
 * Screen that hosts a FollowListFragment in the layout's fragment container. It passes the
 * launching intent's extras to the fragment as arguments, then sets up the title bar with the
 * follow list title.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.os.Bundle;

import com.alvabex.buzzvideo.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

public class FollowListActivity extends AbsSlideBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FollowListFragment fragment = new FollowListFragment();
        // The fragment reads the message id and message type from these extras.
        if (getIntent() != null) {
            fragment.setArguments(getIntent().getExtras());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        initTitleBar();
        setTitle(R.string.notification_follow_list_title);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain R.id.fragment_container, the target of the replace above.
        return R.layout.notification_activity;
    }
}
