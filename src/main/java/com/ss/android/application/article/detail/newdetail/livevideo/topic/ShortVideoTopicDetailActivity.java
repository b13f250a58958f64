/*
 * Slide-back activity that hosts an article feed fragment in its layout, handing it the launching
 * intent's extras as arguments.
 */
package com.ss.android.application.article.detail.newdetail.livevideo.topic;

import androidx.fragment.app.FragmentTransaction;

import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

public class ShortVideoTopicDetailActivity extends AbsSlideBackActivity {
    private ArticleFeedFragment shortVideoFragment;

    @Override
    protected void initViews() {
        super.initViews();

        // 检查是否需要初始化ShortVideoFragment
        showShortVideoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_topic_activity;
    }

    /**
     * The fragment is created and added only while the field is null, so later calls just show the
     * existing one.
     */
    private void showShortVideoFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (shortVideoFragment == null) {
            shortVideoFragment = new ArticleFeedFragment();

            if (getIntent() != null && getIntent().getExtras() != null) {
                shortVideoFragment.setArguments(getIntent().getExtras());
            }

            transaction.replace(R.id.short_video_topic_fragment, shortVideoFragment);
        }

        transaction.show(shortVideoFragment);

        // Commits even after state has been saved, at the cost of losing the transaction if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
    }


}
