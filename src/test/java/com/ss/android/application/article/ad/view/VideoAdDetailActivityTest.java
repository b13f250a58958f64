package com.ss.android.application.article.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdSettings;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.tracking.AdIntentHelper;
import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video ad's landing screen: the feed hands it the ad through the intent; without one it closes at once. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdDetailActivityTest {

    /**
     * Setup runs create, start and resume. An intent without a stored ad must leave the activity
     * finishing by then.
     */
    @Test
    public void withoutAnAdTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAdDetailActivity.class);
        VideoAdDetailActivity activity = Robolectric.buildActivity(VideoAdDetailActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoAdFromTheFeedShowsItsLandingPage() throws Exception {
        JSONObject cell = new JSONObject().put("ad_id", 71).put("placement_id", "feed").put("ad_data", new JSONObject()
                .put("id", 71).put("type", "web").put("is_dsp", true).put("ad_substyle", 1).put("title", "Trailer")
                .put("source", "Cinema").put("web_url", "https://cinema.example/landing"));
        // parseByType fills adData from the cell's ad_data object; the steps below read it from
        // ref.adData.
        CellRef ref = new CellRef(5, "all", "all", 0L);
        CellRef.parseByType(ref, cell);
        AdItem ad = ref.adData;
        // The rest of the test only means something if this item counts as a video ad, so that is
        // checked first.
        assertTrue(ad.isVideoAd());
        // as the feed's ad card fills the item when it binds the row, then hands it on (openVideoAdDetail)
        AdSettings.PreloadedAd loadParams = new AdSettings.PreloadedAd();
        ad.bindAdData(AdManager.getInstance().fetchAd(ad, loadParams), loadParams, "embeded_ad");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAdDetailActivity.class);
        AdIntentHelper.storeAdInIntent(RuntimeEnvironment.getApplication(), intent, ad);

        // After setup, the page must have kept the ad and started loading, so it is not finishing.
        VideoAdDetailActivity activity = Robolectric.buildActivity(VideoAdDetailActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        WebView page = activity.findViewById(R.id.web_view);
        // The web view loads the ad's web_url, and the title view shows the ad's source, not its
        // title.
        assertEquals("https://cinema.example/landing", shadowOf(page).getLastLoadedUrl());
        assertEquals("Cinema", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
