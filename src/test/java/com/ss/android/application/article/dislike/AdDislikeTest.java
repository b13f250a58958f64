package com.ss.android.application.article.dislike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.dislike.ui.AdDislikeDialog;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** An ad slot's dislike button: the ad's own reasons are listed, a pick is posted to the ad dislike path and the ad leaves its slot. */
@RunWith(RobolectricTestRunner.class)
public class AdDislikeTest {
    static final String AD_DISLIKE = "/api/830/ad/dislike";
    private final ApiStubServer server = new ApiStubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.serve(AD_DISLIKE, "{\"message\":\"success\"}");
        // Clearing the AdManager singleton makes this test build a fresh one instead of reusing an
        // instance left by an earlier test.
        Field instance = AdManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Drops every event; binding only needs the event parameter helper it returns.
     */
    static final EventReporter reporter = new EventReporter() {
        @Override
        public void reportEvent(AbstractEvent event, Article article, Map<String, Object> extra) {
        }

        @Override
        public EventParams getEventParamHelper() {
            return new EventParams(AdDislikeTest.class);
        }
    };

    @Test
    public void pickedReasonIsPostedAndTheAdLeavesItsSlot() throws Exception {
        // Two reasons with ids 11 and 12; log_extra is a JSON string whose rit, 5, must come back
        // in the posted body.
        JSONObject data = new JSONObject().put("id", 71).put("type", "web").put("ad_substyle", 1)
                .put("title", "Garden tools").put("source", "Tool Shop").put("web_url", "http://shop.example/tools")
                .put("log_extra", "{\"rit\":5}")
                .put("dislike_reasons", new JSONArray()
                        .put(new JSONObject().put("id", 11).put("text", "Seen it too often"))
                        .put(new JSONObject().put("id", 12).put("text", "Not relevant")));
        CellRef ref = new CellRef(5, "all", "all", 0L);
        // The parsed ad_data becomes ref.adData, the item the slot binds.
        CellRef.parseByType(ref, new JSONObject().put("ad_id", 71).put("placement_id", "detail").put("ad_data", data));
        AdItem ad = ref.adData;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        CommonAdView slot = new CommonAdView(activity);
        page.addView(slot);
        activity.setContentView(page);
        assertTrue(slot.bindAd(ad, reporter));

        slot.findViewById(R.id.ad_dislike).performClick();
        ArticleDislikeTest.await(() -> ShadowDialog.getLatestDialog() instanceof AdDislikeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        RecyclerView reasons = window.findViewById(R.id.recycler_list);
        // The dialog lists exactly the ad's own two reasons.
        assertEquals(2, reasons.getAdapter().getItemCount());
        ArticleDislikeTest.await(() -> ArticleDislikeTest.row(window, "Not relevant") != null);
        View notRelevant = ArticleDislikeTest.row(window, "Not relevant");

        notRelevant.performClick();

        ArticleDislikeTest.await(() -> !server.received(AD_DISLIKE).isEmpty());
        JSONObject sent = new JSONObject(server.received(AD_DISLIKE).get(0).body);
        // creative_id comes from the ad's id 71 and dislike_reason is the picked reason's id 12,
        // not its list position.
        assertEquals(71L, sent.getLong("creative_id"));
        assertEquals(12, sent.getInt("dislike_reason"));
        assertEquals(5, sent.getInt("rit"));
        // Wait both for the dialog to close and for the slot to be detached from its page.
        ArticleDislikeTest.await(() -> !dialog.isShowing() && slot.getParent() == null);
        assertEquals(0, page.getChildCount());
    }
}
