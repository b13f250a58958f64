/*
 * Collects impression data from per-page recorders and hands it to an ImpressionCallback for
 * upload or event reporting. A recorder is created on request, keyed by id and name, and only when
 * the callback reports that pair as trackable. Two paths drain the recorders. batchUpdateAsync
 * consumes all of them into pendingRecords on the main thread, then updates and reports them on an
 * io thread. A visibility change posts message 101, which after 25 seconds uploads a snapshot
 * without consuming it. The two paths share pendingRecords, lastFlushTime and flushScheduled.
 * setCallback must run before getRecorder or any collecting call, because callbackRef is
 * dereferenced directly.
 */
package com.ss.android.framework.impression;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventNames;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.hotfix.ConfigEntry;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/*
 * 曝光管理
 * 1. 收集各ImpressionRecorder的曝光数据, 并封装成JSONArray数据
 * 2. 封装属性和类型, 供模块上报.
 * 注: 在impression event中添加 Impr ID和Article Class
 */
public class ImpressionManager implements MessageHandler2.MessageCallback,
    ImpressionRecorder.OnVisibilityChangedListener {

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static ImpressionManager sInstance;

    // 下面的map中包含 [recorder_id]_[recorder_name]
    private HashMap<String, ImpressionRecorder> recorders = new HashMap<String, ImpressionRecorder>();
    /**
     * Weak reference, so every use checks get() for null and skips the callback once it has been
     * collected.
     */
    private WeakReference<ImpressionCallback> callbackRef;

    private NullListener nullRecorder;
    /**
     * A value of zero or less disables flushIfDue; the value also becomes the timestamp of flushed
     * and reported entries.
     */
    private AtomicLong stayTime = new AtomicLong();
    /**
     * Wall-clock millis of the last cache or flush, compared against the 25 second window.
     */
    private long lastFlushTime;
    /**
     * True from the first visibility change until the next cache or flush, so later changes do not
     * post another message.
     */
    private boolean flushScheduled = false;
    /**
     * Volatile because it is filled on the main thread and read and cleared by other callers.
     */
    private volatile List<ConfigEntry> pendingRecords;
    /**
     * Runs on the main looper and passes message 101 back to handleMessage.
     */
    private final Handler handler = new MessageHandler2(Looper.getMainLooper(),
        this);

    private ImpressionManager() {
    }

    public static synchronized ImpressionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImpressionManager();
        }
        return sInstance;
    }

    public void setCallback(ImpressionCallback callback) {
        callbackRef = new WeakReference<ImpressionCallback>(callback);
    }

    public void setStayTime(long stayTime) {
        this.stayTime.set(stayTime);
    }

    public long getStayTime() {
        return stayTime.get();
    }

    /**
     * Shared no-op tracker, so untrackable pages still get a non-null tracker; it is created
     * lazily without locking.
     */
    private ImpressionTracker getNullRecorder() {
        if (nullRecorder == null) {
            nullRecorder = new NullListener();
        }
        return nullRecorder;
    }

    /**
     * Returns null for an empty name; otherwise id 3 and name "feed" look up key "3_feed". params
     * are used only when the recorder is first created. An untrackable pair is not cached, so
     * isTrackable is asked again on every call.
     */
    public ImpressionTracker getRecorder(Context context, int recorder_id,
                                         String recorder_name,
                                         EventParams params) {
        if (StringUtils.isEmpty(recorder_name)) {
            return null;
        }
        if (recorders == null) {
            this.recorders = new HashMap<String, ImpressionRecorder>();
        }

        String recorder_key = recorder_id + "_" + recorder_name;
        ImpressionRecorder recorder = recorders.get(recorder_key);
        if (recorder == null) {
            ImpressionCallback callback = callbackRef.get();
            if (callback == null || !callback.isTrackable(recorder_id, recorder_name)) {
                return getNullRecorder();
            }

            recorder = new ImpressionRecorder(recorder_id, recorder_name, this, params);
            recorders.put(recorder_key, recorder);
        }

        return recorder;
    }


    // 缓存各recorder的曝光数据, 经callback更新后转换为上报用的JSONArray
    public Observable<JSONArray> batchUpdateAsync(final long time) {

        // subscribeOn runs this block on the main thread, so the recorders map and the handler are
        // touched only there. The pending list is copied and then cleared, so a later batch does
        // not send it again.
        return Observable.create( new Observable.OnSubscribe<List<ConfigEntry>>() {
            @Override
            public void call(Subscriber<? super List<ConfigEntry>> subscriber) {
                List<ConfigEntry> trackerList = new ArrayList<ConfigEntry>();
                cacheImpressions(time);
                if (pendingRecords != null) {
                    trackerList.addAll(pendingRecords);
                }
                pendingRecords = null;
                subscriber.onNext(trackerList);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(ThreadPools.io())
        .map(new Func1<List<ConfigEntry>, JSONArray>() {
            @Override
            public JSONArray call(List<ConfigEntry> entries) {
                ImpressionCallback callback = callbackRef.get();
                if (callback != null) {
                    // Passes drain false and sendToRn true; the entries are converted afterwards
                    // whether or not the callback exists.
                    callback.updateImpressions(entries, false, true);
                    Logger.debug("ImpressionBug", "memory batch update: " +
                        time);
                }
                return reportImpressions(entries);
            }
        });
    }

    /**
     * Rewrites each impression object in place: it removes type, timeStamp or time, and Event
     * Index, and copies impr_id and article_class to "Impr ID" and "Article Class". Type 1 without
     * a Widget ID gets with_hot_comment and is reported as a group impression event. Type 20 is
     * reported as a comment impression event combined with the entry's path. Other types are only
     * rewritten.
     */
    public static JSONArray reportImpressions(List<ConfigEntry> trackerList) {
        // A null or empty list gives an empty array, not null.
        if (trackerList == null || trackerList.isEmpty()) {
            return new JSONArray();
        }

        JSONArray uploadData = new JSONArray();

        try {
            for (ConfigEntry tracker : trackerList) {
                if (!tracker.isValid()) {
                    continue;
                }

                for (int index = 0; index < tracker.data.length(); index++) {
                    JSONObject impression = tracker.data.getJSONObject(index);
                    // getInt throws when type is missing, which ends the whole batch in the catch
                    // below.
                    int type = impression.getInt("type");
                    impression.remove("type");
                    if (impression.has("timeStamp")) {
                        impression.getLong("timeStamp");
                        impression.remove("timeStamp");
                    } else {
                        // Either timeStamp or time must be present; without both, getLong throws
                        // and the batch stops.
                        impression.getLong("time");
                        impression.remove("time");
                    }
                    // optLong does not throw, so a missing Event Index is allowed.
                    impression.optLong("Event Index", -1); // 部分页面可能不包含 "Event Index" 字段
                    impression.remove("Event Index");
                    if (impression.has("impr_id")) {
                        impression.put("Impr ID", impression.get("impr_id"));
                    }
                    if (impression.has("article_class")) {
                        impression.put("Article Class", impression.get("article_class"));
                    }
                    String event = null;
                    switch (type) {
                        case 1: {
                            if (impression.has("Widget ID")) {
                                event = "Widget Stay";
                            } else {
                                impression.put("with_hot_comment", CommentImpressionUtils.reportHotComments(impression));
                                //增加有无热评字段
                                EventReporter.reportEvent(new EventNames.GroupImpressionEvent(impression));
                                //处理文章页面的停留
                                event = "Article Stay";
                            }
                            break;
                        }
                        case 20: {
                            StatEventParams.CommentImpressionEvent commentStayEvent = new StatEventParams.CommentImpressionEvent();
                            commentStayEvent.combineJsonObjectV3(impression);
                            commentStayEvent.combineJsonObjectV3(tracker.path);
                            EventReporter.reportEvent(commentStayEvent);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Events reported before the failure stay reported; the method then returns null.
            Logger.error("ImpressionHelper", "batch impression exception: "+e);
            Crashlytics.logException(e);
            uploadData = null;
        }

        return uploadData;
    }

    public List<ConfigEntry> collectImpressions(long time, String source, int limit) {
        List<ConfigEntry> trackerList = new ArrayList<ConfigEntry>();

        // Does not read the recorders: the callback fills the list with the given time and limit,
        // and the list stays empty once the callback is gone.
        ImpressionCallback callback = callbackRef.get();
        if (callback != null) {
            callback.fillImpressions(time, trackerList, limit);
        }

        return trackerList;
    }

    /** Drops the cached impressions that were not handed out yet. */
    public void clearImpressions(long time) {
        // Data that cacheImpressions already consumed from the recorders is not put back, so
        // dropping it here loses it.
        pendingRecords = null;
    }

    //just load stats data from ImpressionRecorder, not send to server.
    private void cacheImpressions(long time) {
        // Consuming collection: the new list replaces pendingRecords rather than being appended to
        // it. Any posted flush is then cancelled and the 25 second window restarts.
        ArrayList<ConfigEntry> trackerList = new ArrayList<>();
        collectRecorders(time, trackerList, true);
        pendingRecords = trackerList;
        handler.removeMessages(101);
        lastFlushTime = System.currentTimeMillis();
        flushScheduled = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // 101 is the delayed flush posted by onVisibilityChanged.
        if (msg.what == 101) {
            flushIfDue();
        }
    }

    /**
     * Skips null recorders and empty names; each entry gets the given time as its timestamp and a
     * null path. With consume true, recorders whose name starts with "subject_" are removed from
     * the map after collecting, even when they returned no data.
     */
    private void collectRecorders(long time, List<ConfigEntry> trackerList, boolean consume) {

        if (recorders.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, ImpressionRecorder>> iter = recorders.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ImpressionRecorder> entry = iter.next();
            final ImpressionRecorder recorder = entry.getValue();
            if (recorder == null) {
                continue;
            }
            String recorderName = recorder.recorderName;
            if (StringUtils.isEmpty(recorderName)) {
                continue;
            }
            JSONArray ret = recorder.collectImpressions(consume);
            //clear subject impression data after report
            if (consume && recorderName.startsWith("subject_")) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iter.remove();
            }
            if (ret == null) {
                continue;
            }

            final ConfigEntry configEntry = new ConfigEntry();
            configEntry.name = recorderName;
            configEntry.version = recorder.recorderId;
            configEntry.timestamp = time;
            configEntry.data = ret;
            configEntry.path = null;
            trackerList.add(configEntry);
        }

    }

    /**
     * Collects without consuming, so the same data is still there for the next batchUpdateAsync;
     * if the callback is gone, the snapshot is dropped.
     */
    private void flushRecorders(long time) {
        ArrayList<ConfigEntry> trackerList = new ArrayList<>();
        collectRecorders(time, trackerList, false);

        ImpressionCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.uploadImpressions(trackerList);
    }

    /**
     * Flushes only when stayTime is positive and 25000 ms have passed since lastFlushTime. With
     * the last flush at 100000, a check at 124000 does nothing, while a check at 126000 uploads
     * and resets the window.
     */
    public void flushIfDue() {
        long timeout = stayTime.get();
        if (timeout <= 0) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastFlushTime >= 25 * 1000) {
            handler.removeMessages(101);
            lastFlushTime = currentTimeMillis;
            flushRecorders(timeout);
            flushScheduled = false;
        }
    }

    @Override
    public void onVisibilityChanged(boolean selected) {
        if (!flushScheduled) {
            if (!handler.hasMessages(101)) {
                handler.sendEmptyMessageDelayed(101, 25 * 1000);
            }
            flushScheduled = true;
        }
    }

    /**
     * Only a real ImpressionRecorder is drained; the no-op tracker and empty paths are ignored.
     * The single entry is named by path rather than by the recorder name, stamped with stayTime
     * and sent through sendImpressions.
     */
    public void reportRecorder(ImpressionTracker listener, String path) {

        if (listener == null || StringUtils.isEmpty(path)) {
            return;
        }

        ImpressionRecorder recorder = null;
        if (listener instanceof ImpressionRecorder) {
            recorder = (ImpressionRecorder) listener;
        }
        if (recorder == null) {
            return;
        }

        int id = recorder.recorderId;
        JSONArray array = recorder.drainImpressions();
        if (array != null) {
            ConfigEntry entry = new ConfigEntry();
            entry.name = path;
            entry.version = id;
            entry.data = array;
            entry.timestamp = getStayTime();
            List<ConfigEntry> configEntryList = new ArrayList<>();
            configEntryList.add(entry);
            ImpressionCallback callback = callbackRef.get();
            if (callback != null) {
                callback.sendImpressions(configEntryList);
            }

            if (Logger.isDebug()) {
                Logger.debug("ImpressionHelper", id + " " + path + " impression " + array.toString());
            }
        }
    }

    /**
     * Every method is empty, so pages given this tracker record nothing.
     */
    static class NullListener implements ImpressionTracker{

        @Override
        public void resumeAllImpressions(ImpressionSource impressionSource) {

        }

        @Override
        public void resumeImpression(ImpressionHolder holder) {

        }

        @Override
        public void pauseAllImpressions(ImpressionSource impressionSource) {

        }

        @Override
        public void pauseImpression(ImpressionHolder holder) {

        }
    }
}
