package com.ss.android.application.app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A web page's sslocal://alert whose button is the white-list prompt: on a ROM with a white list the
 * button opens its app and lays the guide over it until the user comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteListPromptTest {

    @Test
    public void pageAlertsWhiteListButtonOpensTheSecurityAppWithTheGuide() throws Exception {
        // The prompt acts only on a ROM with a white list, and this manufacturer selects one.
        ShadowBuild.setManufacturer("Xiaomi");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<BrowserActivity> screen = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).setData(Uri.parse("https://example.org/page"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = screen.get().findViewById(R.id.ss_webview);
        // The button action is an encoded sslocal link, so it stays one query value.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sslocal://alert?id=8&title=Keep%20alerts%20on"
                + "&button0_id=1&button0_title=Allow&button0_action=sslocal%3A%2F%2Fwhite_list_prompt");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Empties the started-activity queue, so the next intent read comes from the click.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent whiteList = shadowOf(app).getNextStartedActivity();
        assertNotNull(whiteList);
        // The intent targets the security app package that belongs to the manufacturer set above.
        assertEquals("com.miui.securitycenter", whiteList.getPackage());

        // A pause before the watcher registers would go unseen, so the test waits for registration
        // first.
        assertTrue(com.ss.android.application.LocalApi.until(() -> AlertRouteTest.watching(app)));
        // Pausing is how the security app coming to the front looks to the app. 2.5 s of clock
        // lets the guide appear.
        screen.pause();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(AlertRouteTest.overlayShown(app, "WhiteListView"));
        // back in the app: the guide goes
        screen.resume();
        // One second after the resume is enough for the guide to be removed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(AlertRouteTest.overlayShown(app, "WhiteListView"));
    }
}
