package com.ss.android.application.app.notify.lockscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.application.app.notify.NotifyPopupManager;
import com.ss.android.application.app.notify.push.PushNotifyData;

/**
 * Host activity of a push pop-up window: it registers itself with NotifyPopupManager while it
 * lives, hands each intent it gets to handlePopupIntent, and shows the pop-up once the image of a
 * notification is ready (accept).
 */
public abstract class AbsNotifyPopupWindowActivity extends AppCompatActivity implements BitmapFilter {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first intent is handled, so the manager already holds this
        // activity while that runs; onDestroy clears it.
        NotifyPopupManager.getInstance().setPopupActivity(this);
        showContent();
        handlePopupIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set first, so getIntent and getFloatWindowMode read the new intent, not the one the
        // activity started with.
        setIntent(intent);
        handlePopupIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotifyPopupManager.getInstance().clearPopupActivity(this);
    }

    protected boolean canShowPopup() {
        // A finishing activity shows no pop-up.
        return !isFinishing();
    }

    /** The floating-window mode of the message this activity shows (1 pop-up, 2 lock screen). */
    public int getFloatWindowMode() {
        Intent intent = getIntent();
        // 0 when the intent or the extra is missing.
        return intent != null ? intent.getIntExtra("floating_window_mode", 0) : 0;
    }

    @Override
    public boolean accept(PushNotifyData notifyData, Bitmap bitmap) {
        // The answer to the filter is whatever showNotifyPopup returns.
        return showNotifyPopup(notifyData, bitmap);
    }

    protected abstract void handlePopupIntent(Intent intent);

    protected abstract void showContent();

    public abstract void handleDismissIntent(Intent intent);

    public abstract boolean showNotifyPopup(PushNotifyData notifyData, Bitmap largeIcon);
}
