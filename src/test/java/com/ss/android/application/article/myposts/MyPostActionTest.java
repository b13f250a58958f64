package com.ss.android.application.article.myposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.myposts.view.MyPostActionDialog;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** The "more" menu of one's own post (MyPostActionDialog): delete asks the server to delete the post. */
@RunWith(RobolectricTestRunner.class)
public class MyPostActionTest {
    static final String PATH = "/api/830/article/pgc/delete";

    @BeforeClass
    public static void api() {
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"code\":0,\"item_id\":\"7001\"}}");
    }

    @Test
    public void deleteSendsTheSignedRequestForThePost() throws Exception {
        FavoriteActivity page = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent().putExtra("detail_source", "{}")).setup().get();
        Article post = new Article(7001L, 7001L, 1);
        CellRef cell = new CellRef(0);
        cell.article = post;
        MyPostActionDialog menu = new MyPostActionDialog(page);
        menu.showFor(cell);
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.my_post_delete_layout).performClick();

        List<ApiStubServer.Received> sent = LocalApi.await(PATH, 1);
        assertEquals("POST", sent.get(0).method);
        String body = sent.get(0).body;
        assertTrue(body, body.contains("\"item_id\":\"7001\"") && body.contains("\"sign\":"));
        assertTrue(!menu.isShowing());
    }
}
