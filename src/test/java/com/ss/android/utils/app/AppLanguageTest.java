package com.ss.android.utils.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ss.android.application.social.TopBuzzSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import stubserver.StandInServer;

/** The app's language on a screen that applies it (the sign-in page): the user's choice, else a supported device one. */
@RunWith(StandInServer.Runner.class)
@Config(qualifiers = "fr-rFR")
public class AppLanguageTest {

    private static Locale languageOfANewScreen() {
        TopBuzzSignInActivity screen = Robolectric.buildActivity(TopBuzzSignInActivity.class).setup().get();
        // Runs what the new screen queued on the main looper before its locale is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getResources().getConfiguration().locale;
    }

    @Test
    public void unsupportedDeviceLanguageFallsBackAndTheUsersChoiceWins() {
        // The device is set to fr-FR, which is not supported, so en-US is used.
        assertEquals(new Locale("en", "US"), languageOfANewScreen());

        // commit writes before returning, so the next screen reads the choice; "pt_br" becomes
        // pt-BR.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit()
                .putString("internal_language", "pt_br").commit();
        assertEquals(new Locale("pt", "BR"), languageOfANewScreen());
    }
}
