package com.ss.android.application.article.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** A web-panel cell of the feed (type 4): its template and data are fetched off the UI thread for the card's web view. */
@RunWith(RobolectricTestRunner.class)
public class PanelThreadTest {
    /**
     * A stub server of this test's own, started before and stopped after each test.
     */
    private final ApiStubServer server = new ApiStubServer();
    private Message answer;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void panelCellGetsTemplateAndData() throws Exception {
        // The stub's base URL is read back so the stream's template_url and data_url point at this
        // same server.
        String base = System.getProperty(ApiStubServer.BASE_URL_PROPERTY);
        server.serve("/api/830/stream", "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"cell_type\":4,\"id\":31,"
                + "\"cell_height\":120,\"data_callback\":\"onData\",\"template_md5\":\"m1\",\"behot_time\":5,"
                + "\"template_url\":\"" + base + "/panel/template\",\"data_url\":\"" + base + "/panel/data\"}]}");
        server.serve("/panel/template", "{\"message\":\"success\",\"data\":{\"template_md5\":\"m1\",\"local_scripts\":[\"panel.js\"],"
                + "\"template_html\":\"<html><!--{LOCAL_SCRIPTS}--><body>scores</body></html>\"}}");
        server.serve("/panel/data", "{\"score\":\"2-1\"}");
        ArticleQuery query = new ArticleQuery(1, "news_sports", false, 0L, 0L, 20, false, false, null, null, null);
        // The stream is fetched and parsed here, so query.data holds the panel cell before
        // PanelThread starts.
        assertTrue(ArticleQueryThread.runQuery(RuntimeEnvironment.getApplication(), query));
        CellRef panel = query.data.get(0);

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                answer = Message.obtain(msg);
            }
        };
        new PanelThread(RuntimeEnvironment.getApplication(), panel, handler, true).start();
        // PanelThread works off the main thread; its reply is delivered only when the paused main
        // looper is idled, so the loop polls and idles for up to 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (answer == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer);
        assertEquals(10, answer.what);
        // The template's LOCAL_SCRIPTS placeholder must be replaced by the asset URL of each
        // local_scripts entry.
        assertTrue(panel.pgcInfo.templateHtml, panel.pgcInfo.templateHtml.contains("file:///android_asset/article/panel.js"));
        assertEquals("2-1", panel.pgcInfo.data.getString("score"));
        // 31 is the cell id from the stream; /panel/data did not send it, so it must be added to
        // the fetched data.
        assertEquals(31L, panel.pgcInfo.data.getLong("id"));
    }
}
