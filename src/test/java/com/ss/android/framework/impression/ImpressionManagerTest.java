package com.ss.android.framework.impression;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.LocalApi;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.CombinedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import rx.Observable;

/**
 * A feed row shown for 1.5 s (the feed's recorder, resumed and paused as the list shows and hides the row) becomes one
 * group_impression event when the log SDK asks the app for its impressions (AppLogDelegate -> AppData).
 */
@RunWith(RobolectricTestRunner.class)
public class ImpressionManagerTest {

    @Test
    public void aRowShownAndHiddenIsReportedWithItsStayTime() throws Exception {
        LocalApi.startInitDone();
        Application app = RuntimeEnvironment.getApplication();
        ImpressionTracker recorder = ImpressionManager.getInstance().getRecorder(app, 1, "feed", new EventParams(getClass()));
        ImpressionHolder row = new ImpressionHolder();
        CombinedEvent rowParams = new CombinedEvent();
        rowParams.combineJsonObject(new JSONObject().put("Group ID", "77"));
        row.setData(1, "g-77", "77", "", null, 0, null, 0, rowParams, "feed_2");

        recorder.resumeImpression(row);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        recorder.pauseImpression(row);

        CompletableFuture<Object> asked = CompletableFuture.supplyAsync(
                () -> AppData.getInstance().loadEventsObservable(System.currentTimeMillis()).toBlocking().first());
        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                if (item.msg.startsWith("group_impression")) {
                    events.add(item.msg);
                }
            }
        }
        asked.get(30, TimeUnit.SECONDS);
        assertEquals(events.toString(), 1, events.size());
        JSONObject params = new JSONObject(events.get(0).substring(events.get(0).indexOf('{')));
        assertEquals(1500L, params.getLong("duration"));
        assertEquals("77", params.getString("group_id"));
    }

    @Test
    public void aGroupRowPausedTwiceIsReportedWithItsStayTimeOnce() throws Exception {
        LocalApi.startInitDone();
        Application app = RuntimeEnvironment.getApplication();
        ImpressionTracker recorder = ImpressionManager.getInstance().getRecorder(app, 1, "feed", new EventParams(getClass()));
        ImpressionHolder.ImpressionData item = new ImpressionHolder.ImpressionData();
        item.type = 1;
        item.key = "1_g-78";
        item.itemId = "78";
        item.statistic = new CombinedEvent();
        item.statistic.combineJsonObject(new JSONObject().put("Group ID", "78"));
        List<ImpressionHolder.ImpressionData> items = new ArrayList<>();
        items.add(item);
        ImpressionHolder row = new ImpressionHolder();
        row.setGroupData(1, "g-78", "78", null, items);

        recorder.resumeImpression(row);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        recorder.pauseImpression(row); // the list hides the row
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        recorder.pauseImpression(row); // the page is destroyed

        CompletableFuture<Object> asked = CompletableFuture.supplyAsync(
                () -> AppData.getInstance().loadEventsObservable(System.currentTimeMillis()).toBlocking().first());
        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem logItem : ShadowLog.getLogsForTag("AppLog")) {
                if (logItem.msg.startsWith("group_impression")) {
                    events.add(logItem.msg);
                }
            }
        }
        asked.get(30, TimeUnit.SECONDS);
        assertEquals(events.toString(), 1, events.size());
        assertEquals(1500L, new JSONObject(events.get(0).substring(events.get(0).indexOf('{'))).getLong("duration"));
    }

    @Test
    public void aRowWithFailingParamsDoesNotStopLaterRows() throws Exception {
        LocalApi.startInitDone();
        ImpressionRecorder recorder = (ImpressionRecorder) ImpressionManager.getInstance().getRecorder(
                RuntimeEnvironment.getApplication(), 1, "video", new EventParams(getClass()));
        ImpressionHolder broken = new ImpressionHolder();
        broken.setData(1, "g-79", "79", "", null, 0, null, 0, new CombinedEvent() {
            @Override
            public Observable<JSONObject> getObservable() {
                return Observable.error(new IllegalStateException("no params"));
            }
        }, "feed_1");
        ImpressionHolder row = new ImpressionHolder();
        CombinedEvent rowParams = new CombinedEvent();
        rowParams.combineJsonObject(new JSONObject().put("Group ID", "80"));
        row.setData(1, "g-80", "80", "", null, 0, null, 0, rowParams, "feed_2");

        recorder.resumeImpression(broken);
        recorder.pauseImpression(broken);
        recorder.resumeImpression(row);
        recorder.pauseImpression(row);

        JSONArray recorded = recorder.collectImpressions(false);
        for (long end = System.currentTimeMillis() + 10000; recorded.length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            recorded = recorder.collectImpressions(false);
        }
        assertEquals(recorded.toString(), 1, recorded.length());
        assertEquals("80", recorded.getJSONObject(0).getString("Group ID"));
    }
}
