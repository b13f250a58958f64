package com.ss.android.application.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.BatchActionService;
import com.ss.android.application.article.feed.FeedListCallback;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;

import com.ss.android.application.article.category.CategoryManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStandIn;

/** The main page the launcher opens: its bottom tabs (the start's defaults: video, stories, me) and its exit. */
@RunWith(RobolectricTestRunner.class)
public class BottomTabMainActivityTest {

    @org.junit.BeforeClass
    public static void api() throws Exception {
        // before the application, which loads the search hot words as it starts
        ApiStandIn.get().serve("/api/830/search/hot_words", "{\"message\":\"success\",\"data\":{\"lines\":1,\"hot_words\":["
                + "{\"query\":\"football\",\"type\":1},{\"query\":\"weather\",\"type\":1}]}}");
    }

    private BottomTabMainActivity open() {
        // As the main page's own relaunch (in a reset task) starts it; a first launch relaunches itself so.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        BottomTabMainActivity activity = Robolectric.buildActivity(BottomTabMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment clickTab(BottomTabMainActivity activity, int category) {
        FeedTabLayout tabs = activity.findViewById(R.id.bottom_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            FeedTabItemHolder holder = tabs.getTab(i);
            if (holder.getCellState().itemType == category) {
                holder.getItemView().performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return activity.getSupportFragmentManager().findFragmentByTag(holder.getCellState().label);
            }
        }
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            seen.append(' ').append(tabs.getTab(i) == null ? "null" : tabs.getTab(i).getCellState() == null ? "no state" : String.valueOf(tabs.getTab(i).getCellState().itemType));
        }
        throw new AssertionError("no tab of category " + category + " among" + seen);
    }

    @Test
    public void tappingATabShowsItsPage() {
        BottomTabMainActivity activity = open();
        Fragment stories = clickTab(activity, 7);
        assertTrue(stories instanceof StoriesTabCategories);
        assertTrue(stories.isVisible());

        Fragment me = clickTab(activity, 3);
        assertTrue(me instanceof BottomTabMeFragment);
        assertTrue(me.isVisible());
        assertFalse(stories.isVisible());
    }

    @Test
    public void theTabsTheServerConfiguresEachShowTheirPage() {
        ArrayList<String> startTabs = CategoryManager.getInstance().tabs;
        CategoryManager.getInstance().tabs = new ArrayList<>(Arrays.asList(
                "general", "subscribe", "gif", "local", "funny", "discovery", "photo", "coupon"));
        try {
            BottomTabMainActivity activity = open();
            Class<?>[] pages = {SubscribeTabFragment.class, GifTabFragment.class, LocalTabFragment.class,
                    FunnyTabFragment.class, DiscoveryFragment.class, PhotoTabCategories.class, CouponTabFragment.class,
                    BottomTabMeFragment.class, MainPageFragment.class};
            int[] categories = {2, 4, 5, 6, 10, 11, 12, 3, 0};
            for (int i = 0; i < categories.length; i++) {
                Fragment page = clickTab(activity, categories[i]);
                assertTrue(categories[i] + ": " + page, pages[i].isInstance(page) && page.isVisible());
            }
        } finally {
            // the manager is one per process: the other tests see the start's tabs
            CategoryManager.getInstance().tabs = startTabs;
        }
    }

    @Test
    public void theMainPageStartsTheOfflineActionServiceWhenCreated() {
        BottomTabMainActivity activity = open();
        Intent service = shadowOf(activity).getNextStartedService();
        assertNotNull(service);
        assertEquals(BatchActionService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void backOnTheMeTabGoesToTheHomeTab() {
        BottomTabMainActivity activity = open();
        clickTab(activity, 3);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        Fragment video = activity.getSupportFragmentManager().findFragmentByTag(tabOf(activity, 1).getCellState().label);
        assertTrue(video instanceof VideoFragment);
        assertTrue(video.isVisible());
    }

    @Test
    public void theVideoTabsSearchEntryOpensSearch() throws Exception {
        BottomTabMainActivity activity = open();
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag(tabOf(activity, 1).getCellState().label);
        android.view.View bar = video.getView().findViewById(R.id.searchbar_container);
        (bar != null ? bar : video.getView().findViewById(R.id.icon_search_enter)).performClick();
        Intent search = null;
        long end = System.currentTimeMillis() + 30000;
        while (search == null && System.currentTimeMillis() < end) { // the click's stat params are built off the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            search = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(search);
        assertEquals(com.ss.android.application.app.search.SearchActivityHolder.activityClass.getName(),
                search.getComponent().getClassName());
        assertEquals("Video", search.getStringExtra("search_tab_source"));
    }

    @Test
    public void backOnceTellsToPressAgainAndTwiceExits() throws Exception {
        ApiStandIn.get().serve("/api/830/stream", new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        BottomTabMainActivity activity = open();
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag(tabOf(activity, 1).getCellState().label);
        long end = System.currentTimeMillis() + 30000;
        // back is swallowed while the shown feed page is empty
        while (System.currentTimeMillis() < end && video.getCurrentFragment() instanceof FeedListCallback
                && ((FeedListCallback) video.getCurrentFragment()).isEmpty2()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.shownToastCount() > 0);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheShownTabAgainRefreshesItsChannel() throws Exception {
        ApiStandIn.get().serve("/api/830/stream", new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        BottomTabMainActivity activity = open();
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag(tabOf(activity, 1).getCellState().label);
        assertTrue(com.ss.android.application.LocalApi.until(() -> video.getCurrentFragment() instanceof FeedListCallback
                && !((FeedListCallback) video.getCurrentFragment()).isEmpty2()));
        stubserver.ApiStubServer api = ApiStandIn.get();
        int asked = api.received("/api/830/stream").size();
        tabOf(activity, 1).getItemView().performClick();
        assertTrue(com.ss.android.application.LocalApi.until(() -> api.received("/api/830/stream").size() > asked));
    }

    private static FeedTabItemHolder tabOf(BottomTabMainActivity activity, int category) {
        FeedTabLayout tabs = activity.findViewById(R.id.bottom_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTab(i).getCellState().itemType == category) {
                return tabs.getTab(i);
            }
        }
        throw new AssertionError("no tab of category " + category);
    }

    @Test
    public void theMainPageAsksTheServerForAnUpdateAndOffersIt() throws Exception {
        ApiStandIn.get().serve("/api/830/service/app_update", "{\"message\":\"success\",\"data\":{\"update\":{\"id\":\"900\","
                + "\"title\":\"New version\",\"message\":\"Get it\",\"confirm_title\":\"Update\",\"cancel_title\":\"Later\"}}}");
        BottomTabMainActivity activity = open();
        // the deferred start work runs 5 s after the first resume
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        long end = System.currentTimeMillis() + 30000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ApiStandIn.get().received("/api/830/service/app_update").size());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Get it", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The server's channels: two of the video tab, three of the stories tab (one not added by default). */
    private static void loadCategories() throws Exception {
        ApiStandIn.get().serve("/api/830/service/article_category", "{\"message\":\"success\",\"data\":{"
                + "\"video\":{\"bar_style\":1,\"category_list\":[{\"category\":\"13\",\"name\":\"Videos\",\"default_add\":true},"
                + "{\"category\":\"video_funny\",\"name\":\"Funny\",\"default_add\":true}]},"
                + "\"stories\":{\"bar_style\":0,\"category_list\":[{\"category\":\"350\",\"name\":\"All stories\",\"default_add\":true},"
                + "{\"category\":\"stories_love\",\"name\":\"Love\",\"default_add\":true},"
                + "{\"category\":\"stories_horror\",\"name\":\"Horror\",\"default_add\":false}]}}}");
        CategoryManager.CategoryListener listener = new CategoryManager.CategoryListener() {
            @Override
            public void onItemChanged(com.ss.android.application.article.category.CategoryItem item) {
            }

            @Override
            public void onRefreshStart() {
            }

            @Override
            public void onCategoriesUpdated() {
            }
        };
        CategoryManager.getInstance().refreshWithListener(listener);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (CategoryManager.getInstance().categoryCache.getItemsByType(7) == null
                || !CategoryManager.getInstance().categoryCache.getItemsByType(7).containsKey("stories_love"))) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theStoriesTabShowsTheCategoriesTheServerAddsByDefault() throws Exception {
        loadCategories();
        Fragment stories = clickTab(open(), 7);
        com.ss.android.application.article.category.CategoryTabStrip strip = stories.getView().findViewById(R.id.category_strip);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; strip.getTabView(i) != null; i++) {
            shown.append(((com.ss.android.application.article.category.CategoryTabStrip.TabHolder) strip.getTabView(i).getTag()).textView.getText()).append(';');
        }
        assertEquals("All stories;Love;", shown.toString());
    }

    @Test
    public void theVideoTabsSearchHintTurnsThroughTheHotWordsEveryFourSeconds() throws Exception {
        BottomTabMainActivity activity = open();
        long end = System.currentTimeMillis() + 30000;
        while (com.ss.android.application.app.search.SearchTrendWordManager.INSTANCE.getCurrentHotWord() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag(tabOf(activity, 1).getCellState().label);
        android.widget.TextSwitcher hint = video.getView().findViewById(R.id.search_tip_switcher);
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            // the words the switcher's two text views hold (Robolectric's switcher keeps no shown index of its own)
            for (int c = 0; c < hint.getChildCount(); c++) {
                shown.add(((android.widget.TextView) hint.getChildAt(c)).getText().toString());
            }
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("football", "weather")));
    }

    @Test
    public void aClosedMainPageNoLongerFollowsChannelChanges() throws Exception {
        loadCategories();
        org.robolectric.android.controller.ActivityController<BottomTabMainActivity> page = Robolectric.buildActivity(BottomTabMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment video = page.get().getSupportFragmentManager().findFragmentByTag(tabOf(page.get(), 1).getCellState().label);
        com.ss.android.application.article.category.CategoryTabStrip strip = video.getView().findViewById(R.id.category_strip);
        page.pause().stop().destroy();
        // a channel comes in and the manager tells its listeners, as the channel editor does on leaving
        java.util.Map<String, com.ss.android.application.article.category.CategoryItem> channels =
                CategoryManager.getInstance().categoryCache.getItemsByType(1);
        channels.put("video_news", new com.ss.android.application.article.category.CategoryItem("video_news", "News"));
        CategoryManager.getInstance().notifyCategoriesUpdated();
        channels.remove("video_news");
        assertTrue(strip.getTabView(1) != null && strip.getTabView(2) == null);
    }

    @Test
    public void aMainLinkOpensTheNamedChannelOnTheOpenMainPage() throws Exception {
        loadCategories();
        org.robolectric.android.controller.ActivityController<BottomTabMainActivity> page = Robolectric.buildActivity(BottomTabMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BottomTabMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BottomTabMainActivity activity = page.get();
        com.ss.android.application.app.schema.UrlRouter.getInstance().openUrl(activity, "sslocal://main?channel_id=video_funny&tab=video",
                new com.ss.android.framework.statistic.context.EventParams(BottomTabMainActivityTest.class));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(BottomTabMainActivity.class.getName(), link.getComponent().getClassName());
        page.newIntent(link);
        shadowOf(Looper.getMainLooper()).idle();
        VideoFragment video = (VideoFragment) activity.getSupportFragmentManager().findFragmentByTag(tabOf(activity, 1).getCellState().label);
        assertEquals("video_funny", video.getCategoryName());
    }
}
