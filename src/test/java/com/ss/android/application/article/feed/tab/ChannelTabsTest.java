package com.ss.android.application.article.feed.tab;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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

/** The main page's channel tabs: one tab a channel of the server's list; a tap on one loads that channel's feed. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabsTest {
    static final String CATEGORIES = "/api/830/service/article_category";
    static final String STREAM = "/api/830/stream";

    private ArrayList<String> startTabs;

    /**
     * CategoryManager is a singleton, so the tabs swapped in below would outlive this test without
     * this.
     */
    @After
    public void giveBackTheStartsTabs() {
        // Null when the test failed before the swap, and then there is nothing to give back.
        if (startTabs != null) {
            CategoryManager.getInstance().tabs = startTabs;
        }
    }

    @Test
    public void tappingAChannelTabLoadsThatChannelsFeed() throws Exception {
        // Two channels in the general list, both default_add, so both should reach the channel
        // strip.
        LocalApi.server().serve(CATEGORIES, "{\"message\":\"success\",\"data\":{\"tabs\":[\"0\",\"3\"],\"default_tab\":\"0\","
                + "\"general\":{\"bar_style\":0,\"category_list\":["
                + "{\"category\":\"news_sports\",\"name\":\"Sports\",\"default_add\":true},"
                + "{\"category\":\"news_tech\",\"name\":\"Tech\",\"default_add\":true}]}}}");
        // An empty page answers every feed query, so the channels load without rows.
        LocalApi.server().serve(STREAM, "{\"message\":\"success\",\"has_more\":false,\"data\":[]}");
        // The callbacks are unused; the refresh is observed by polling the cache below.
        CategoryManager.CategoryListener listener = new CategoryManager.CategoryListener() {
            @Override
            public void onItemChanged(CategoryItem item) {
            }

            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onCategoriesUpdated() {
            }
        };
        CategoryManager.getInstance().refreshWithListener(listener);
        // The refresh is asynchronous; item type 0 is the general list served above.
        assertTrue("the channel list never loaded", LocalApi.until(() -> {
            Map<String, CategoryItem> general = CategoryManager.getInstance().categoryCache.getItemsByType(0);
            return general != null && general.containsKey("news_tech");
        }));
        // Kept for the teardown before the tabs are narrowed to the general list alone.
        startTabs = CategoryManager.getInstance().tabs;
        CategoryManager.getInstance().tabs = new ArrayList<>(Arrays.asList("general"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        BottomTabMainActivity activity = Robolectric.buildActivity(BottomTabMainActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, so the bottom tabs exist.
        shadowOf(Looper.getMainLooper()).idle();
        FeedTabLayout bottom = activity.findViewById(R.id.bottom_tab);
        for (int i = 0; i < bottom.getTabCount(); i++) {
            FeedTabItemHolder holder = bottom.getTab(i);
            // Each tab of item type 0 is clicked, with an idle after each so its fragment is shown
            // before the search.
            if (holder.getCellState().itemType == 0) {
                holder.getItemView().performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        MainPageFragment main = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only the visible main page counts, since more than one may be attached.
            if (f instanceof MainPageFragment && f.isVisible()) {
                main = (MainPageFragment) f;
            }
        }
        assertNotNull("no main page", main);
        CategoryTabStrip strip = main.getView().findViewById(R.id.category_strip);
        View tech = null;
        // Collects every label so a missing Tech tab reports what was shown instead.
        StringBuilder shown = new StringBuilder();
        // getTabView gives null past the last tab, which ends the loop.
        for (int i = 0; strip.getTabView(i) != null; i++) {
            CategoryTabStrip.TabHolder holder = (CategoryTabStrip.TabHolder) strip.getTabView(i).getTag();
            shown.append(holder.textView.getText()).append(' ');
            if ("Tech".contentEquals(holder.textView.getText())) {
                tech = strip.getTabView(i);
            }
        }
        assertNotNull("no Tech tab among: " + shown, tech);

        tech.performClick();
        // The click's feed query is asynchronous; any request naming news_tech passes.
        assertTrue("no feed request for the Tech channel", LocalApi.until(() -> {
            for (ApiStubServer.Received r : LocalApi.server().received(STREAM)) {
                if ("news_tech".equals(Uri.parse(r.pathAndQuery).getQueryParameter("category"))) {
                    return true;
                }
            }
            return false;
        }));
    }
}
