package com.ss.android.framework.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ss.android.application.article.detail.abemaTV.AbemaBrowserActivity;
import com.ss.android.framework.statistic.context.EventParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

/** A partner link inside a web page (the search screen's) opens the native partner browser; other links load as usual. */
@RunWith(RobolectricTestRunner.class)
public class AbemaUrlHandlerTest {

    @Test
    public void partnerVideoLinkOpensThePartnerBrowser() {
        // A bare Activity hosts the handler, so any intent the handler starts is recorded on it.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AbemaUrlHandler handler = new AbemaUrlHandler(page, new EventParams(AbemaUrlHandlerTest.class));
        // The url parameter is percent-encoded and is expected decoded in the extras. media_id is
        // expected as the long extra user_id, here 77.
        Uri link = Uri.parse("sslocal://abema_page?page_type=abema_video&url=https%3A%2F%2Fvideo.example%2Fv1"
                + "&media_id=77&group_id=5&item_id=6");

        assertTrue(handler.shouldIntercept(link));
        // The WebView argument is null here; only the URI is passed in.
        assertTrue(handler.shouldOverrideUrlLoading(null, link));

        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(AbemaBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // Resolving checks that the manifest declares the target. Starting an explicit intent
        // under Robolectric does not check this.
        assertNotNull("the partner browser is not declared in the manifest", page.getPackageManager().resolveActivity(intent, 0));
        Bundle extras = intent.getBundleExtra("bundle_abema");
        assertEquals("https://video.example/v1", extras.getString("bundle_abema_url"));
        assertEquals("abema_video", extras.getString("bundle_abema_page_type"));
        assertEquals(77L, extras.getLong("user_id"));
    }

    @Test
    public void otherHostsAndBadIdsOpenNothing() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AbemaUrlHandler handler = new AbemaUrlHandler(page, new EventParams(AbemaUrlHandlerTest.class));

        // Neither a foreign host nor null is intercepted.
        assertFalse(handler.shouldIntercept(Uri.parse("https://www.example.com/a")));
        assertFalse(handler.shouldIntercept(null));
        // A profile link without a numeric media id is swallowed without opening a page.
        assertTrue(handler.shouldOverrideUrlLoading(null, Uri.parse("sslocal://abema_page?page_type=abema_profile&media_id=x")));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
