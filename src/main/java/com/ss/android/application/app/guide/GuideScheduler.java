/*
 * Keeps at most one current GuideItem and a queue of up to maxQueueSize waiting items, running
 * each item's action on the main thread and timing durations on a second handler. showOrQueue
 * makes an item current when no active item is showing, then schedules a timeout that clears it
 * and drains the queue; otherwise the item replaces a queued one with the same key or is appended.
 * showNextQueued schedules every queued item back to back in one pass, empties the queue, and
 * schedules itself again after the last one. A separate counter, raised by the guides, limits how
 * many guides canShowGuide allows until clear() resets it.
 */
package com.ss.android.application.app.guide;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.AppData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 负责同一时间段内多个Guide的显示和调度
 */
public class GuideScheduler {

    public static final String TAG = "h";

    private static final GuideScheduler INSTANCE = new GuideScheduler();

    private Handler mainHandler;
    private Handler timerHandler;

    private GuideItem currentGuide;
    private List<GuideItem> queue = Collections.synchronizedList(new LinkedList<GuideItem>());

    private boolean replaceEnabled = false;
    private long maxQueueSize = 5;

    private int showCount = 0;

    private GuideScheduler() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Timer callbacks run on the looper of the thread that initialises this class.
        this.timerHandler = new Handler(Looper.myLooper());
    }

    public static GuideScheduler getInstance() {
        return INSTANCE;
    }

    public void incrementShowCount() {
        showCount++;
        Logger.log(TAG, "onGuideShow: " + showCount);
    }

    public void resetShowCount() {
        showCount = 0;
        Logger.log(TAG, "resetGuideShowCount: " + showCount);
    }

    public boolean canShowGuide() {
        Logger.log(TAG, "canShowGuide: " + showCount + " < " + AppData.getInstance().getMaxGuideCount());
        return showCount < AppData.getInstance().getMaxGuideCount();
    }

    /**
     * 如果guide合法就可以直接显示的话就直接显示，否则将其放入等待队列中。
     *
     * @param guide
     */
    public void showOrQueue(GuideItem guide) {
        // When five items are already queued, the new guide is dropped without being queued.
        if (!hasHandler() || guide == null || !hasRoom()) {
            return;
        }
        // 如果正在显示又没有设置替换的话，那么就放到队列里面
        if (isCurrentActive() && (!replaceEnabled || !isCurrent(guide))) {
            if (!replaceQueued(guide)) {
                queue.add(guide);
            }
            return;
        }

        // 如果没有正在显示的guide的话就更新currentGuide
        currentGuide = guide;
        long now = nowSeconds();
        currentGuide.setShowTime(now);
        Runnable action = guide.getAction();
        if (action != null) {
            mainHandler.post(action);
        }

        // 在guide超时后回调
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentGuide = null;
                showNextQueued();
            }
        }, guide.getDuration());
    }

    public void clear() {
        currentGuide = null;
        queue.clear();
        replaceEnabled = false;
        resetShowCount();
    }

    /**
     * 如果guide之前就存在在等待队列里面就使用新的guide来替换原来的，并返回true。
     *
     * @param guide 准备要插入的guide
     * @return 如果之内是否正在被替换的，false将直接插入队列中
     */
    private synchronized boolean replaceQueued(GuideItem guide) {
        if (!hasQueued() || guide == null) {
            return false;
        }
        for (int i = 0; i < queue.size(); i++) {
            GuideItem existing = queue.get(i);
            if (existing != null && existing.getKey().trim().equals(guide.getKey().trim())) {
                try {
                    // Inserting at the old item's index and then removing the old item keeps the
                    // order: replacing B in [A, B, C] gives [A, B', C].
                    queue.add(queue.indexOf(existing), guide);
                    queue.remove(existing);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                return true;
            }
        }
        return false;
    }

    private boolean isCurrent(GuideItem guide) {
        if (currentGuide == null || guide == null) {
            return false;
        }
        if (currentGuide.getKey().trim().equals(guide.getKey().trim())) {
            return true;
        }
        return false;
    }

    private boolean hasHandler() {
        return mainHandler != null;
    }

    private synchronized void showNextQueued() {
        if (!hasQueued() || !hasHandler()) {
            return;
        }
        long now = nowSeconds();

        long duration = 0L;
        // The delay before the first queued item is the current guide's elapsed time, forced to 0
        // when it is not positive or has reached the guide's duration.
        if (currentGuide != null) {
            if (now > currentGuide.getShowTime()) {
                duration = now - currentGuide.getShowTime();
            } else {
                duration = 0;
            }
            if (duration > 0) {
                duration = (duration >= currentGuide.getDuration() ? 0 : duration);
            }
        }
        // Queued guide show action should be scheduled one after another with current time delay
        for (final GuideItem item : queue) {
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nowSeconds();
                    currentGuide = item;
                    currentGuide.setShowTime(nowSeconds());
                    Runnable action = item.getAction();
                    mainHandler.post(action);
                }
            }, duration);
            duration += item.getDuration();
        }
        // All queued guides have been scheduled, clear it
        queue.clear();

        // Start searching for the next active guide after all queued has been shown
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nowSeconds();
                currentGuide = null;
                showNextQueued();
            }
        }, duration);
    }

    private long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private boolean hasQueued() {
        return queue != null && queue.size() > 0;
    }

    public boolean hasRoom() {
        return queue != null && queue.size() < maxQueueSize;
    }

    /**
     * Active means there is a current item whose expire time is not before nowSeconds().
     */
    public boolean isCurrentActive() {
        long now = nowSeconds();
        return currentGuide != null && currentGuide.getExpireTime() >= now;
    }

}
