package com.ss.android.framework.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.schema.JsBridgeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page's "googlemap" bridge call opens the maps app with the keyword, or the map search in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MapsLauncherTest {
    /**
     * The bridge call a page makes. Both outcomes search the keyword "cafe".
     */
    private static final Uri CALL = Uri.parse("bytedance://googlemap?keyword=cafe");

    private static Intent openMapFrom(Activity page) {
        // Only the started intent is inspected; the WebView is new and the third argument is null.
        new JsBridgeHandler(page, new WebView(page), null).handleUri(CALL);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void withoutTheMapsAppTheMapSearchOpensInTheBrowser() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        // No activity is registered for the maps package, so the browser fallback is taken.
        Intent intent = openMapFrom(page);

        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.google.com/maps/search/cafe", intent.getDataString());
        // Confirms that the manifest declares the browser activity.
        assertNotNull(page.getPackageManager().resolveActivity(intent, 0));
    }

    @Test
    public void withTheMapsAppTheKeywordIsSearchedThere() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = MapsLauncher.Companion.getMapsPackage();
        maps.activityInfo.name = "MapsActivity";
        // Registers an activity of the maps package for this probe intent, so the maps app counts
        // as installed.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps")).setPackage(maps.activityInfo.packageName), maps);

        Intent intent = openMapFrom(page);

        // geo:0,0 with q searches the keyword without a fixed point. The package pins the intent
        // to the maps app.
        assertEquals("geo:0,0?q=cafe", intent.getDataString());
        assertEquals(MapsLauncher.Companion.getMapsPackage(), intent.getPackage());
    }
}
