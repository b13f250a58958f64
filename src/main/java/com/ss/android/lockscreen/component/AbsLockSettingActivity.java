/*
 * Base settings screen that switches the lock screen on or off through a SettingSync presenter,
 * with a progress dialog shown while the change is pending. applySetting reports the choice, shows
 * the dialog, starts an 8-second fallback and asks the presenter to sync. The presenter answers
 * through onSettingChanged. Both the callback and the fallback end in finishSetting, which reads
 * the actual enabled state from LockScreenManager. Subclasses display that state in updateState,
 * which also runs on every resume.
 */
package com.ss.android.lockscreen.component;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.analytics.ScreenEvents;
import com.ss.android.lockscreen.settings.sync.SettingSync;
import com.ss.android.lockscreen.utils.LocaleUtils;

/**
 * 处理多进程相关的设置逻辑
 */
public abstract class AbsLockSettingActivity extends FragmentActivity implements SettingSync.SettingListener {
    private SettingSync settingPresenter;
    /**
     * Only onSettingChanged sets this flag; the timeout reads it so that a sync which already
     * succeeded is not applied a second time.
     */
    private boolean settingChanged;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity subscribes to the presenter here and unsubscribes in onDestroy.
        this.settingPresenter = new SettingSync(this);
        settingPresenter.addListener(this);
        LocaleUtils.applyLocale(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateState(LockScreenManager.getInstance().checkLockEnabled());
    }

    public void applySetting(final boolean enable) {
        ScreenEvents.reportLockConfig(enable, "settings");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.is_setting_hint));
        progressDialog.show();
        // 超时保护：8秒内未完成同步时关闭进度框，并按实际生效的状态刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSetting(LockScreenManager.getInstance().checkLockEnabled(), !settingChanged);
            }
        }, 8000);
        settingPresenter.syncSettingState(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the presenter, which decides whether it belongs to a sync.
        settingPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSettingChanged(boolean success) {
        settingChanged = false;
        // A failed sync leaves the dialog showing; the 8-second timeout later closes it and
        // refreshes the screen with the state that actually took effect.
        if (!success) {
            return;
        }
        settingChanged = true;
        finishSetting(LockScreenManager.getInstance().checkLockEnabled(), true);
    }

    private void finishSetting(boolean lockEnabled, boolean success) {
        dismissProgress();
        // When success is false, only the dialog is closed, as in the timeout that follows an
        // earlier successful callback.
        if (!success) {
            return;
        }
        updateState(lockEnabled);
        if (lockEnabled) {
            LockScreenManager.getInstance().showLockScreen(this);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public abstract void updateState(boolean lockEnabled);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingPresenter.removeListener(this);
    }

}
