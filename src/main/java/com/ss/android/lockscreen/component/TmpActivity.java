/*
 * Applies a lock screen setting passed in the "setting_sync" extra, starts the lock screen and
 * finishes at once. The value 1 enables the lock; a missing extra defaults to 0 and disables it.
 * The result returned to the caller is RESULT_OK with this app's package name.
 */
package com.ss.android.lockscreen.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.settings.LockScreenSettings;

public class TmpActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean newState = getIntent().getIntExtra("setting_sync", 0) == 1;
        LockScreenManager.getInstance().init(getApplicationContext());
        LockScreenSettings.getAppSettings().setLocalLockScreenEnabled(newState);
        LockScreenManager.getInstance().startLockScreenAsync();
        finishWithResult();
    }

    public void finishWithResult() {
        Intent data = new Intent();
        // The package name in the result tells the caller which app applied the setting.
        data.putExtra("result", getPackageName());
        setResult(RESULT_OK, data);
        finish();
    }
}
