/*
 * Lock-screen setting operations: read the enabled state, change it, and forward activity results.
 */
package com.ss.android.lockscreen.mvp.setting.model;

import android.content.Intent;

public interface SettingModel {

    boolean isLockAvailable();

    void setLockEnable(boolean enable);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
