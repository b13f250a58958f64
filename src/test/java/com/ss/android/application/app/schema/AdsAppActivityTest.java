package com.ss.android.application.app.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deep-link entry: a VIEW intent that the manifest hands to AdsAppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AdsAppActivityTest {

    /**
     * Resolves the URL through the manifest as the system would for a browsable VIEW.
     * AdsAppActivity must be the only handler in this package. The intent is then pointed at it
     * explicitly.
     */
    private Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        assertEquals(AdsAppActivity.class.getName(), handlers.get(0).activityInfo.name);
        return intent.setClassName(RuntimeEnvironment.getApplication(), handlers.get(0).activityInfo.name);
    }

    @Test
    public void anAppLinkIsRoutedToItsScreenAndTheEntryCloses() {
        Activity entry = Robolectric.buildActivity(AdsAppActivity.class,
                viewIntent("sslocal://webview?url=https%3A%2F%2Fexample.org%2Fpromo")).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.ss.android.application.app.browser.BrowserActivity", next.getComponent().getClassName());
        assertEquals("https://example.org/promo", next.getDataString());
        // The entry only forwards: after starting the target it finishes itself.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aLinkTheRouterCannotServeOpensTheLauncher() {
        // An unknown host falls back to the splash screen instead of leaving an empty entry open.
        Activity entry = Robolectric.buildActivity(AdsAppActivity.class, viewIntent("sslocal://no_such_page")).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.ss.android.article.pagenewark.activity.SplashActivity", next.getComponent().getClassName());
    }
}
