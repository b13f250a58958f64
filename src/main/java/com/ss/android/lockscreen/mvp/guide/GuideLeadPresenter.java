/*
 * Drives the guide view from a ViewMode. Each action updates GuideCounter, refreshes the mode and
 * then pushes the mode's visibility flags to the view, while the lock choice is forwarded to the
 * settings presenter. stop also stops the settings presenter, so every action below ends by
 * stopping it.
 */
package com.ss.android.lockscreen.mvp.guide;

import android.content.Context;

import com.ss.android.lockscreen.analytics.ScreenEvents;
import com.ss.android.lockscreen.mvp.base.ContextPresenter;
import com.ss.android.lockscreen.mvp.setting.SettingContract;
import com.ss.android.lockscreen.utils.LogUtils;
import com.ss.android.lockscreen.utils.PowerUtils;

/**
 * Implementation of {@link com.ss.android.lockscreen.mvp.guide.GuideContract.Presenter}; it
 * controls showing and hiding of the guide.
 */
public class GuideLeadPresenter extends ContextPresenter implements GuideContract.Presenter {

    private SettingContract.Presenter settingPresenter;
    private GuideContract.View2 view;

    public GuideLeadPresenter(Context context, GuideContract.View2 view, SettingContract.Presenter settingPresenter) {
        attachContext(context);
        this.settingPresenter = settingPresenter;
        this.view = view;
        // The view receives its presenter before initModel runs, so any callback made during
        // setPresenter would see a null model.
        this.view.setPresenter(this);

        initModel();
    }

    // --- Presenter implementation ---

    @Override
    public void start() {
        view.dismissGuide();
        refreshView();
    }

    @Override
    public void stop() {
        settingPresenter.stop();
        refreshView();
    }

    @Override
    public void enableLock() {
        recordShown();

        ScreenEvents.reportGuideClick(true);
        settingPresenter.setLockState(true);
    }

    @Override
    public void disableLock() {
        recordShown();

        ScreenEvents.reportGuideClick(false);
        settingPresenter.setLockState(false);
        view.closeGuide();
    }

    private void recordShown() {
        // Sets the show count to threshold plus one, so GuideCounter.canShow turns false. With a
        // CountedMode, the refresh then applies the applyUnderLimit flags, which stop pushes to
        // the view.
        GuideCounter.incrementDismissCount();
        model.refresh();
        stop();
    }

    private void refreshView() {
        view.setSecondaryVisible(model.secondaryVisible);
        view.setEnsureButtonVisible(model.ensureVisible);
        view.setKeepButtonVisible(model.keepVisible);
        view.setPrimaryVisible(model.primaryVisible);
    }

    // --- Guide contract implementation ---

    @Override
    public void showGuide() {
        // Only CountedMode ever sets shouldShow. Example: with threshold 3 and count 3, shouldShow
        // is true, the count becomes 4 and is reported, and the refresh below turns shouldShow
        // false.
        if (model.shouldShow && PowerUtils.isScreenOn(getContext())) {
            GuideCounter.incrementShowCount();
            ScreenEvents.reportGuideShow(GuideCounter.getShowCount());
            LogUtils.logInfo("GuideLeadPresenter onShowGuide");
        }
        model.refresh();
        view.setGuideVisible(model.guideVisible);
        stop();
    }

}
