package com.ss.android.application.article.detail.abemaTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.application.app.schema.UrlRouter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A partner video page opened by an abema_page link: the partner URL loads in the page's web view under its title bar. */
@RunWith(RobolectricTestRunner.class)
public class AbemaBrowserActivityTest {
    @Test
    public void abemaLinkOpensThePartnerPageInTheWebView() {
        Activity from = Robolectric.setupActivity(Activity.class);
        String page = "http://127.0.0.1:9/partner/video/55";
        assertTrue(UrlRouter.getInstance().openUrl(from, UrlRouter.getScheme() + "://abema_page?url=" + Uri.encode(page)
                + "&page_type=abema_video&media_id=12&group_id=34", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AbemaBrowserActivity.class.getName(), intent.getComponent().getClassName());

        AbemaBrowserActivity activity = Robolectric.buildActivity(AbemaBrowserActivity.class, intent).setup().get();
        String loaded = shadowOf((WebView) activity.findViewById(R.id.abema_webView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page));
        assertEquals("830", Uri.parse(loaded).getQueryParameter("api_version"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.abema_titleBar).getVisibility());
    }

    @Test
    public void followCallbackWithQueryDataThatIsNotJsonLeavesThePageOpen() throws Exception {
        AbemaBrowserActivity activity = Robolectric.buildActivity(AbemaBrowserActivity.class).setup().get();
        Field bridge = AbemaBrowserActivity.class.getDeclaredField("jsObject");
        bridge.setAccessible(true);
        Map<String, String> data = new HashMap<>();
        data.put("queryData", "not json");
        ((JsBridgeHandler) bridge.get(activity)).callback.onJsBridgeRequestCallback(true, data, "FollowInDetail");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void abemaLinkWithoutGroupAndMediaIdsStillOpensThePartnerPage() {
        Activity from = Robolectric.setupActivity(Activity.class);
        String page = "http://127.0.0.1:9/partner/video/56";
        assertTrue(UrlRouter.getInstance().openUrl(from, UrlRouter.getScheme() + "://abema_page?url=" + Uri.encode(page)
                + "&page_type=abema_video", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AbemaBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getBundleExtra("bundle_abema").getString("bundle_abema_url"));
    }
}
