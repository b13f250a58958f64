package com.ss.android.application.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ss.android.ad.splash.SplashAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash-ad screen that the main page opens on start: with no ad ready it closes at once. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    @Test
    public void withNoAdReadyTheScreenCloses() {
        Activity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWebSplashAdClickOpensItsLandingPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAdInfo info = new SplashAdInfo.SplashAdInfoBuilder().setAdType(2).setAdId("1001")
                .setWebUrl("http://shop.example/landing").build();
        assertTrue(SplashAdManagerHolder.handleAdClick(activity, info));
        assertEquals("http://shop.example/landing", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
