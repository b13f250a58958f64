package com.ss.android.application.article.local;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.mainpage.BottomTabMainActivity;
import com.ss.android.application.app.mainpage.MainPageFragment;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.category.CategoryTabStrip;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** A channel whose link is the city list (sslocal://location_list) shows the city picker in its tab; the picked city is saved with the channel list. */
@RunWith(RobolectricTestRunner.class)
public class CityTabTest {
    static final String CATEGORIES = "/api/830/service/article_category";
    static final String CITIES = "/api/830/service/location_list";

    private ArrayList<String> startTabs;

    @After
    public void giveBackTheStartsTabs() {
        if (startTabs != null) {
            CategoryManager.getInstance().tabs = startTabs;
        }
    }

    @Test
    public void theLocalTabPicksACityAndSavesItToTheChannelList() throws Exception {
        // The Local channel's web_url makes its tab the city picker; its category "71" is what the
        // saved list must keep.
        LocalApi.server().serve(CATEGORIES, "{\"message\":\"success\",\"data\":{\"tabs\":[\"0\",\"3\"],\"default_tab\":\"0\","
                + "\"general\":{\"bar_style\":0,\"category_list\":["
                + "{\"category\":\"news_sports\",\"name\":\"Sports\",\"default_add\":true},"
                + "{\"category\":\"71\",\"name\":\"Local\",\"web_url\":\"sslocal://location_list\",\"default_add\":true}]}}}");
        // Both cities share channel_id 71, the Local channel's category, so a pick changes only
        // category_parameter.
        LocalApi.server().serve(CITIES, "{\"message\":\"success\",\"data\":{\"city\":["
                + "{\"channel_id\":71,\"channel_name\":\"Austin\",\"channel_list_name\":\"Austin\",\"channel_parameter\":\"austin\"},"
                + "{\"channel_id\":71,\"channel_name\":\"Boston\",\"channel_list_name\":\"Boston\",\"channel_parameter\":\"boston\"}]}}");
        CategoryManager.getInstance().refreshWithListener(new CategoryManager.CategoryListener() {
            @Override
            public void onItemChanged(CategoryItem item) {
            }

            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onCategoriesUpdated() {
            }
        });
        // The refresh is asynchronous; polls until the general list (type 0) holds the Local
        // channel.
        assertTrue("the channel list never loaded", LocalApi.until(() -> {
            Map<String, CategoryItem> general = CategoryManager.getInstance().categoryCache.getItemsByType(0);
            return general != null && general.containsKey("71");
        }));
        // Kept for the teardown before the tabs are narrowed to the general list alone.
        startTabs = CategoryManager.getInstance().tabs;
        CategoryManager.getInstance().tabs = new ArrayList<>(Arrays.asList("general"));

        BottomTabMainActivity activity = Robolectric.buildActivity(BottomTabMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FeedTabLayout bottom = activity.findViewById(R.id.bottom_tab);
        // Each tab of item type 0 is clicked, with an idle after each, so the main page is shown
        // before the search.
        for (int i = 0; i < bottom.getTabCount(); i++) {
            FeedTabItemHolder holder = bottom.getTab(i);
            if (holder.getCellState().itemType == 0) {
                holder.getItemView().performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        MainPageFragment main = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPageFragment && f.isVisible()) {
                main = (MainPageFragment) f;
            }
        }
        assertNotNull("no main page", main);
        CategoryTabStrip strip = main.getView().findViewById(R.id.category_strip);
        View local = null;
        for (int i = 0; strip.getTabView(i) != null; i++) {
            if ("Local".contentEquals(((CategoryTabStrip.TabHolder) strip.getTabView(i).getTag()).textView.getText())) {
                local = strip.getTabView(i);
            }
        }
        assertNotNull("no Local tab", local);
        local.performClick();
        // Opening the Local tab has to ask for the city list.
        LocalApi.await(CITIES, 1);
        View decor = activity.getWindow().getDecorView();
        assertTrue("no city listed", LocalApi.until(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 1600);
            return CityPickTest.rowWithText(decor, "Boston") != null;
        }));
        // Counted before the click, so the request at index before is the one the pick caused.
        int before = LocalApi.server().received(CATEGORIES).size();
        CityPickTest.rowWithText(decor, "Boston").performClick();

        ApiStubServer.Received saved = LocalApi.await(CATEGORIES, before + 1).get(before);
        // The body doubles as the failure message; the fragment must match exactly, with its keys
        // in this order.
        assertTrue(saved.body, "POST".equals(saved.method)
                && saved.body.contains("{\"category\":\"71\",\"default_add\":true,\"category_parameter\":\"boston\"}"));
    }
}
