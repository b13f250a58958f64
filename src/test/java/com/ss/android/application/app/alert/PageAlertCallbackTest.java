package com.ss.android.application.app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import stubserver.ApiStubServer;
import stubserver.StandInServer;

/** A page's sslocal://alert with a callback: the button's request answers the page through that callback. */
@RunWith(RobolectricTestRunner.class)
public class PageAlertCallbackTest {

    @Test
    public void alertButtonsRequestCallsThePageBack() throws Exception {
        // This is the answer for the request the alert button makes.
        StandInServer.serve("/api/830/js/claim", "{\"message\":\"success\",\"data\":{\"ok\":1}}");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                        .setData(Uri.parse("https://example.org/page"))).setup().get();
        // Idling runs what the start posted, including the web view client setup and the page
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = browser.findViewById(R.id.ss_webview);
        // The request targets the server's base URL from the system property. It is encoded so it
        // stays one query value of the request link.
        String request = "sslocal://request?url=" + URLEncoder.encode(System.getProperty(ApiStubServer.BASE_URL_PROPERTY)
                + "/api/830/js/claim", "UTF-8") + "&key=k3";
        // The request link is encoded again to serve as the button action. callback=onClaim names
        // the page function that gets the answer, and key=k3 must come back in it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sslocal://alert?id=9&title=Claim"
                + "&button0_id=1&button0_title=Claim&button0_action=" + URLEncoder.encode(request, "UTF-8") + "&callback=onClaim");
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for up to 30 s until the last evaluated script names the callback. If no script
        // ran, js stays null and the check below throws.
        long end = System.currentTimeMillis() + 30000;
        String js = null;
        while (System.currentTimeMillis() < end && (js == null || !js.contains("onClaim"))) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(web).getLastEvaluatedJavascript();
        }
        // Exactly one request is expected: the click must not repeat it.
        assertEquals(1, StandInServer.received("/api/830/js/claim").size());
        assertTrue(js, js.contains("onClaim") && js.contains("\"key\":\"k3\""));
    }
}
