package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.NewVideoDetailActivity;
import com.ss.android.application.article.feed.view.FeedInfoLayoutViewVenus;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.ApiStubServer;

/** Rows of a feed (ArticleFeedFragment, as on the main page and a channel page): a tap opens the article's detail page. */
@RunWith(RobolectricTestRunner.class)
public class FeedRowsTest {
    static final String STREAM = "/api/830/stream";

    private final ApiStubServer server = new ApiStubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tapOnAFeedRowOpensItsArticle() throws Exception {
        server.serve(STREAM, ArticleQueryThreadTest.feedJson());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_local").putExtra("channel_name", "Local");
        Activity main = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        View row = awaitRow(main, "Rain expected across the region");

        row.performClick();
        Intent detail = awaitStarted(main);
        assertNotNull("no detail page started", detail);
        assertEquals(NewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("from_feed", false));
        // the detail page pages through the feed state the list left, from the tapped row
        FeedLoadState state = AppData.getInstance().getLocalFeedKey(detail.getIntExtra("list_type", -1), detail.getStringExtra("category"));
        assertEquals(7002L, state.articles.get(state.offset).article.mGroupId);
    }

    @Test
    public void followingASourceWhileTheFeedIsPausedKeepsTheFeed() throws Exception {
        server.serve(STREAM, ArticleQueryThreadTest.feedJson());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_local").putExtra("channel_name", "Local");
        ActivityController<CategoryActivity> page = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        awaitRow(page.get(), "Rain expected across the region");
        // another screen covers the feed, whose saved list has no tapped row; a source is followed there
        page.pause();
        SourceSubscription source = new SourceSubscription();
        source.setSourceId(9001L);
        SubscribeManager.getInstance().subscribe(source);
        SubscribeManager.getInstance().unsubscribe(9001L);
        page.resume();
        assertNotNull(awaitRow(page.get(), "Rain expected across the region"));
    }

