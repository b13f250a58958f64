package com.ss.android.application.article.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The channel list from the server, and the channel editor that MainPageFragment opens. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    static final String PATH = "/api/830/service/article_category";

    @BeforeClass
    public static void api() {
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"tabs\":[\"0\",\"3\"],\"default_tab\":\"0\","
                + "\"general\":{\"bar_style\":0,\"category_list\":["
                + "{\"category\":\"news_sports\",\"name\":\"Sports\",\"default_add\":true},"
                + "{\"category\":\"news_tech\",\"name\":\"Tech\",\"default_add\":true}]}}}");
    }

    static class Listener implements CategoryManager.CategoryListener {
        final List<CategoryItem> changed = new ArrayList<>();
        boolean updated;

        @Override
        public void onItemChanged(CategoryItem item) {
            changed.add(item);
        }

        @Override
        public void onRefreshStart() {
        }

        @Override
        public void onCategoriesUpdated() {
            updated = true;
        }
    }

    private static Map<String, CategoryItem> loadGeneral() throws Exception {
        Listener listener = new Listener();
        int before = LocalApi.server().received(PATH).size();
        CategoryManager.getInstance().refreshWithListener(listener);
        String sent = LocalApi.await(PATH, before + 1).get(before).pathAndQuery;
        assertNotNull(Uri.parse(sent).getQueryParameter("gender"));
        assertTrue(LocalApi.until(() -> CategoryManager.getInstance().categoryCache.getItemsByType(0) != null
                && CategoryManager.getInstance().categoryCache.getItemsByType(0).containsKey("news_tech")));
        return CategoryManager.getInstance().categoryCache.getItemsByType(0);
    }

    @Test
    public void refreshTakesTheServersChannels() throws Exception {
        Map<String, CategoryItem> general = loadGeneral();
        assertEquals("Tech", general.get("news_tech").name);
    }

    private static View findTagged(View v) {
        if (v.getTag() instanceof CategoryItem) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
