package com.ss.android.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch timings the main page reports (application to feed shown): only a positive time under the limit is sent. */
@RunWith(RobolectricTestRunner.class)
public class StorageStatsTest {

    @Test
    public void onlyAPositiveDurationUnderTheLimitIsReported() {
        StorageStats stats = StorageStats.getInstance();
        long now = System.currentTimeMillis();
        // A start 1000 ms ago gives 1000 ms, which is positive and under the 25000 limit. A start
        // 30000 ms ago is over the limit, and a start 5000 ms ahead gives a negative duration.
        assertTrue(stats.checkDuration("application_to_feed_list_show", now - 1000, 25000f));
        assertFalse("over the limit", stats.checkDuration("application_to_feed_list_show", now - 30000, 25000f));
        assertFalse("a start in the future", stats.checkDuration("application_to_feed_list_show", now + 5000, 25000f));
    }
}
