package com.ss.android.application.article.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.init.FeedViewPreloader;
import com.ss.android.application.app.core.init.ViewPreloader;
import com.ss.android.application.article.detail.DetailTestApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Like / dislike an article: the digg and bury buttons of the detail pages and feed rows. */
@RunWith(DetailTestApi.Runner.class)
public class DiggBuryControllerTest {
    private static final String ACTION_PATH = "/api/830/action/push";

    private static Article article(long id) throws Exception {
        CellRef cell = new CellRef(0, "c", "c", 1L);
        assertTrue(CellRef.extractArticle(cell, new JSONObject("{\"group_id\":" + id + ",\"item_id\":" + id
                + ",\"aggr_type\":1,\"title\":\"t\",\"digg_count\":4,\"bury_count\":2}")));
        return cell.article;
    }

    @Test
    public void diggShowsTheNewCountAndSendsTheAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetailTestApi.serve(ACTION_PATH, "{\"message\":\"success\",\"data\":{}}");
        int before = DetailTestApi.received(ACTION_PATH);
        Article article = article(8201);
        // The start inflates its layouts on background threads; views made here meanwhile race them.
        DetailTestApi.waitFor(() -> ViewPreloader.listHeaderView != null && FeedViewPreloader.feedArticleListView != null);
        TextView digg = new TextView(app);
        TextView bury = new TextView(app);
        DiggBuryController controller = new DiggBuryController(app);
        controller.bindViews(digg, bury, null);
        controller.setArticle(article);
        controller.setBatchActionHelper(new ItemActionManager(app, AppData.getInstance()));

        assertTrue(controller.digg(false, false));

        assertTrue(article.mUserDigg);
        assertEquals(5, article.mDiggCount);
        assertEquals("5", digg.getText().toString());
        DetailTestApi.waitFor(() -> DetailTestApi.received(ACTION_PATH) > before);
    }

    @Test
    public void diggAndBuryExcludeEachOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Article article = article(8202);
        DiggBuryController controller = new DiggBuryController(app);
        controller.setArticle(article);
        controller.setBatchActionHelper(new ItemActionManager(app, AppData.getInstance()));

        controller.digg(false, false);
        controller.bury(false);
        assertFalse(article.mUserDigg);
        assertEquals(4, article.mDiggCount);
        assertTrue(article.mUserBury);
        assertEquals(3, article.mBuryCount);

        controller.digg(false, false);
        assertTrue(article.mUserDigg);
        assertFalse(article.mUserBury);
        assertEquals(2, article.mBuryCount);

        // a second digg takes it back
        controller.digg(false, false);
        assertFalse(article.mUserDigg);
        assertEquals(4, article.mDiggCount);

        assertFalse(new DiggBuryController(app).digg(false, false));
    }
}
