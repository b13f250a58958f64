package com.ss.android.application.app.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.browser.BrowserActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;
import stubserver.StandInServer;

/** The web pages' bridge to the app: links a page in the in-app browser opens (sslocal://host?...). */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeHandlerTest {

    private BrowserActivity browser;
    private WebView webView;

    private void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .setData(Uri.parse("https://example.org/page"));
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = browser.findViewById(R.id.ss_webview);
    }

    private boolean pageOpens(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void aUserProfileLinkOpensTheProfileScreen() {
        openPage();
        assertTrue(pageOpens("sslocal://user_profile?user_id=42"));
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals("com.ss.android.application.app.nativeprofile.NativeProfileActivity", next.getComponent().getClassName());
    }

    @Test
    public void aCopyLinkShareWithoutLogExtraCopiesTheLink() throws Exception {
        openPage();
        assertTrue(pageOpens("sslocal://share?type=link&title=Birds&url=" + URLEncoder.encode("https://example.org/birds", "UTF-8")));
        ClipData clip = ((ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertNotNull(clip);
        assertEquals("[Birds] https://example.org/birds", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void aRequestLinkFetchesTheUrlAndCallsThePageBack() throws Exception {
        StandInServer.serve("/api/830/js/data", "{\"message\":\"success\",\"data\":{\"n\":1}}");
        openPage();
        String url = System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + "/api/830/js/data";
        assertTrue(pageOpens("sslocal://request?url=" + URLEncoder.encode(url, "UTF-8") + "&key=k1&callback=onData"));

        long end = System.currentTimeMillis() + 30000;
        String js = null;
        while (System.currentTimeMillis() < end && (js == null || !js.contains("onData"))) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(webView).getLastEvaluatedJavascript();
        }
        assertEquals(1, StandInServer.received("/api/830/js/data").size());
        assertTrue(js, js.contains("onData") && js.contains("\"key\":\"k1\"") && js.contains("success"));
    }

    @Test
    public void aFailedRequestCallsThePageBackWithFail() throws Exception {
        StandInServer.serve("/api/830/js/bad", "{\"message\":\"error\"}");
        openPage();
        String url = System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + "/api/830/js/bad";
        pageOpens("sslocal://request?url=" + URLEncoder.encode(url, "UTF-8") + "&key=k2&callback=onBad");

        long end = System.currentTimeMillis() + 30000;
        String js = null;
        while (System.currentTimeMillis() < end && (js == null || !js.contains("onBad"))) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(webView).getLastEvaluatedJavascript();
        }
        assertTrue(js, js.contains("onBad") && js.contains("\"message\":\"fail\""));
    }
}
