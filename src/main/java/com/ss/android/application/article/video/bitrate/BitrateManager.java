/*
 * Tracks playback stalls per video key and, when a registered stall policy fires, lowers the
 * bitrate used for later source selection. Callers report stall starts and resumes through
 * onStallEvent and onPlaybackResumed. These update a StallTracker for the key and then run the
 * policies against the shared map. The first satisfied policy clears all trackers, records the
 * bitrate of the current source and posts a ResolutionChangeEvent. selectSource then uses a
 * preferred value, that recorded bitrate or the configured default to pick from a VideoSourceList.
 * The instance is a process-wide singleton, and the stall methods synchronize on it.
 */
package com.ss.android.application.article.video.bitrate;

import android.os.SystemClock;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.video.ArticleVideoController;
import com.ss.android.application.article.video.VideoResolutionParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitrateManager {
    /**
     * Set through setPreferredBitrate; any value above zero takes precedence over both degrade and
     * default handling in selectSource.
     */
    private int preferredBitrate = 0;
    /**
     * Bitrate of the source that was playing when a stall policy last fired, or zero if none has
     * fired or that source was null; selectSource treats zero as no degrade.
     */
    private int lastBitrate = 0;
    private Map<String, StallStats> stallStats = new ConcurrentHashMap();
    private List<StallPolicy> stallConditions = new ArrayList();
    private boolean degradeEnabled = false;
    private int defaultBitrate = 0;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BitrateManager instance;

    public static BitrateManager getInstance() {
        if (instance == null) {
            synchronized(BitrateManager.class) {
                if (instance == null) {
                    instance = new BitrateManager();
                }
            }
        }

        return instance;
    }

    public void configure(int defaultBitrate, boolean degradeEnabled) {
        this.defaultBitrate = defaultBitrate;
        this.degradeEnabled = degradeEnabled;
    }

    /**
     * Policies are checked in insertion order by evaluateStalls, and the first satisfied one is
     * enough to trigger a degrade.
     */
    public void addStallCondition(StallPolicy condition) {
        this.stallConditions.add(condition);
    }

    public boolean isDegradeEnabled() {
        return this.degradeEnabled;
    }

    public synchronized void onStallEvent(String key, int event, int state, int extra, VideoSource source) {
        // State 0 marks the start of a stall; other states skip the tracker update but still run
        // the evaluation below.
        if (state == 0) {
            if (!this.stallStats.containsKey(key)) {
                this.stallStats.put(key, new BitrateManager.StallTracker(key));
            }

            StallStats stats = (StallStats)this.stallStats.get(key);
            // Records the start time and increments the count, so a StallCountCondition can fire
            // on this same call.
            stats.onStallStart(SystemClock.elapsedRealtime());
            Logger.debug("BitRate", "Stall Count: " + stats.getStallCount());
        }

        this.evaluateStalls(source);
    }

    public synchronized void onPlaybackResumed(String key, int event, VideoSource source) {
        // A resume for a key with no tracker, including one cleared by a fired policy, is ignored
        // without evaluating any policy.
        if (this.stallStats.containsKey(key)) {
            StallStats stats = (StallStats)this.stallStats.get(key);
            stats.onStallEnd(SystemClock.elapsedRealtime());
            this.evaluateStalls(source);
        }

    }

    public synchronized void removeStallStats(String key) {
        this.stallStats.remove(key);
    }

    private void evaluateStalls(VideoSource source) {
        boolean triggered = false;
        Iterator iterator = this.stallConditions.iterator();

        while(iterator.hasNext()) {
            BitrateManager.StallPolicy policy = (BitrateManager.StallPolicy)iterator.next();
            if (policy.isSatisfied(this.stallStats)) {
                triggered = true;
                break;
            }
        }

        if (triggered) {
            // Clearing every key, not only the one that stalled, resets all counts and durations,
            // so the policies start again from empty before they can fire a second time.
            this.stallStats.clear();
            this.notifyBitrateChange(source);
        }

    }

    private void notifyBitrateChange(VideoSource source) {
        this.lastBitrate = source != null ? source.getBitrate() : 0;
        EventBus.getDefault().post(new ArticleVideoController.ResolutionChangeEvent(false));
    }

    /**
     * The target is compared against each source's parsed resolution: the lowest bitrate at
     * exactly that resolution wins, else the highest bitrate below it, else the lowest bitrate
     * above it, seeded with the last source. Example with 360p@500, 480p@800 and 720p@1500: target
     * 480 gives 480p; target 540 gives 480p because 800 beats 500; target 240 gives 360p because
     * 500 undercuts the 1500 seeded from the last entry. A null or empty list returns null.
     */
    private VideoSource selectBestSource(VideoSourceList list, int target) {
        if (list != null && list.getSources() != null && !list.getSources().isEmpty()) {
            VideoSource exactMatch = null;
            int exactBitrate = 0;
            VideoSource lowerMatch = null;
            int lowerBitrate = 0;
            int higherBitrate = ((VideoSource)list.getSources().get(list.getSources().size() - 1)).getBitrate();
            VideoSource higherMatch = (VideoSource)list.getSources().get(list.getSources().size() - 1);
            Iterator iterator = list.getSources().iterator();

            while(iterator.hasNext()) {
                VideoSource source = (VideoSource)iterator.next();
                if (VideoResolutionParser.parseResolution(source) == target) {
                    // An exactBitrate of 0 means no exact match has been kept yet, so a first
                    // exact match with bitrate 0 is replaced by the next one.
                    if (exactBitrate == 0) {
                        exactMatch = source;
                        exactBitrate = source.getBitrate();
                    } else if (source.getBitrate() < exactBitrate) {
                        exactBitrate = source.getBitrate();
                        exactMatch = source;
                    }
                } else if (VideoResolutionParser.parseResolution(source) < target) {
                    // lowerBitrate starts at 0, so a lower-resolution source with bitrate 0 is
                    // never chosen here.
                    if (source.getBitrate() > lowerBitrate) {
                        lowerBitrate = source.getBitrate();
                        lowerMatch = source;
                    }
                } else if (source.getBitrate() < higherBitrate) {
                    higherBitrate = source.getBitrate();
                    higherMatch = source;
                }
            }

            if (exactMatch != null) {
                return exactMatch;
            } else if (lowerMatch != null) {
                return lowerMatch;
            } else {
                return higherMatch;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the last source in list order whose bitrate is strictly below maxBitrate, or the
     * first source if none qualify. Example with bitrates 400, 800 and 1200 and a max of 1000: 400
     * and then 800 qualify, so 800 is returned. With a max of 300, nothing qualifies and 400 is
     * returned.
     */
    private VideoSource selectFallbackSource(VideoSourceList list, int maxBitrate) {
        if (list != null && list.getSources() != null && !list.getSources().isEmpty()) {
            VideoSource selected = null;
            Iterator iterator = list.getSources().iterator();

            while(iterator.hasNext()) {
                VideoSource source = (VideoSource)iterator.next();
                if (source.getBitrate() < maxBitrate) {
                    selected = source;
                }
            }

            if (selected == null) {
                selected = (VideoSource)list.getSources().get(0);
            }

            return selected;
        } else {
            return null;
        }
    }

    public VideoSource selectSource(VideoSourceList list) {
        if (this.preferredBitrate > 0) {
            return this.selectBestSource(list, this.preferredBitrate);
        } else {
            // Degrade applies only when configure enabled it and a policy has since fired;
            // otherwise defaultBitrate is the target for selectBestSource.
            return this.degradeEnabled && this.lastBitrate > 0 ? this.selectFallbackSource(list, this.lastBitrate) : this.selectBestSource(list, this.defaultBitrate);
        }
    }

    public int getLastBitrate() {
        return this.lastBitrate;
    }

    public void setPreferredBitrate(int bitrate) {
        this.preferredBitrate = bitrate;
    }

    public int getPreferredBitrate() {
        return this.preferredBitrate;
    }

    public static class LongStallCondition implements BitrateManager.StallPolicy {
        public LongStallCondition() {
        }

        /**
         * Fires when any tracked key's longest completed stall exceeds 5000 ms. A stall still in
         * progress counts only after onPlaybackResumed has ended it.
         */
        @Override
        public boolean isSatisfied(Map<String, StallStats> statsMap) {
            Iterator iterator = statsMap.values().iterator();

            StallStats stats;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                stats = (StallStats)iterator.next();
            } while(stats.getStallDuration() <= 5000L);

            return true;
        }
    }

    public static class StallCountCondition implements BitrateManager.StallPolicy {
        private int threshold;

        public StallCountCondition(int threshold) {
            this.threshold = 0;
            this.threshold = threshold;
        }

        /**
         * Fires when any key has reached threshold stall starts. With a threshold of 3, the third
         * state-0 onStallEvent for one key triggers it. A threshold of 0 or below fires as soon as
         * any tracker exists.
         */
        @Override
        public boolean isSatisfied(Map<String, StallStats> statsMap) {
            Iterator iterator = statsMap.values().iterator();

            StallStats stats;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                stats = (StallStats)iterator.next();
            } while(stats.getStallCount() < this.threshold);

            return true;
        }
    }

    public interface StallPolicy {
        boolean isSatisfied(Map<String, StallStats> statsMap);
    }

    public static class StallTracker implements StallStats {
        public int stallCount = 0;
        public long stallStartTime;
        public long totalStallTime;
        public String videoId;

        public StallTracker(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public long getStallDuration() {
            // totalStallTime holds the longest single stall rather than a sum; see onStallEnd.
            return this.totalStallTime;
        }

        @Override
        public int getStallCount() {
            return this.stallCount;
        }

        @Override
        public void onStallEnd(long time) {
            // A start time of 0 means no stall is open, so an end with no matching start, or a
            // second end, changes nothing.
            if (this.stallStartTime > 0L) {
                // Keeps the maximum: stalls of 2000 ms and then 4000 ms leave 4000, and a later
                // 1000 ms stall leaves it at 4000.
                this.totalStallTime = Math.max(time - this.stallStartTime, this.totalStallTime);
                this.stallStartTime = 0L;
            }

        }

        @Override
        public void onStallStart(long time) {
            // A second start with no end in between overwrites the open start time and still
            // counts as another stall.
            this.stallStartTime = time;
            ++this.stallCount;
        }
    }
}
