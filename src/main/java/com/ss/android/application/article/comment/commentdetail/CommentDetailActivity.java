/*
 * Hosts CommentDetailFragment in a bare full-window FrameLayout, sliding up from the bottom on
 * open and down on finish. The fragment is created only on a fresh start and gets the activity's
 * intent extras as its arguments. Back presses go to it before the default handling.
 */
package com.ss.android.application.article.comment.commentdetail;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.detail.BackPressListener;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.uilib.util.StatusBarUtils;

/**
 * Show comment detail info.
 */
public class CommentDetailActivity extends BaseActivity {
    BackPressListener commentFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Swipe-to-go-back is turned off for this screen.
        if (slideBackHelper != null) {
            slideBackHelper.setSlideable(false);
        }
        StatusBarUtils.setupStatusBar(this);

        // setup related UI
        FrameLayout fl = new FrameLayout(this);
        fl.setId(R.id.fragment_container);
        setContentView(fl);

        // overriding pending transition
        animType = 1;
        overridePendingTransition(R.anim.card_slide_in_from_bottom, 0);

        // After recreation the fragment manager restores the fragment itself, so none is added
        // again and commentFragment is set only on a fresh start.
        if (bundle == null) {
            CommentDetailFragment fragment = new CommentDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .setCustomAnimations(0, 0)
                    .commitAllowingStateLoss();
            commentFragment = fragment;
        }
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
    }

    @Override
    public void finish() {
        super.finish();

        // overriding pending transition
        overridePendingTransition(0, R.anim.card_slide_out_to_bottom);
    }

    @Override
    public void onBackPressed() {
        if (commentFragment != null) {
            commentFragment.onBackPressed();
        }

        // The activity's default back handling runs after the fragment's callback in every case.
        super.onBackPressed();
    }
}
