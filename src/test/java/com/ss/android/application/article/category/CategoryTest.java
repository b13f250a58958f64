package com.ss.android.application.article.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.article.category.dragsortgridview.ChannelRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
                + "{\"category\":\"news_tech\",\"name\":\"Tech\",\"default_add\":true},"
                + "{\"category\":\"news_food\",\"name\":\"Food\",\"default_add\":false}]}}}");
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

    @Test
    public void refreshWithAnEmptyVideoListStillTakesTheGeneralChannels() throws Exception {
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"video\":{\"bar_style\":0,\"category_list\":[]},"
                + "\"general\":{\"bar_style\":0,\"category_list\":[{\"category\":\"news_world\",\"name\":\"World\",\"default_add\":true}]}}}");
        try {
            CategoryManager.getInstance().refreshWithListener(new Listener());
            assertTrue(LocalApi.until(() -> CategoryManager.getInstance().categoryCache.getItemsByType(0) != null
                    && CategoryManager.getInstance().categoryCache.getItemsByType(0).containsKey("news_world")));
        } finally {
            api();
        }
    }

    @Test
    public void refreshWithoutTheDefaultVideoChannelKeepsTheSelectedOneInTheVideoList() throws Exception {
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"video\":{\"bar_style\":0,\"category_list\":["
                + "{\"category\":\"video_cats\",\"name\":\"Cats\",\"default_add\":true}]}}}");
        try {
            CategoryManager.getInstance().refreshWithListener(new Listener());
            CategoryCache cache = CategoryManager.getInstance().categoryCache;
            assertTrue(LocalApi.until(() -> cache.getItemsByType(1).containsKey("video_cats")));
            assertTrue(cache.getItemsByType(1).containsKey(cache.getItemById(1).category));
        } finally {
            api();
        }
    }

    @Test
    public void refreshWithoutVideoChannelsKeepsMyVideoChannels() throws Exception {
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"video\":{\"bar_style\":0,\"category_list\":["
                + "{\"category\":\"13\",\"name\":\"Video\",\"default_add\":true},"
                + "{\"category\":\"video_cats\",\"name\":\"Cats\",\"default_add\":true}]}}}");
        Map<String, CategoryItem> myVideo = CategoryManager.getInstance().categoryCache.getSecondaryItemsByType(1);
        Listener first = new Listener();
        Listener second = new Listener();
        try {
            CategoryManager.getInstance().refreshWithListener(first);
            assertTrue(LocalApi.until(() -> first.updated) && myVideo.containsKey("video_cats"));
        } finally {
            api();
        }
        // the next answer has general channels only
        CategoryManager.getInstance().refreshWithListener(second);
        assertTrue(LocalApi.until(() -> second.updated));
        assertTrue(myVideo.keySet().toString(), myVideo.containsKey("video_cats"));
    }

    /** The editor as MainPageFragment's channel button opens it (CategoryNavigator.openCategoryExpand). */
    private static Intent editorIntent(Map<String, CategoryItem> general) {
        return new Intent(RuntimeEnvironment.getApplication(), CategoryExpandActivity.class)
                .putExtra("bundle_tab_id", 0).putExtra("bundle_source", "news_sports")
                .putExtra("category_current_item", general.get("news_sports"));
    }

    private static RecyclerView.ViewHolder rowOf(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            TextView title = holder.itemView.findViewById(R.id.channel_tv);
            if (title != null && name.contentEquals(title.getText())) {
                return holder;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void editorAddsAndRemovesChannels() throws Exception {
        Map<String, CategoryItem> general = loadGeneral();
        ActivityController<CategoryExpandActivity> controller =
                Robolectric.buildActivity(CategoryExpandActivity.class, editorIntent(general)).setup();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        RecyclerView list = controller.get().findViewById(R.id.recycler_view_expand_category);
        // a channel of the server's list not yet added is offered below "More channels"; a tap adds it
        RecyclerView.ViewHolder food = rowOf(list, "Food");
        assertTrue(food instanceof ChannelRecyclerAdapter.MoreChannelViewHolder);
        food.itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(rowOf(list, "Food") instanceof ChannelRecyclerAdapter.MyChannelViewHolder);
        // in edit mode a channel of mine is removed to the more channels
        controller.get().findViewById(R.id.rl_right).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View remove = rowOf(list, "Tech").itemView.findViewById(R.id.channel_remove_bt);
        assertTrue(remove.isShown() && remove.getWidth() > 0 && remove.getHeight() > 0);
        remove.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(rowOf(list, "Tech") instanceof ChannelRecyclerAdapter.MoreChannelViewHolder);
        // leaving the editor saves the channels and sends them to the server
        int before = LocalApi.server().received(PATH).size();
        controller.pause();
        JSONArray sent = new JSONObject(LocalApi.await(PATH, before + 1).get(before).body).getJSONArray("general");
        List<String> added = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            if (sent.getJSONObject(i).getBoolean("default_add")) {
                added.add(sent.getJSONObject(i).getString("category"));
            }
        }
        assertTrue(added.toString(), added.contains("news_sports") && added.contains("news_food") && !added.contains("news_tech"));
    }

    @Test
    public void editorTapPicksTheChannelAndCloses() throws Exception {
        Map<String, CategoryItem> general = loadGeneral();
        CategoryExpandActivity editor = Robolectric.buildActivity(CategoryExpandActivity.class, editorIntent(general)).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        RecyclerView list = editor.findViewById(R.id.recycler_view_expand_category);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // the first of my channels (the selected one) is picked by its name, the others by their row
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof ChannelRecyclerAdapter.SelectedChannelViewHolder) {
                row = holder.itemView.findViewById(R.id.channel_tv);
            } else if (holder instanceof ChannelRecyclerAdapter.MyChannelViewHolder) {
                row = holder.itemView;
            }
        }
        assertNotNull("a row of my channels", row);
        Listener listener = new Listener();
        CategoryManager.getInstance().addListener(listener);
        row.performClick();
        assertEquals(1, listener.changed.size());
        assertTrue(general.containsKey(listener.changed.get(0).category));
        assertTrue(editor.isFinishing());
    }

}
