/*
 * Pairs the guide presenter, which switches the lock on or off and shows the guide, with the view
 * whose buttons and panels it toggles. GuideLeadPresenter implements the presenter side.
 */
package com.ss.android.lockscreen.mvp.guide;

import com.ss.android.lockscreen.mvp.BasePresenter;
import com.ss.android.lockscreen.mvp.BaseView;

public interface GuideContract {

    interface Presenter extends BasePresenter {

        void enableLock();

        void disableLock();

        void showGuide();
    }

    interface View2 extends BaseView<GuideContract.Presenter> {

        void setKeepButtonVisible(boolean visible);

        void setEnsureButtonVisible(boolean visible);

        void dismissGuide();

        void setPrimaryVisible(boolean visible);

        void closeGuide();

        void setSecondaryVisible(boolean visible);

        void setGuideVisible(boolean visible);

    }

}
