/*
 * Hosts CommentFragment full screen with a slide-up entry and a slide-down exit, passing the
 * launching intent's extras as the fragment's arguments. Back presses go to the fragment instead
 * of closing the activity directly.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import androidx.fragment.app.Fragment;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.BaseActivity;

public class CommentActivity extends BaseActivity{

    private CommentFragment commentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.comment_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        animType = 1;
        overridePendingTransition(R.anim.card_slide_in_from_bottom, 0);
        // The fragment is added on every initViews call, with arguments only when an intent is
        // present.
        Fragment fragment = CommentFragment.create();
        if (getIntent() != null) {
            fragment.setArguments(getIntent().getExtras());
        }
        commentFragment = (CommentFragment)fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .add(com.ss.android.media.R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
        // -1 is MATCH_PARENT in both directions.
        getWindow().setLayout(-1, -1);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.card_slide_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen depends on the fragment finishing the
        // activity.
        commentFragment.onBackPressed();
    }
}
