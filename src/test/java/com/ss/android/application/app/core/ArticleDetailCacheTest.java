package com.ss.android.application.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.newdetail.ArticleDetailHelper;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** The native detail's content, transcoded from the article's page, is kept in the article store for the days the server's settings give. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class ArticleDetailCacheTest {
    static final String SETTINGS = "/api/830/service/settings";
    static final String PAGE = "/news/9001.html";

    /**
     * Copy-on-write, because the helper's callbacks add to the list while the polling loop reads
     * it.
     */
    private final List<String> contents = new CopyOnWriteArrayList<>();
    private final ArticleDetailHelper.DetailLoadListener listener = new ArticleDetailHelper.DetailLoadListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onContentReady(String content) {
            contents.add(content);
        }

        @Override
        public void onLoadError(String error, int step) {
        }
    };
    /**
     * The handler ignores messages. The helper needs one, and results arrive through the listener.
     */
    private final MessageHandler2 handler = new MessageHandler2(Looper.getMainLooper(), msg -> { });

    /**
     * Idles the main looper while waiting, because the helper's web view work runs there. Fails
     * after 30 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }

    private ArticleDetailHelper load(String url) {
        // The ids match the 9001 in the page path.
        Article article = new Article(9001, 9001, 1);
        article.mArticleUrl = url;
        ArticleDetailHelper helper = new ArticleDetailHelper(RuntimeEnvironment.getApplication(), handler, false, listener);
        helper.loadArticle(article);
        return helper;
    }

    @Test
    public void transcodedContentIsReadFromTheStoreAfterTheAppLeftItsMainPage() throws Exception {
        ApiStubServer server = ApiStandIn.get();
        // time_out_db_cache 7 is the keep time in days that the wait below checks for.
        server.serve(SETTINGS, "{\"message\":\"success\",\"data\":{\"app\":{\"native_escape_config\":{\"time_out_db_cache\":7,"
                + "\"time_out_trans_code\":30,\"time_out_html_download\":30}},\"default\":{}}}");
        server.serve(PAGE, "<html><body><p>The park adds two kilometres of path.</p></body></html>");
        long end = System.currentTimeMillis() + 30000;
        // Waits for the start's init, as the settings test does, before requesting settings.
        while (System.currentTimeMillis() < end && BaseApplication.getInstance().refWatcher == null) {
            Thread.sleep(20);
        }
        AppData.getInstance().requestSettings();
        await(() -> DisplaySettings.getInstance().getDbCacheTimeoutDays() == 7);
        String url = System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + PAGE;

        // first open: the page is downloaded and the crawl script reports its result by an sslocal navigation
        ArticleDetailHelper first = load(url);
        await(() -> server.received(PAGE).size() == 1);
        // mWebView is private, so reflection is used to reach it and drive the crawl navigation.
        Field field = ArticleDetailHelper.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(first);
        // The downloaded page must be loaded into the web view before the crawl result can be
        // reported.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The navigation carries the crawl result. Its content decodes to "Park opens", which the
        // listener receives.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sslocal://crawl?result=1&content=Park%20opens");
        await(() -> contents.size() == 1);
        // the app leaves its main page: the store closes and forgets what it held in memory
        ArticleStore.release();
        Thread.sleep(20);

        load(url);
        await(() -> contents.size() == 2);
        assertEquals("Park opens", contents.get(1));
        // Still one download, so the second load read the content from the store rather than the
        // page.
        assertEquals(1, server.received(PAGE).size());
    }
}
