package com.ss.android.application.app.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own URL router, called from a screen, with the program's wiring (ArticleApplication and its init actions). */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    /**
     * A bare Activity is enough as the caller. The router starts the target from it, so its shadow
     * records the intent.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * openUrl must both return true and actually start an activity. The started intent is
     * returned.
     */
    private Intent open(String url) {
        assertTrue(url, UrlRouter.getInstance().openUrl(screen, url, null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(url, next);
        return next;
    }

    @Test
    public void webviewUrlOpensTheBrowserOnTheDecodedPage() {
        // The url parameter is decoded once into the intent data, keeping its own query (a=1).
        // hide_more_button=1 becomes a boolean extra.
        Intent intent = open("sslocal://webview?url=https%3A%2F%2Fexample.org%2Fpage%3Fa%3D1&title=Hi&hide_more_button=1");
        assertEquals("com.ss.android.application.app.browser.BrowserActivity", intent.getComponent().getClassName());
        assertEquals("https://example.org/page?a=1", intent.getDataString());
        assertEquals("Hi", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("hide_more_button", false));
    }

    @Test
    public void searchUrlOpensTheSearchScreenTheModuleRegistered() {
        // The search screen is registered by a module at start, not known to the router by name.
        Intent intent = open("sslocal://search?query=cats");
        assertEquals("com.ss.android.application.app.search.view.SearchActivity", intent.getComponent().getClassName());
        assertEquals("cats", intent.getStringExtra("search_query_keyword"));
    }

    @Test
    public void userProfileUrlOpensTheProfileScreen() {
        Intent intent = open("sslocal://user_profile?user_id=42");
        assertEquals("com.ss.android.application.app.nativeprofile.NativeProfileActivity", intent.getComponent().getClassName());
    }

    @Test
    public void mainUrlOpensTheMainPageOnTheNamedCategory() {
        Intent intent = open("sslocal://main?channel_id=video&tab=home");
        assertEquals("com.ss.android.application.app.mainpage.BottomTabMainActivity", intent.getComponent().getClassName());
        assertEquals("video", intent.getStringExtra("open_category_name"));
        assertEquals("home", intent.getStringExtra("open_tab_name"));
    }

    @Test
    public void detailUrlOpensTheDetailOfTheGroup() {
        // Both ids arrive as long extras. A missing one would read as the default 0.
        Intent intent = open("sslocal://detail?group_id=123&item_id=7");
        assertEquals(123L, intent.getLongExtra("group_id", 0));
        assertEquals(7L, intent.getLongExtra("item_id", 0));
    }

    @Test
    public void webUrlsOpenInTheBrowser() {
        // A plain https link is not an sslocal link, yet it still opens the in-app browser with
        // the URL unchanged.
        Intent intent = open("https://example.org/x");
        assertEquals("com.ss.android.application.app.browser.BrowserActivity", intent.getComponent().getClassName());
        assertEquals("https://example.org/x", intent.getDataString());
    }

    @Test
    public void urlsTheRouterCannotServeAreRefused() {
        // Refused cases are an unknown host, search without a query, webview without a url, and an
        // empty string. Each returns false and starts nothing.
        assertFalse(UrlRouter.getInstance().openUrl(screen, "sslocal://no_such_host", null));
        assertFalse(UrlRouter.getInstance().openUrl(screen, "sslocal://search", null));
        assertFalse(UrlRouter.getInstance().openUrl(screen, "sslocal://webview", null));
        assertFalse(UrlRouter.getInstance().openUrl(screen, "", null));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
