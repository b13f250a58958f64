package com.ss.android.application.article.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;

import com.ss.android.application.LocalApi;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.framework.statistic.ReportEvents;
import com.ss.android.framework.statistic.context.EventParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The share sheet lists the channels; sharing to one app builds the text from the share templates of the server's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class) // the settings land in MMKV stores
public class ShareToAppTest {

    /**
     * Runs once for the class, so every test here sees these settings. The template turns the
     * title "River park opens" into "River park opens - " followed by the share URL.
     */
    @BeforeClass
    public static void api() {
        LocalApi.server().serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":"
                + "{\"share_templates\":{\"system\":\"{title} - {share_url}\",\"share_subject\":\"Read this\"}}}}");
    }

    @Test
    public void systemShareSendsTheTemplatedText() throws Exception {
        // one app takes plain text, so the share goes to it directly
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The shadow package manager hands back this entry for any intent that matches the send
        // intent, so the send intent has exactly one taker.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.notes";
        app.activityInfo.name = "org.example.notes.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);

        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        // the settings come with the first resume of a screen
        assertEquals(true, LocalApi.until(() -> AppData.getInstance().getShareTemplates().contains("{title} - {share_url}")));
        ArticleShareHelper helper = new ArticleShareHelper(page, new EventParams(ShareToAppTest.class),
                new ItemActionManager(page, AppData.getInstance()), 5);
        helper.shareToPlatform(Article.createShareArticle("https://example.org/a/1", "River park opens"), 7,
                ReportEvents.EventName.NAVIGATION_BAR);

        // Sharing to an app goes through ShareProxyActivity, so this test has to start that screen
        // itself before the real send intent exists.
        Intent proxy = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareProxyActivity.class.getName(), proxy.getComponent().getClassName());
        ShareProxyActivity running = Robolectric.buildActivity(ShareProxyActivity.class, proxy).setup().get();
        // The proxy starts the send for a result, possibly after a delay, so the test polls until
        // one is recorded.
        assertEquals(true, LocalApi.until(() -> shadowOf(running).peekNextStartedActivityForResult() != null));
        Intent shared = shadowOf(running).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertNotNull(text);
        // Only the prefix is checked, so any form of the share URL passes. The message argument
        // shows the actual text on failure.
        assertEquals(text, true, text.startsWith("River park opens - http"));
        assertEquals("Read this", shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }
    /**
     * Searches depth-first and returns the first match. From the TextView it climbs to the
     * ancestor that sits directly under a RecyclerView, which is the row. With no RecyclerView
     * above it, it returns the topmost View ancestor. Returns null if no TextView has exactly this
     * text.
     */
    static View rowWithText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sheetListsTheChannelsAndRunsTheChosenOne() throws Exception {
        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        ArticleShareHelper helper = new ArticleShareHelper(page, new EventParams(ShareToAppTest.class),
                new ItemActionManager(page, AppData.getInstance()), 5);
        helper.showShareDialog(Article.createShareArticle("https://example.org/a/2", "Rain this weekend"),
                ReportEvents.EventName.NAVIGATION_BAR);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        // A RecyclerView creates its rows only during layout, so the sheet must be measured and
        // laid out at a fixed size before any row can be found.
        View decor = sheet.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
        View more = rowWithText(decor, page.getString(R.string.share_more));
        assertNotNull(more);
        // The whole row is clicked rather than its label.
        more.performClick();
        // The "more" channel also starts ShareProxyActivity, on the page that opened the sheet.
        Intent proxy = shadowOf(page).getNextStartedActivity();
        assertNotNull(proxy);
        assertEquals(ShareProxyActivity.class.getName(), proxy.getComponent().getClassName());
    }
}
