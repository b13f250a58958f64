package com.ss.android.application.app.splash;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash-ad screen that the main page opens on start: with no ad ready it closes at once. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    @Test
    public void withNoAdReadyTheScreenCloses() {
        // setup runs create through resume. Finishing is checked right after, so with no ad ready
        // the screen must close within those steps, without any delay.
        Activity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
