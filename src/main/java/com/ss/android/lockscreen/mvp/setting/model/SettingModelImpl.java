/*
 * Implements the setting model by reading the enabled flag from the static LockScreenSettings and
 * passing writes and activity results to one SettingSync per instance. The constructor creates
 * that SettingSync, so it must run before any other method. The context is kept only weakly.
 */
package com.ss.android.lockscreen.mvp.setting.model;

import android.content.Context;
import android.content.Intent;

import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.settings.sync.SettingSync;

import java.lang.ref.WeakReference;

public class SettingModelImpl implements SettingModel {
    private WeakReference<Context> contextRef;
    private SettingSync lockManager;

    public SettingModelImpl(Context context) {
        contextRef = new WeakReference<Context>(context);
        lockManager = new SettingSync(context);
    }

    @Override
    public boolean isLockAvailable() {
        return LockScreenSettings.isLockScreenEnabled();
    }

    @Override
    public void setLockEnable(boolean enable) {
        lockManager.syncSettingState(enable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        lockManager.onActivityResult(requestCode, resultCode, data);
    }
}
