/*
 * Presenter that links the setting view, the setting model and a dialog callback held by weak
 * reference. The constructor registers itself with the view, attaches the context and calls
 * initModel. The model's flags then decide whether start shows the dialog and which controls stop
 * makes visible. User toggles come in through toggleLock, and the confirmation dialog's buttons
 * come back through onEnter and onBackPressed.
 */
package com.ss.android.lockscreen.mvp.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.lockscreen.analytics.ScreenEvents;
import com.ss.android.lockscreen.mvp.base.ContextPresenter;
import com.ss.android.lockscreen.mvp.setting.SettingContract;
import com.ss.android.lockscreen.mvp.setting.model.SettingModel;

import java.lang.ref.WeakReference;

public class SettingPresenter extends ContextPresenter implements SettingContract.Presenter {
    private SettingContract.View2 settingView;
    private SettingModel settingModel;
    private WeakReference<SettingContract.DialogCallback> activityRef;

    public SettingPresenter(Context context, SettingContract.View2 settingView, SettingModel settingModel, SettingContract.DialogCallback settingActivity) {
        this.settingView = settingView;
        this.settingModel = settingModel;
        this.activityRef = new WeakReference<>(settingActivity);
        this.settingView.setPresenter(this);
        attachContext(context);
        initModel();
    }

    @Override
    public void start() {
        // Nothing is shown or refreshed unless the model is enabled.
        if (!model.enabled) return;

        settingView.showDialog();

        // stop pushes visibility and the current lock state to the view, so an enabled view is
        // refreshed right after showDialog has set its listeners.
        stop();
    }

    @Override
    public void stop() {
        settingView.setSettingButtonVisible(model.cacheable);
        settingView.setLockVisible(model.primary);
        // The view's setLockEnable calls back onLockChanged, so the state just read is also
        // written back through the model.
        setLockState(settingModel.isLockAvailable());
    }

    @Override
    public void onSettingClick(View view) {
        getView().handleSettingButtonOnClick(view);
    }

    @Override
    public boolean toggleLock(boolean checked) {
        //verify switch OFF
        boolean result = true;
        // Turning off a locked setting goes through the view's isLockVisible, which may open a
        // confirmation dialog; when it returns true, the false result keeps the switch on until
        // that dialog's ensure button calls onEnter.
        if (!checked && model.locked && settingView.isLockVisible()) {
            result = false;
        }

        if (result) {
            reportSwitch(checked, "settings");
            onLockChanged(checked);
        }

        return result;
    }

    @Override
    public void onEnter() {
        reportSwitch(false, "lockscreen_button");
        onLockChanged(false);

        getView().onDismiss();
    }

    @Override
    public void onBackPressed() {
        reportSwitch(true, "lockscreen_button");
    }

    @Override
    public void onLockChanged(boolean lockEnabled) {
        settingModel.setLockEnable(lockEnabled);
    }

    @Override
    public void setLockState(boolean isLockEnable) {
        settingView.setLockEnable(isLockEnable);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        settingModel.onActivityResult(requestCode, resultCode, data);
    }

    public void reportSwitch(boolean isLockMode, String byStr) {
        ScreenEvents.reportLockConfig(isLockMode, byStr);
    }

    /**
     * Once the referenced activity is collected, this falls back to a do-nothing callback and
     * stores it weakly, so later calls reuse it while it is still reachable.
     */
    protected SettingContract.DialogCallback getView() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        } else {
            // fall back to a no-op callback when the view is gone
            SettingContract.DialogCallback emptyCallback = new SettingContract.DialogCallback() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void handleSettingButtonOnClick(View view) {
                }

            };
            activityRef = new WeakReference<>(emptyCallback);
            return emptyCallback;
        }
    }
}
