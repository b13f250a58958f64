package com.ss.android.application.article.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.mine.ActivityInitHelper;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

/**
 * The share sheet in Korean, with the server's share_action_list_with_region off: the channel list (built once, at
 * the first sheet of the process, so in a JVM of its own) is the Korean one, and its Kakao and Band rows share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class ShareLocaleChannelsTest {
    /**
     * An instance, not a subclass, so ShareChannelsTest's own tests do not run here; only its
     * setUp, tearDown and helpers are reused.
     */
    private final ShareChannelsTest sheet = new ShareChannelsTest();

    @BeforeClass
    public static void api() {
        LocalApi.server().serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":"
                + "{\"share_action_list_with_region\":false,\"share_templates\":{\"system\":\"{title} {share_url}\"}}}}");
    }

    @Before
    public void setUp() throws Exception {
        sheet.setUp();
    }

    @After
    public void tearDown() {
        sheet.tearDown();
    }

    @Test
    public void koreanListsKakaoAndBandAndHandsTheLinkToTheirApps() throws Exception {
        // The channel list is built at the first sheet, so the flag has to be off before any pick.
        assertTrue(LocalApi.until(() -> !DisplaySettings.getInstance().shareActionListWithRegion.getValue()));
        // The locale changes before the first pick for the same reason: the Korean list is only
        // chosen if Korean is set when the list is built.
        ActivityInitHelper.changeLocale(RuntimeEnvironment.getApplication(), Locale.KOREA);
        ShareChannelsTest.installApp("com.kakao.story", Intent.ACTION_SEND, "text/plain");
        ShareChannelsTest.installApp("com.kakao.talk", Intent.ACTION_SEND, "text/plain");
        ComponentName band = new ComponentName("com.nhn.android.band", "com.nhn.android.band.Post");
        // Band is registered as an activity with two VIEW filters, the second taking the bandapp
        // scheme, so a bandapp: URI resolves to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(band);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(band, view);
        IntentFilter post = new IntentFilter(Intent.ACTION_VIEW);
        post.addCategory(Intent.CATEGORY_DEFAULT);
        post.addDataScheme("bandapp");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(band, post);

        ShareProxyActivity story = sheet.pick(sheet.article(8107), R.string.kakaostory);
        ShadowActivity.IntentForResult toStory = ShareChannelsTest.startedFor(story, 777);
        assertEquals("com.kakao.story", toStory.intent.getPackage());
        String text = toStory.intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, ShareChannelsTest.carriesLink(text, 8107));

        ShareProxyActivity bandShare = sheet.pick(sheet.article(8108), R.string.band);
        ShadowActivity.IntentForResult toBand = ShareChannelsTest.startedFor(bandShare, 999);
        // Band receives the share as a bandapp: URI whose text query parameter holds the link.
        Uri posted = toBand.intent.getData();
        assertNotNull(posted);
        assertEquals("bandapp", posted.getScheme());
        assertTrue(String.valueOf(posted), ShareChannelsTest.carriesLink(posted.getQueryParameter("text"), 8108));
    }
}
