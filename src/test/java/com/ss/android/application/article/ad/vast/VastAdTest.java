package com.ss.android.application.article.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.CellRef;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** VAST video ads in the feed: the wrapper's ad tag is fetched, the inline ad fills the item, and its tracking URLs reach the server. */
@RunWith(RobolectricTestRunner.class)
public class VastAdTest {
    /**
     * Each class runs its own stub server. All ad and tracking URLs point at its base.
     */
    static final ApiStubServer server = new ApiStubServer();
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 30 seconds without running the main looper.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * A wrapper whose ad tag points at tagPath on the stub server. It carries its own impression
     * and an error URL that keeps the [ERRORCODE] macro.
     */
    static String wrapper(String tagPath) {
        return "<VAST version=\"3.0\"><Ad id=\"w1\"><Wrapper><AdSystem>net</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + base + tagPath + "]]></VASTAdTagURI>"
                + "<Impression><![CDATA[" + base + "/t/wrapper-imp]]></Impression>"
                + "<Error><![CDATA[" + base + "/t/err?code=[ERRORCODE]]]></Error></Wrapper></Ad></VAST>";
    }

    /**
     * An inline ad lasting 00:00:15 with impression, first-quartile and click trackers. mediaFiles
     * is inserted as it is; an empty string leaves no playable file.
     */
    static String inline(String mediaFiles) {
        return "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>net</AdSystem><AdTitle>Shoe Shop</AdTitle>"
                + "<Description>Buy now</Description><Impression><![CDATA[" + base + "/t/imp]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:15</Duration>"
                + "<TrackingEvents><Tracking event=\"firstQuartile\"><![CDATA[" + base + "/t/q1]]></Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[http://shop.example/landing]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + base + "/t/click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles>" + mediaFiles + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * Parsing the cell resolves the VAST, and the test expects a wrapper_count of 2 to allow the
     * wrapper plus the inline ad.
     */
    static AdItem feedAd(String vast) throws Exception {
        JSONObject vastInfo = new JSONObject().put("content", vast).put("wrapper_count", 2);
        JSONObject cell = new JSONObject().put("ad_id", 5001).put("placement_id", "feed")
                .put("ad_data", new JSONObject().put("id", 5001).put("vast_info", vastInfo));
        CellRef ref = new CellRef(5, "all", "all", 0L);
        // The wrapper's tag is already fetched when this returns.
        assertTrue(CellRef.parseByType(ref, cell));
        return ref.adData;
    }

    @Test
    public void wrappedVastAdFillsTheFeedItemAndSendsItsTracking() throws Exception {
        server.serve("/vast/inline", inline("<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + "<![CDATA[" + base + "/m/ad.mp4]]></MediaFile>"));
        AdItem ad = feedAd(wrapper("/vast/inline"));

        assertEquals(1, server.received("/vast/inline").size());
        // Wrapper and inline ad make two entries.
        assertEquals(2, ad.vastList.size());
        assertEquals(base + "/m/ad.mp4", ad.adData.mVideoInfo.localPath);
        assertEquals(640, ad.adData.mVideoInfo.mWidth);
        assertEquals(360, ad.adData.mVideoInfo.mHeight);
        // A duration of 00:00:15 becomes 15.
        assertEquals(15, ad.adData.mVideoInfo.mDuration);
        // The inline AdTitle lands in mSource and the Description in mTitle.
        assertEquals("Shoe Shop", ad.adData.mSource);
        assertEquals("Buy now", ad.adData.mTitle);
        assertEquals("http://shop.example/landing", ad.adData.mWebUrl);

        // create comes first; the two calls after it reach the same loader through of with the
        // same list.
        VastWrapperLoader.create(ad.vastList).load();
        VastWrapperLoader.of(ad.vastList).send();
        VastWrapperLoader.of(ad.vastList).onFirstQuartile();
        // Impressions from both wrapper and inline, plus click and quartile trackers, must each
        // arrive once.
        await(() -> server.received("/t/imp").size() == 1 && server.received("/t/wrapper-imp").size() == 1
                && server.received("/t/click").size() == 1 && server.received("/t/q1").size() == 1);
        assertEquals(1, server.received("/t/imp").size());
        assertEquals(1, server.received("/t/wrapper-imp").size());
        assertEquals(1, server.received("/t/click").size());
        assertEquals(1, server.received("/t/q1").size());
    }

    @Test
    public void vastWithoutAPlayableFileOrAnAdLeavesAnEmptyItem() throws Exception {
        server.serve("/vast/nomedia", inline(""));
        AdItem noMedia = feedAd(wrapper("/vast/nomedia"));
        assertNull(noMedia.adData.mVideoInfo);

        AdItem notXml = feedAd("no vast here");
        assertNull(notXml.vastList);
        assertNull(notXml.adData.mVideoInfo);

        // An inline ad with no media file parses to no chain.
        assertNull(VastParser.parseVastChain(inline(""), -1));
        assertEquals("3.0", VastParser.parseVast("<VAST version=\"3.0\"><Error>" + base + "/t/e</Error></VAST>").getName());
    }
}
