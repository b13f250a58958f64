package com.ss.android.application.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alvabex.buzzvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The in-app browser, started from its manifest entry as the router starts it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * setup runs create, start and resume. Idling the main looper then runs what they posted, such
     * as the page load.
     */
    private BrowserActivity open(Intent intent) {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void thePageOfTheIntentIsLoadedInTheWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .setData(Uri.parse("https://example.org/article?id=5"));
        BrowserActivity activity = open(intent);
        WebView webView = activity.findViewById(R.id.ss_webview);
        // The intent's data URL is loaded exactly as given.
        assertEquals("https://example.org/article?id=5", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * With no data on the intent, the url extra is loaded instead.
     */
    @Test
    public void theUrlExtraServesWhenThereIsNoData() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", "https://example.org/extra");
        BrowserActivity activity = open(intent);
        WebView webView = activity.findViewById(R.id.ss_webview);
        assertEquals("https://example.org/extra", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theBackButtonClosesTheBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .setData(Uri.parse("https://example.org/"));
        BrowserActivity activity = open(intent);
        // The page has no history to go back through, so the back button finishes the activity.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
