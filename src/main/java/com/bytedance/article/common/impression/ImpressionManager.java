/*
 * Keeps one ImpressionTracker per item, binds it to the item's view, and later turns the trackers'
 * recorded visible time into per-group report entries. Items are kept per group in order and in a
 * bounded recent-history set. collectGroupImpressions builds a JSON entry for each eligible item;
 * with clearing on, it resets stats and drops items that are neither timing nor recent. Subclasses
 * turn each group's entries into a result through buildResult, and adapter changes and the detach,
 * pause and reattach methods reach every registered view and saved tracker.
 */
package com.bytedance.article.common.impression;

import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImpressionManager<T> {
    private static final Object lock = new Object();
    /**
     * Static, so every manager instance shares the same default group and default item once
     * created.
     */
    private static ImpressionGroup defaultGroup;
    private static ImpressionItem defaultItem;
    /**
     * Items per group in insertion order, each at most once.
     */
    private Map<ImpressionGroup, List<ImpressionItem>> groupItems = new HashMap();
    /**
     * Per group, the items most recently added, capped at maxHistorySize; items in it are not
     * pruned when clearing.
     */
    private Map<ImpressionGroup, LruKeySet<ImpressionItem>> groupHistory = new HashMap();
    /**
     * One tracker per item, created on first add and reused afterwards.
     */
    private Map<ImpressionItem, ImpressionTracker> itemTrackers = new HashMap();
    /**
     * Used as a weak set of bound views; values are always null.
     */
    private WeakHashMap<ImpressionView, Object> views = new WeakHashMap<>();
    /**
     * Trackers whose timers stopTrackers stopped, restarted and emptied by reattachAll; null until
     * stopTrackers first runs.
     */
    private HashMap<ImpressionTracker, Object> trackers;
    private WeakHashMap<ImpressionItem, JSONObject> itemExtras = new WeakHashMap<>();
    private int maxHistorySize;

    /**
     * Any data change marks every registered view for a recheck.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            for (ImpressionView impressionView : ImpressionManager.this.views.keySet()) {
                impressionView.resumeImpression();
            }
        }
    };

    /**
     * Every RecyclerView change notification marks all registered views for a recheck, so a view
     * detached and reattached within 300 ms of a change keeps its visible state instead of
     * reporting a hide and a fresh show.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshViews();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            refreshViews();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            refreshViews();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            refreshViews();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            refreshViews();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            refreshViews();
        }

        private void refreshViews() {
            for (ImpressionView impressionView : ImpressionManager.this.views.keySet()) {
                impressionView.resumeImpression();
            }
        }
    };

    /**
     * Builds one result from a group and its non-empty entries; a null result is left out.
     */
    protected abstract T buildResult(ImpressionGroup impressionGroup, JSONArray impressions);

    public ImpressionManager(int maxHistorySize) {
        this.maxHistorySize = maxHistorySize;
    }

    /**
     * Collects with clearing, so reported time is not returned again by a later call.
     */
    public List<T> getImpressions() {
        return collectImpressions(true);
    }

    private List<T> collectImpressions(boolean clear) {
        List<T> results = new ArrayList<>();
        for (ImpressionGroup impressionGroup : this.groupItems.keySet()) {
            // The shared default group, which holds views added without an item, is never
            // reported.
            if (!"__impression_default_group__".equals(impressionGroup.getName())) {
                JSONArray groupImpressions = collectGroupImpressions(impressionGroup, clear);
                if (groupImpressions.length() > 0) {
                    T result = buildResult(impressionGroup, groupImpressions);
                    if (result != null) {
                        results.add(result);
                    }
                }
            }
        }
        return results;
    }

    @TargetApi(12)
    private JSONArray collectGroupImpressions(ImpressionGroup impressionGroup, boolean clear) {
        JSONArray impressions = new JSONArray();
        List<ImpressionItem> list = this.groupItems.get(impressionGroup);
        if (list != null) {
            // Snapshot of recent items, taken only when clearing, used to keep them from being
            // pruned.
            Map recentItems = null;
            if (clear) {
                LruKeySet<ImpressionItem> lruKeySet = this.groupHistory.get(impressionGroup);
                if (lruKeySet != null) {
                    recentItems = lruKeySet.snapshot();
                }
            }
            // Both clocks are read once so every entry in this batch is converted with the same
            // offset.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long currentTimeMillis = System.currentTimeMillis();
            Iterator<ImpressionItem> it = list.iterator();
            while (it.hasNext()) {
                ImpressionItem item = it.next();
                ImpressionTracker impressionTracker = this.itemTrackers.get(item);
                if (impressionTracker != null) {
                    ImpressionTracker.ImpressionStats stats = impressionTracker.getStats();
                    // Items whose trackers have no recorded span are neither reported nor reset.
                    if (stats != null) {
                        // Subclass hook, called before the entry checks for each item with stats.
                        onItemChecked(item, impressionTracker, clear);
                        // An entry needs a non-empty id, a valid tracker and some recorded time.
                        if (!TextUtils.isEmpty(item.getImpressionId()) && impressionTracker.isValid() && stats.startTime > 0 && stats.totalDuration > 0) {
                            JSONObject entry = new JSONObject();
                            try {
                                long duration = stats.totalDuration;
                                long maxDuration = stats.maxDuration;
                                entry.put("id", item.getImpressionId());
                                entry.put("type", item.getType());
                                // Wall-clock time at which the stats were started.
                                long time = currentTimeMillis;
                                // E.g. with elapsedRealtime at 50000 and startTime at 20000 the
                                // stats began 30000 ms ago, so time is the current wall time minus
                                // 30000, stored in seconds.
                                if (elapsedRealtime > stats.startTime) {
                                    time -= elapsedRealtime - stats.startTime;
                                }
                                entry.put("time", time / 1000);
                                if (duration > 0) {
                                    entry.put("duration", duration);
                                }
                                // Recorded spans are always positive, so max equals total only
                                // with a single span: spans of 300 and 700 give duration 1000 and
                                // max_duration 700, while one span of 700 omits max_duration.
                                if (maxDuration > 0 && duration != maxDuration) {
                                    entry.put("max_duration", maxDuration);
                                }
                                // Extra keys are copied over the fields above, and itemExtras keys
                                // are applied last, so on a clash the later value wins.
                                JSONObject extra = item.getExtra();
                                if (extra != null) {
                                    for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                                        String key = keys.next();
                                        entry.put(key, extra.opt(key));
                                    }
                                }
                                JSONObject itemExtra = this.itemExtras.get(item);
                                if (itemExtra != null) {
                                    for (Iterator<String> keys = itemExtra.keys(); keys.hasNext(); ) {
                                        String key = keys.next();
                                        entry.put(key, itemExtra.opt(key));
                                    }
                                }
                            } catch (JSONException e) {
                                // The entry is still added with whatever fields were set before
                                // the failure.
                                e.printStackTrace();
                            }
                            impressions.put(entry);
                            // When clearing, reported stats are discarded so they are not sent
                            // twice.
                            if (clear) {
                                impressionTracker.reset();
                                // Items no longer timed and not among the recent ones are dropped.
                                if (!impressionTracker.isTimerRunning() && (recentItems == null || !recentItems.containsKey(item))) {
                                    this.itemTrackers.remove(item);
                                    it.remove();
                                }
                            }
                        } else if (clear) {
                            // Items that fail the entry checks lose their stats too, and are
                            // pruned by the same rule.
                            impressionTracker.reset();
                            if (!impressionTracker.isTimerRunning() && (recentItems == null || !recentItems.containsKey(item))) {
                                this.itemTrackers.remove(item);
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
        return impressions;
    }

    /**
     * Empty by default; receives each item that has stats, whether or not it yields an entry.
     */
    protected void onItemChecked(ImpressionItem impressionItem, ImpressionTracker impressionTracker, boolean clear) {
    }

    /**
     * RecyclerView throws IllegalStateException when the observer is already registered, so
     * registering the same adapter twice is ignored and the immediate refresh is skipped.
     */
    public void registerAdapter(RecyclerView.Adapter adapter) {
        try {
            adapter.registerAdapterDataObserver(this.adapterObserver);
            // Marks all current views for a recheck right after registration.
            this.adapterObserver.onChanged();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Reports for this item are enabled (valid) and no callbacks are attached.
     */
    public void addImpression(ImpressionGroup impressionGroup, ImpressionItem impressionItem, ImpressionView impressionView) {
        addImpressionWithFlag(impressionGroup, impressionItem, impressionView, null, null, true);
    }

    /**
     * Uses the shared default item and group, so within one manager all such views share a single
     * tracker whose callback each call replaces; their time is never reported.
     */
    public void addView(ImpressionView impressionView, ImpressionVisibilityListener impressionVisibilityListener) {
        addItemView(null, impressionView, null, impressionVisibilityListener);
    }

    private void addItemView(ImpressionItem impressionItem, ImpressionView impressionView, ImpressionCallback impressionCallback, ImpressionVisibilityListener impressionVisibilityListener) {
        addItemViewWithType(impressionItem, impressionView, impressionCallback, impressionVisibilityListener, 0);
    }

    /**
     * The int argument becomes the tracker type.
     */
    private void addItemViewWithType(ImpressionItem impressionItem, ImpressionView impressionView, ImpressionCallback impressionCallback, ImpressionVisibilityListener impressionVisibilityListener, int tracker) {
        if (impressionItem == null) {
            impressionItem = getDefaultItem();
        }
        addImpressionFull(getDefaultGroup(), impressionItem, impressionView, impressionCallback, impressionVisibilityListener, false, tracker);
    }

    public void addImpressionWithFlag(ImpressionGroup impressionGroup, ImpressionItem impressionItem, ImpressionView impressionView, ImpressionCallback impressionCallback, ImpressionVisibilityListener impressionVisibilityListener, boolean valid) {
        addImpressionFull(impressionGroup, impressionItem, impressionView, impressionCallback, impressionVisibilityListener, valid, 0);
    }

    @TargetApi(14)
    public void addImpressionFull(ImpressionGroup impressionGroup, ImpressionItem impressionItem, ImpressionView impressionView, ImpressionCallback impressionCallback, ImpressionVisibilityListener impressionVisibilityListener, boolean valid, int type) {
        // A null group, item or view makes the call do nothing.
        if (impressionGroup == null || impressionItem == null || impressionView == null) {
            return;
        }
        ImpressionTracker impressionTracker = this.itemTrackers.get(impressionItem);
        if (impressionTracker == null) {
            // Thresholds, type and valid flag are fixed when the tracker is first built from the
            // item.
            impressionTracker = new ImpressionTracker.ImpressionTrackerBuilder().withMinDuration(impressionItem.getMinDuration()).withDelay(impressionItem.getDelay()).withMinVisibleRatio(impressionItem.getMinVisibleRatio()).withType(type).withValid(valid).withListener(impressionCallback).withCallback(impressionVisibilityListener).build();
            this.itemTrackers.put(impressionItem, impressionTracker);
        } else {
            // For a known item only the listener and callback are replaced, possibly with null.
            impressionTracker.setListener(impressionCallback);
            impressionTracker.setCallback(impressionVisibilityListener);
        }
        // Binding lets the view's helper close out any previous tracker and check visibility right
        // away.
        impressionView.bindTracker(impressionTracker);
        if (!this.views.containsKey(impressionView)) {
            this.views.put(impressionView, null);
        }
        List<ImpressionItem> list = this.groupItems.get(impressionGroup);
        if (list == null) {
            list = new ArrayList<>();
            this.groupItems.put(impressionGroup, list);
        }
        if (!list.contains(impressionItem)) {
            list.add(impressionItem);
        }
        // Created lazily per group with capacity maxHistorySize.
        LruKeySet<ImpressionItem> lruKeySet = this.groupHistory.get(impressionGroup);
        if (lruKeySet == null) {
            lruKeySet = new LruKeySet<>(this.maxHistorySize);
            this.groupHistory.put(impressionGroup, lruKeySet);
        }
        lruKeySet.add(impressionItem);
    }

    /**
     * Unpauses and rechecks every view, then restarts the trackers saved by temporaryDetachAll.
     */
    public void detachAll() {
        for (ImpressionView impressionView : this.views.keySet()) {
            impressionView.detachImpression();
        }
        reattachAll();
    }

    public void temporaryDetachAll() {
        // Views are paused first, which hides visible type 0 or 2 views and records spans of valid
        // trackers; stopTrackers then catches trackers still timing.
        for (ImpressionView impressionView : this.views.keySet()) {
            impressionView.pauseImpression();
        }
        stopTrackers();
    }

    public void reattachAll() {
        if (this.trackers != null && !this.trackers.isEmpty()) {
            for (ImpressionTracker impressionTracker : this.trackers.keySet()) {
                // start() on an already started tracker resumes its timer and keeps its stats.
                impressionTracker.start();
            }
            this.trackers.clear();
        }
    }

    /**
     * The saved set is not cleared here, so repeated calls add to it until reattachAll runs.
     */
    public void stopTrackers() {
        if (this.trackers == null) {
            this.trackers = new HashMap<>();
        }
        for (ImpressionTracker impressionTracker : this.itemTrackers.values()) {
            if (impressionTracker.isTimerRunning()) {
                impressionTracker.recordVisibleDuration();
                this.trackers.put(impressionTracker, null);
            }
        }
    }

    private ImpressionGroup getDefaultGroup() {
        if (defaultGroup == null) {
            // Created once with id -1 and the reserved name that collectImpressions skips.
            defaultGroup = createGroup(-1, "__impression_default_group__", null);
        }
        return defaultGroup;
    }

    private ImpressionItem getDefaultItem() {
        if (defaultItem == null) {
            defaultItem = createItem(0, "", null);
        }
        return defaultItem;
    }

    /**
     * Fixed-value group used only for the default group.
     */
    private static ImpressionGroup createGroup(final int id, final String name, final JSONObject extra) {
        return new ImpressionGroup() {
            @Override
            public int getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public JSONObject getExtra() {
                return extra;
            }
        };
    }

    /**
     * Fixed-value item with zero minimum duration, delay and visible ratio.
     */
    private static ImpressionItem createItem(final int type, final String id, final JSONObject extra) {
        return new ImpressionItem() {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public String getImpressionId() {
                return id;
            }

            @Override
            public JSONObject getExtra() {
                return extra;
            }

            @Override
            public long getMinDuration() {
                return 0;
            }

            @Override
            public long getDelay() {
                return 0;
            }

            @Override
            public float getMinVisibleRatio() {
                return 0.0f;
            }
        };
    }
}
