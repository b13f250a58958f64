package com.ss.android.application.app.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First-use tips: one shows at a time; a tip asked for meanwhile waits its turn (the video pages' double-tap hint goes through here). */
@RunWith(RobolectricTestRunner.class)
public class GuideSchedulerTest {

    /**
     * A tip that records its name when shown and keeps the slot for durationMs.
     */
    private static GuideItem tip(List<String> shown, String name, long durationMs) {
        GuideItem item = new GuideItem();
        item.setDuration(durationMs);
        item.setAction(() -> shown.add(name));
        return item;
    }

    @Test
    public void aSecondTipWaitsUntilTheFirstHasHadItsTime() {
        List<String> shown = new ArrayList<>();
        GuideScheduler scheduler = GuideScheduler.getInstance();
        scheduler.showOrQueue(tip(shown, "double tap", 3000));
        scheduler.showOrQueue(tip(shown, "pull to refresh", 3000));
        // Only the first tip shows; the second is queued while the first is active.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        assertTrue(scheduler.isCurrentActive());

        // 3100 ms is past the first tip's 3000 ms, so the queued tip shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, shown.size());
        assertEquals("pull to refresh", shown.get(1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // After the second tip's 3000 ms nothing is queued, so no tip is active.
        assertFalse(scheduler.isCurrentActive());
    }
}
