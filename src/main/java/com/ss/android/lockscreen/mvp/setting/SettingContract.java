/*
 * Declares the settings presenter, its view and a dialog callback. GuideLeadPresenter applies the
 * guide's lock choice through this presenter's setLockState and also calls its stop.
 */
package com.ss.android.lockscreen.mvp.setting;

import android.view.View;

import com.ss.android.lockscreen.mvp.BasePresenter;
import com.ss.android.lockscreen.mvp.BaseView;

public interface SettingContract {

    /**
     * Receives a dialog's dismissal and clicks on its setting button.
     */
    interface DialogCallback {

        void onDismiss();

        void handleSettingButtonOnClick(View v);

    }

    interface Presenter extends BasePresenter {

        void onEnter();

        void onSettingClick(View v);

        boolean toggleLock(boolean enabled);

        void onLockChanged(boolean checked);

        void setLockState(boolean enabled);

        void onBackPressed();
    }

    interface View2 extends BaseView<SettingContract.Presenter> {

        void showDialog();

        void setSettingButtonVisible(boolean visible);

        void setLockVisible(boolean visible);

        boolean isLockVisible();

        void setLockEnable(boolean enable);

    }

}
