package com.ss.android.application.article.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.share.base.ShareConfigModel;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.framework.statistic.ReportEvents;
import com.ss.android.framework.statistic.context.EventParams;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** The share sheet's channels, each picked in the sheet as a user does: the intent and the file each one hands on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class ShareChannelsTest {
    /**
     * A local image server, created per test, serving the article pictures.
     */
    private HttpServer images;
    private FavoriteActivity page;

    @BeforeClass
    public static void api() {
        // With these templates the SMS body must start with "Read this Park opens ", and the
        // facebook template is just the link.
        LocalApi.server().serve("/api/830/service/settings", "{\"message\":\"success\",\"data\":{\"app\":"
                + "{\"fbstory_share_image\":true,\"share_templates\":{\"system\":\"{title} {share_url}\",\"facebook\":\"{share_url}\",\"share_title\":\"Read this\"}}}}");
    }

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 285x160 PNG, encoded once and served for every path.
        ImageIO.write(new BufferedImage(285, 160, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] picture = png.toByteArray();
        // Port 0 picks a free port; article() reads it back from getAddress().
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The length sent equals the byte count of the picture, so clients read the full body.
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        images.start();
        // Storage permissions are granted up front; the story channel writes the picture to a
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh host page per test, since each test runs in a fresh application.
        page = Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup().get();
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    /** An app that takes intents of action and type (from package pkg). */
    static void installApp(String pkg, String action, String type) {
        // Registers the app for the intent both without and with setPackage(pkg), so a lookup
        // restricted to that package finds it as well.
        Intent intent = new Intent(action).setType(type);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = pkg;
        app.activityInfo.name = pkg + ".Share";
        app.match = IntentFilter.MATCH_CATEGORY_TYPE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(intent).setPackage(pkg), app);
    }

    /** A feed article with a picture on the test's image server. */
    Article article(long id) throws Exception {
        // The id is used for group_id, item_id, share URL and picture path, keeping each test's
        // article distinct; carriesLink looks for the share_url.
        String json = "{\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"title\":\"Park opens\","
                + "\"share_url\":\"https://example.org/a/" + id + "\",\"large_image\":{\"uri\":\"p" + id
                + "\",\"url_list\":[{\"url\":\"http://127.0.0.1:" + images.getAddress().getPort() + "/p" + id + ".png\"}]}}";
        CellRef cell = new CellRef(0, "all", "all", 0L);
        assertTrue(CellRef.extractArticle(cell, new JSONObject(json)));
        return cell.article;
    }

    /** Opens the article's share sheet, taps the channel labelled label and runs the share proxy it starts. */
    ShareProxyActivity pick(Article article, int label) throws Exception {
        ArticleShareHelper helper = new ArticleShareHelper(page, new EventParams(ShareChannelsTest.class),
                new ItemActionManager(page, AppData.getInstance()), 5);
        helper.showShareDialog(article, ReportEvents.EventName.NAVIGATION_BAR);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View decor = sheet.getWindow().getDecorView();
        // A wide layout so every channel row is laid out and can be found by its text.
        decor.measure(View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 2400, 1600);
        View row = ShareToAppTest.rowWithText(decor, page.getString(label));
        assertNotNull("no row " + page.getString(label), row);
        row.performClick();
        // the sheet's rows take one tap in 350 ms, app-wide
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        StringBuilder seen = new StringBuilder();
        Intent proxy;
        // Other activities may have been started before the proxy; they are drained and kept for
        // the failure message.
        while ((proxy = shadowOf(page).getNextStartedActivity()) != null
                && (proxy.getComponent() == null || !ShareProxyActivity.class.getName().equals(proxy.getComponent().getClassName()))) {
            seen.append(proxy).append(' ');
        }
        assertNotNull("started: " + seen, proxy);
        return Robolectric.buildActivity(ShareProxyActivity.class, proxy).setup().get();
    }

    @Test
    public void storyChannelSavesThePictureAndHandsItToTheStoryApp() throws Exception {
        installApp("com.facebook.katana", "com.facebook.stories.ADD_TO_STORY", "image/*");
        assertTrue(LocalApi.until(() -> ShareConfigModel.getInstance().fbStoryImagePref.getValue()));
        ShareProxyActivity proxy = pick(article(8101), R.string.facebookstory);

        ShadowActivity.IntentForResult story = startedFor(proxy, 232);
        assertEquals("com.facebook.stories.ADD_TO_STORY", story.intent.getAction());
        assertEquals(232, story.requestCode);
        Uri picture = story.intent.getParcelableExtra("interactive_asset_uri");
        assertNotNull(picture);
        File saved = new File(picture.getPath());
        assertTrue(saved + " not saved", saved.isFile() && saved.length() > 0);
        // The saved name ends in .jpeg even though the server sent a PNG.
        assertTrue(saved.getName().endsWith(".jpeg"));
    }

    /** The activity the proxy started for a result with requestCode (the started list is shared by all activities). */
    static ShadowActivity.IntentForResult startedFor(ShareProxyActivity proxy, int requestCode) throws Exception {
        // A one-element array so the lambda can set the result.
        final ShadowActivity.IntentForResult[] found = {null};
        // until's own result is ignored; the assertNotNull below fails with the request code
        // instead.
        LocalApi.until(() -> {
            ShadowActivity.IntentForResult next;
            // Entries with another request code are drained and dropped, so a later call will not
            // see them.
            while (found[0] == null && (next = shadowOf(proxy).getNextStartedActivityForResult()) != null) {
                if (next.requestCode == requestCode) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertNotNull("nothing started with request " + requestCode, found[0]);
        return found[0];
    }

    /** The link the sheet shares for an article of id: its share URL with the sheet's tracking parameters. */
    static boolean carriesLink(String text, long id) {
        return text != null && text.contains("https://example.org/a/" + id);
    }

    @Test
    public void messengerAndSmsChannelsHandTheLinkToTheirApp() throws Exception {
        installApp("com.facebook.orca", Intent.ACTION_SEND, "text/plain");
        // The SMS app is installed as a package with an icon and resolves ACTION_SENDTO on smsto:,
        // so the Message channel finds an app.
        PackageInfo sms = new PackageInfo();
        sms.packageName = "org.example.sms";
        sms.applicationInfo = new ApplicationInfo();
        sms.applicationInfo.packageName = sms.packageName;
        sms.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sms);
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = sms.packageName;
        smsApp.activityInfo.name = "org.example.sms.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), smsApp);

        ShareProxyActivity messenger = pick(article(8102), R.string.messenger);
        ShadowActivity.IntentForResult toMessenger = startedFor(messenger, 555);
        assertEquals("com.facebook.orca", toMessenger.intent.getPackage());
        assertEquals(555, toMessenger.requestCode);
        assertTrue(toMessenger.intent.getStringExtra(Intent.EXTRA_TEXT),
                carriesLink(toMessenger.intent.getStringExtra(Intent.EXTRA_TEXT), 8102));

        // The SMS body's "Read this" prefix comes from share_title, so the settings must be in
        // before the sheet is opened.
        assertTrue(LocalApi.until(() -> AppData.getInstance().getShareTemplates().contains("share_title")));
        ShareProxyActivity message = pick(article(8103), R.string.message);
        ShadowActivity.IntentForResult toSms = startedFor(message, 666);
        assertEquals(Intent.ACTION_SENDTO, toSms.intent.getAction());
        assertEquals(666, toSms.requestCode);
        String body = toSms.intent.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Read this Park opens ") && carriesLink(body, 8103));
    }

    @Test
    public void twitterChannelOpensTheTweetComposerWithTheLink() throws Exception {
        ShareProxyActivity twitter = pick(article(8104), R.string.twitter);
        ShadowActivity.IntentForResult tweet = startedFor(twitter, 222);
        assertEquals(222, tweet.requestCode);
        // The composer may get the link either in its data URI, percent-encoded and hence decoded
        // here, or in EXTRA_TEXT.
        assertTrue(String.valueOf(tweet.intent), carriesLink(Uri.decode(String.valueOf(tweet.intent.getData())), 8104)
                || carriesLink(tweet.intent.getStringExtra(Intent.EXTRA_TEXT), 8104));
    }

    /** True when bundle, or a bundle inside it, holds a string with text. */
    private static boolean holds(android.os.Bundle bundle, String text) {
        // Nested bundles are searched recursively; any other value is matched by String.valueOf,
        // so a null value reads as "null".
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof android.os.Bundle ? holds((android.os.Bundle) value, text) : String.valueOf(value).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void facebookChannelOpensTheShareDialogWithTheShortLink() throws Exception {
        // a normal permission, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The share dialog must carry this short link, not the article's share_url.
        LocalApi.server().serve("/short_url/create", "{\"message\":\"success\",\"data\":{\"short_url\":\"https://example.org/s/8105\"}}");
        // AppData outlives each test's application, its prefs don't: an earlier test's fetch leaves the default templates
        AppData.getInstance().requestSettings();
        assertTrue(LocalApi.until(() -> AppData.getInstance().getShareTemplates().contains("facebook")));
        ShareProxyActivity facebook = pick(article(8105), R.string.facebook);
        final Intent[] started = {null};
        final StringBuilder seen = new StringBuilder();
        // Drains started intents until FacebookActivity shows up, keeping the others for the
        // failure message.
        LocalApi.until(() -> {
            Intent next;
            while (started[0] == null && (next = shadowOf(facebook).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && "com.facebook.FacebookActivity".equals(next.getComponent().getClassName())) {
                    started[0] = next;
                } else {
                    seen.append(next).append(' ');
                }
            }
            return started[0] != null;
        });
        assertNotNull("started: " + seen, started[0]);
        assertEquals("com.facebook.FacebookActivity", started[0].getComponent().getClassName());
        assertTrue(String.valueOf(started[0].getExtras()), holds(started[0].getExtras(), "https://example.org/s/8105"));
    }

}
