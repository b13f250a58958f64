package com.ss.android.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.http.data.FeedResponse;
import com.ss.android.lockscreen.settings.LockScreenSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockScreenActivityTest extends LockScreenTestBase {

    private static final String FEED = "{\"message\":\"success\",\"has_more\":false,\"data\":["
            + "{\"cell_type\":1,\"title\":\"Newer story\",\"behot_time\":200,\"group_id\":22,\"item_id\":23,"
            + "\"article_url\":\"https://news.example/22\",\"schema_url\":\"sslocal://detail?group_id=22&item_id=23\"},"
            + "{\"cell_type\":1,\"title\":\"Older story\",\"behot_time\":100,\"group_id\":11,\"item_id\":12,"
            + "\"article_url\":\"https://news.example/11\"}]}";

    private LockScreenActivity activity;
    private ViewPager pager;

    @Before
    public void showLockScreen() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints().setDefaultFingerprints(1);
        fingerprints().setIsHardwareDetected(true);
        server.serve(FEED_PATH, FEED);
        startProcess();
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.lockscreen_feed_view_pager);
        waitUntil(() -> pager.getAdapter().getCount() == 2 && currentPage() != null);
    }

    private ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private View currentPage() {
        return page("Older story");
    }

    private View page(String story) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView title = page.findViewById(R.id.title);
            if (title != null && story.contentEquals(title.getText())) {
                return page;
            }
        }
        return null;
    }

    /** The lock screen loads news from the API, oldest first, and pages the next request from there. */
    @Test
    public void showsNewsFromTheApi() {
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(currentPage());
        assertEquals(100, LockScreenSettings.getAppSettings().getLastStreamMaxBeHotTime());
        assertTrue(server.received(FEED_PATH).get(0).pathAndQuery.contains("max_behot_time="));
    }

    /** A little video served while the card style has no video cell shows as a story card. */
    @Test
    public void littleVideoShowsAsAStoryCard() throws Exception {
        activity.onLoaded(FeedResponse.parse(new JSONObject(
                "{\"has_more\":false,\"data\":[{\"cell_type\":2,\"title\":\"Short clip\",\"group_id\":33}]}")));
        pager.setCurrentItem(2, false);

        waitUntil(() -> page("Short clip") != null);
    }

    /** Dislike on a card posts the dislike action for that article. */
    @Test
    public void dislikePostsAction() throws Exception {
        currentPage().findViewById(R.id.dislike).performClick();

        waitUntil(() -> server.received(ACTION_PATH).size() == 1);
        JSONObject body = new JSONObject(server.received(ACTION_PATH).get(0).body);
        assertEquals("POST", server.received(ACTION_PATH).get(0).method);
        assertEquals("dislike", body.getString("action"));
        assertEquals(11, body.getLong("id"));
        assertEquals(12, body.getLong("item_id"));
    }

    /** A recognised fingerprint unlocks: the lock screen fades out and closes. */
    @Test
    public void fingerprintUnlocks() throws Exception {
        fingerprints().authenticationSucceeds();

        waitUntil(activity::isFinishing);
    }

    /** Tapping a card opens the app with the article and closes the lock screen. */
    @Test
    public void tapOpensArticleInApp() {
        currentPage().findViewById(R.id.cell_root).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AdsAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://news.example/11", started.getStringExtra("open_url"));
        assertTrue(activity.isFinishing());
    }

    /** The last served story shows too; a tap on its sslocal://detail link opens that detail through the app's deep-link entry. */
    @Test
    @Config(application = ArticleApplication.class)
    public void tapOnStoryLinkOpensItsDetail() throws Exception {
        pager.setCurrentItem(1, false);
        waitUntil(() -> page("Newer story") != null);
        page("Newer story").findViewById(R.id.cell_root).performClick();

        Intent link = shadowOf(app).getNextStartedActivity();
        ResolveInfo entry = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(AdsAppActivity.class.getName(), entry.activityInfo.name);
        Robolectric.buildActivity(AdsAppActivity.class, link.setClassName(app, entry.activityInfo.name)).setup();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(22L, detail.getLongExtra("group_id", 0));
        assertEquals(23L, detail.getLongExtra("item_id", 0));
    }
}
