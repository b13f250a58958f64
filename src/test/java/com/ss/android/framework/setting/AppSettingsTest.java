package com.ss.android.framework.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * User app settings in "app_setting": what the last run saved is loaded at start (AsyncInitAction), a logout is
 * written back, and the page's state is saved with the app state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class AppSettingsTest {

    @Test
    public void savedSettingsLoadAtStartAndChangesAreWrittenBack() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        // commit writes synchronously, so loadSettings sees both values.
        prefs.edit().putBoolean("login_status", true).putBoolean("default_instant_view", true).commit();
        AppSettings settings = AppData.getInstance().settingsManager;

        settings.loadSettings(app);
        assertTrue(settings.isLoggedIn());
        assertTrue(settings.isDefaultInstantView());

        settings.setLoggedIn(false);
        // The write-back may be posted to the main looper, so it is drained before the prefs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("login_status", true));

        settings.setDefaultInstantView(false);
        // Saving the app state writes the changed instant-view flag.
        AppData.getInstance().saveAppState(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("default_instant_view", true));
        // The app's channel "gp" is kept as the original channel and saved to the same file.
        assertEquals("gp", settings.getOriginalChannel());
        assertEquals("gp", prefs.getString("original_channel", null));
    }
}
