package com.ss.android.application.article.detail.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;
import stubserver.SharedApiServer;

/** The swipe-through video list a feed block of videos (cell type 11) opens, at the video tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class DoubleListVideoActivityTest {
    /**
     * A plain video row (cell_type 0) whose group and item ids both equal the given id, so each
     * video in a block is told apart by that one number.
     */
    private static String video(long id) {
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,"
                + "\"title\":\"Video " + id + "\",\"video\":{\"id\":\"v" + id + "\",\"type\":\"native\",\"duration\":3}}";
    }

    /** The feed's state and intent as ArticleFeedFragment.onItemClick leaves them for a tap on a block's second video. */
    private static Intent tapInBlock(String category, int index, String items) throws Exception {
        return tapInBlock(category, index, items, false);
    }

    /**
     * Stores a type 11 block holding the given items as the category's feed state under list type
     * 1, then builds the intent the feed sends; hasMore is the state flag the list reads to decide
     * whether more can be loaded.
     */
    private static Intent tapInBlock(String category, int index, String items, boolean hasMore) throws Exception {
        CellRef block = new CellRef(11, category, category, 1765500300L);
        // Parsing must succeed even for an empty items array, which the refusal test relies on.
        assertTrue(CellRef.parseByType(block, new JSONObject("{\"id\":5,\"title\":\"Videos\",\"loadmore_category\":\"more\","
                + "\"items\":[" + items + "]}")));
        List<CellRef> cells = new ArrayList<>();
        cells.add(block);
        FeedLoadState state = new FeedLoadState();
        state.articles = cells;
        state.offset = 0;
        state.hasMore = hasMore;
        AppData.getInstance().putFeedStateWithSuffix(state, 1, category, null);
        // The started class comes from ToolbarHelper.thirdClass; the first test checks that it is
        // DoubleListVideoActivity.
        return new Intent(RuntimeEnvironment.getApplication(), ToolbarHelper.thirdClass)
                .putExtra("double_list_from_feed", true).putExtra("double_list_from_feed_click_index", index)
                .putExtra("loadmore_category", block.loadMoreCategory).putExtra("list_type", 1).putExtra("category", category);
    }

    @Test
    public void blockTapOpensTheListAtTheTappedVideo() throws Exception {
        Intent intent = tapInBlock("block_feed", 1, video(9301) + "," + video(9302));
        assertEquals(DoubleListVideoActivity.class.getName(), intent.getComponent().getClassName());
        DoubleListVideoActivity activity = Robolectric.buildActivity(DoubleListVideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two videos give three adapter items, and position 1 is the tapped index passed in the
        // intent.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1, ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void nearTheEndTheListLoadsMoreOfTheBlocksCategory() throws Exception {
        ApiStubServer api = SharedApiServer.get();
        // This stub answers the load-more request, which is made for the block's category rather
        // than the feed's.
        api.serve("/api/830/stream", new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        DoubleListVideoActivity activity = Robolectric.buildActivity(DoubleListVideoActivity.class,
                tapInBlock("block_more", 1, video(9311) + "," + video(9312), true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Poll for up to 30 s: loading more finishes off the main thread, so the looper is idled
        // between short sleeps to deliver the result.
        long end = System.currentTimeMillis() + 30000;
        while (list.getAdapter().getItemCount() <= 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(list.getAdapter().getItemCount() > 3);
        boolean asked = false;
        // Any stream request with category "more", the block's loadmore_category, counts.
        for (ApiStubServer.Received r : api.received("/api/830/stream")) {
            asked |= "more".equals(Uri.parse(r.pathAndQuery).getQueryParameter("category"));
        }
        assertTrue(asked);
    }

    @Test
    public void emptyBlocksAndOtherListsAreRefused() throws Exception {
        // A block with no videos and a list type other than 1 both make the activity finish as
        // soon as it starts.
        Intent emptyBlock = tapInBlock("block_feed2", 0, "");
        assertTrue(Robolectric.buildActivity(DoubleListVideoActivity.class, emptyBlock).setup().get().isFinishing());
        Intent otherList = tapInBlock("block_feed3", 0, video(9303)).putExtra("list_type", 4);
        assertTrue(Robolectric.buildActivity(DoubleListVideoActivity.class, otherList).setup().get().isFinishing());
    }
}
