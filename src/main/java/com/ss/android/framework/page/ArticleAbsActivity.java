package com.ss.android.framework.page;

import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;

/**
 * Base of the article screens: a slide-back screen that leaves with the transition its subclass
 * picks (mAnimType), and the transitions other pages use for their own moves.
 */
public abstract class ArticleAbsActivity extends AbsSlideBackActivity {
    public static final int slideInRightAnim = R.anim.slide_in_right;
    public static final int slideOutLeftAnim = R.anim.slide_out_left;
    public static final int noAnimIn = R.anim.none;
    public static final int noAnimOut = R.anim.none;

    /** 0: the screen leaves sliding out to the right; 1: it leaves with no transition. */
    protected int mAnimType = 0;

    @Override
    public void finish() {
        // The transition is set right after finish so it applies to this exit.
        super.finish();
        if (mAnimType == 1) {
            overridePendingTransition(noAnimIn, noAnimOut);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public boolean isPageDestroyed() {
        // The inverse of AbsActivity's isNotDestroyed.
        return !isNotDestroyed();
    }
}
