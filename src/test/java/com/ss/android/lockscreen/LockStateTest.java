package com.ss.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ss.android.lockscreen.component.TmpActivity;
import com.ss.android.lockscreen.settings.LockScreenSettings;
import com.ss.android.lockscreen.settings.sync.SettingSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockStateTest extends LockScreenTestBase {

    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/lockscreen");

    /**
     * Expects a non-null cursor with at least one row. A missing setting_state column would throw
     * here.
     */
    private int queryState() {
        try (Cursor cursor = app.getContentResolver().query(URI, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("setting_state"));
        }
    }

    /** Other apps read and set the lock switch through the provider. */
    @Test
    public void providerSharesAndSetsLockState() {
        startProcess();
        // The state is 1 right after process start.
        assertEquals(1, queryState());

        ContentValues values = new ContentValues();
        values.put("setting_state", 0);
        // An update that carries setting_state returns 1.
        assertEquals(1, app.getContentResolver().update(URI, values, null, null));

        assertEquals(0, queryState());
        // An update without setting_state returns -1 and leaves the state as it is.
        assertEquals(-1, app.getContentResolver().update(URI, new ContentValues(), null, null));
    }

    /** The switch is pushed to every host app's provider, this app's included, and the listener hears it. */
    @Test
    public void settingSyncUpdatesHostProviders() throws Exception {
        startProcess();
        AtomicReference<Boolean> synced = new AtomicReference<>();
        SettingSync sync = new SettingSync(app);
        sync.addListener(synced::set);

        sync.syncSettingState(false);

        // The listener is called after syncSettingState returns, so it is waited for. A value of
        // true means the push went through.
        waitUntil(() -> synced.get() != null);
        assertTrue(synced.get());
        assertFalse(LockScreenSettings.isLocalLockScreenEnabled());
    }

    /** A sibling app that cannot reach the provider starts TmpActivity, which applies the state and answers. */
    @Test
    public void tmpActivityAppliesStateAndAnswers() {
        startProcess();
        // The setting_sync extra of 0 asks for the lock to be turned off.
        Intent intent = new Intent(app, TmpActivity.class).putExtra("setting_sync", 0);

        // Only create() is run: TmpActivity applies the state, sets its result and finishes within
        // onCreate.
        TmpActivity activity = Robolectric.buildActivity(TmpActivity.class, intent).create().get();

        assertFalse(LockScreenSettings.isLocalLockScreenEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(app.getPackageName(), shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertTrue(activity.isFinishing());
    }
}