    @Test
    public void rightImageRowShowsItsInfoBar() throws Exception {
        server.serve(STREAM, "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"cell_type\":0,\"group_id\":7101,"
                + "\"item_id\":7101,\"aggr_type\":1,\"behot_time\":1765500300,\"title\":\"Bridge reopens after repairs\","
                + "\"source\":\"City Desk\",\"list_style\":1,\"url\":\"https://example.org/news/7101\",\"log_pb\":\"{}\","
                + "\"middle_image\":{\"url\":\"https://example.org/7101.jpg\",\"width\":200,\"height\":150}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_right").putExtra("channel_name", "Right");
        Activity page = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        View row = awaitRow(page, "Bridge reopens after repairs");
        View info = row.findViewById(R.id.right_image_info_layout);
        assertTrue(info instanceof FeedInfoLayoutViewVenus);
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    /** The info bar has three slots; a fourth bottom info entry is left out and the row still shows. */
    @Test
    public void rightImageRowWithFourInfoEntriesShows() throws Exception {
        Activity page = channelWith("news_right4", "{\"cell_type\":0,\"group_id\":7102,\"item_id\":7102,\"aggr_type\":1,"
                + "\"behot_time\":1765500300,\"title\":\"Ferry timetable changes\",\"source\":\"City Desk\",\"list_style\":1,"
                + "\"bottom_left_buttons\":[\"source\",\"publish-time\",\"comment\",\"source\"],\"log_pb\":\"{}\","
                + "\"middle_image\":{\"url\":\"https://example.org/7102.jpg\",\"width\":200,\"height\":150}}");
        View row = awaitRow(page, "Ferry timetable changes");
        // a row whose bind throws is collapsed to 1 px
        assertTrue("row height " + row.getHeight(), row.getHeight() > 1);
    }

    /** Opens a channel page whose stream is the one cell. */
    private Activity channelWith(String category, String cell) {
        server.serve(STREAM, "{\"message\":\"success\",\"has_more\":false,\"data\":[" + cell + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", category).putExtra("channel_name", category);
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    @Test
    public void thumbnailRowTapOpensItsArticle() throws Exception {
        Activity page = channelWith("news_thumb", "{\"cell_type\":0,\"group_id\":7301,\"item_id\":7301,\"aggr_type\":1,"
                + "\"behot_time\":1765500300,\"title\":\"Harbour at dawn\",\"source\":\"Photo\",\"list_style\":24,"
                + "\"log_pb\":\"{}\",\"large_image\":{\"url\":\"https://example.org/7301.jpg\",\"width\":300,\"height\":200}}");
        View row = awaitRow(page, "Harbour at dawn");
        assertEquals(View.VISIBLE, row.findViewById(R.id.large_thumbnail_layout).getVisibility());

        row.performClick();
        Intent next = awaitStarted(page);
        assertNotNull("no page opened on a tap on the row", next);
        assertEquals(NewDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gifRowShowsItsImageAndTapOpensItsArticle() throws Exception {
        Activity page = channelWith("news_gif", "{\"cell_type\":0,\"group_id\":7401,\"item_id\":7401,\"aggr_type\":1,"
                + "\"behot_time\":1765500300,\"title\":\"Cat meets cucumber\",\"source\":\"Fun\",\"list_style\":11,"
                + "\"log_pb\":\"{}\",\"large_image\":{\"url\":\"https://example.org/7401.gif\",\"width\":300,\"height\":200}}");
        View row = awaitRow(page, "Cat meets cucumber");
        assertTrue(((RecyclerView) row.getParent()).getChildViewHolder(row).getItemViewType() == ArticleListAdapter.VIEW_TYPE_15);
        assertEquals(View.VISIBLE, row.findViewById(R.id.large_image_layout_stub).getVisibility());

        row.performClick();
        Intent next = awaitStarted(page);
        assertNotNull("no page opened on a tap on the GIF row", next);
        assertEquals(NewDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A GIF that is a video (detail_type 5) opens the video page; its row's close on detach (the list redraws) leaves the list alone. */
    @Test
    public void gifVideoRowTapOpensTheVideoPage() throws Exception {
        Activity page = channelWith("news_gifv", "{\"cell_type\":0,\"group_id\":7402,\"item_id\":7402,\"aggr_type\":1,"
                + "\"behot_time\":1765500300,\"title\":\"Dog on a skateboard\",\"source\":\"Fun\",\"list_style\":11,"
                + "\"detail_type\":5,\"log_pb\":\"{}\",\"large_image\":{\"url\":\"https://example.org/7402.gif\",\"width\":300,\"height\":200}}");
        View row = awaitRow(page, "Dog on a skateboard");
        row.performClick();
        Intent next = awaitStarted(page);
        assertNotNull("no page opened on a tap on the GIF video row", next);
        assertEquals(NewVideoDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The digg button of a row's action bar counts the user's digg, and the list draws the row again. */
    @Test
    public void diggOnAGifRowCountsIt() throws Exception {
        Activity page = channelWith("news_gifd", "{\"cell_type\":0,\"group_id\":7403,\"item_id\":7403,\"aggr_type\":1,"
                + "\"behot_time\":1765500300,\"title\":\"Parrot sings\",\"source\":\"Fun\",\"list_style\":11,\"digg_count\":12,"
                + "\"log_pb\":\"{}\",\"large_image\":{\"url\":\"https://example.org/7403.gif\",\"width\":300,\"height\":200}}");
        View digg = awaitRow(page, "Parrot sings").findViewById(R.id.cell_info_dig_item_opt);
        assertTrue(shows(digg, "12"));

        digg.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        digg = awaitRow(page, "Parrot sings").findViewById(R.id.cell_info_dig_item_opt);
        assertTrue(digg.isSelected());
        assertTrue(shows(digg, "13"));
    }

    @Test
    public void adCardShowsTheAdsTitle() throws Exception {
        Activity page = channelWith("news_ad", "{\"cell_type\":5,\"ad_id\":81,\"placement_id\":\"feed\",\"behot_time\":1765500300,"
                + "\"ad_data\":{\"id\":81,\"type\":\"web\",\"ad_substyle\":1,\"title\":\"Running shoes\","
                + "\"source\":\"Shoe Shop\",\"web_url\":\"http://shop.example/landing\"}}");
        View card = awaitRow(page, "Running shoes");
        assertEquals(ArticleListAdapter.VIEW_TYPE_4, ((RecyclerView) card.getParent()).getChildViewHolder(card).getItemViewType());
        assertEquals("Running shoes", ((TextView) card.findViewById(R.id.ad_title)).getText().toString());
    }

    @Test
    public void hideOnAVideoAdsMenuHidesTheAd() throws Exception {
        Activity page = channelWith("news_vad", "{\"cell_type\":5,\"ad_id\":82,\"placement_id\":\"feed\",\"behot_time\":1765500300,"
                + "\"ad_data\":{\"id\":82,\"type\":\"web\",\"is_dsp\":true,\"ad_style\":2,\"ad_substyle\":1,"
                + "\"title\":\"Trailer\",\"source\":\"Cinema\",\"web_url\":\"http://cinema.example/landing\"}}");
        View card = awaitRow(page, "Trailer");
        card.findViewById(R.id.ad_media_container).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(View.GONE, card.findViewById(R.id.contents_wrapper).getVisibility());
    }

    /** The screen the page starts next, once the click's detail source is ready (null if none within 10 s). */
    static Intent awaitStarted(Activity page) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Intent next = shadowOf(page).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(page).getNextStartedActivity();
        }
        return next;
    }

    /** The feed list's row that shows the text, once the stream has loaded. */
    static View awaitRow(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View row = findRow(activity.getWindow().getDecorView(), text);
            if (row != null) {
                return row;
            }
        }
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        throw new AssertionError("no feed row shows " + text + "; the page shows: " + shown);
    }

    private static View findRow(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = findRow(((ViewGroup) view).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                out.append("[list of ").append(list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()).append("] ");
                for (int i = 0; i < list.getChildCount(); i++) {
                    RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                    out.append("{").append(h instanceof FeedItemViewBase.FeedItemViewHolder
                            ? ((FeedItemViewBase.FeedItemViewHolder) h).getOwner().getClass().getSimpleName() : h.getClass().getSimpleName())
                            .append(" type=").append(h.getItemViewType())
                            .append(" h=").append(list.getChildAt(i).getHeight()).append("} ");
                }
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
