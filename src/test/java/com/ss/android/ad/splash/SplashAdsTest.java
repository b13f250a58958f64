package com.ss.android.ad.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.ss.android.ad.splash.core.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Splash ad SDK entry: the host configures it and asks for a splash view, of which the stand-in has none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdsTest {

    @Test
    public void hostSetupThroughSplashAdsLeavesNoAdToShow() {
        // The application's own context is passed, so the identity check on GlobalInfo compares it
        // against getApplicationContext().
        Context context = RuntimeEnvironment.getApplication();
        // Each setter returns the manager itself, so the chain ends on the object compared with
        // the lifecycle listener below.
        SplashAdManager manager = SplashAds.getSplashAdManager(context)
                .setSplashAdCacheExpireTime(604800000L)
                .setSplashAdLocalCachePath(context.getCacheDir().getPath(), true);
        SplashAds.getSplashAdConfigurator(context).setLogoDrawableId(1).setSkipResourceId(2);

        assertSame(context.getApplicationContext(), GlobalInfo.getContext());
        assertSame(manager, SplashAds.getAppLifecycleListener(context));
        SplashAdNative splashAdNative = manager.getSplashAdNative();
        // setActionListener returns its receiver, and a null listener is accepted.
        assertSame(splashAdNative, splashAdNative.setActionListener(null));
        // With nothing fetched there is no splash view and no ad to show.
        assertNull(splashAdNative.getSplashAdView(context));
        assertFalse(manager.hasSplashAdNow());
    }
}
