package com.ss.android.lockscreen;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.activity.lock.feed.FeedCellTable;
import com.ss.android.lockscreen.database.DatabaseManager;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.settings.LockScreenSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockScreenCacheTest extends LockScreenTestBase {

    /**
     * Ties each cell's time to its id, so id 1 is the oldest cell and the highest id the newest,
     * and titles differ per cell.
     */
    private static ScreenCell cell(long groupId, ScreenCell.Type type) {
        ScreenCell cell = new ScreenCell();
        cell.groupId = groupId;
        cell.behotTime = groupId;
        cell.title = "story " + groupId;
        cell.type = type;
        return cell;
    }

    /**
     * The pager is filled after setup returns, so this waits for more than one page. A case that
     * settles at one page or none fails with a timeout here.
     */
    private ViewPager open() throws Exception {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.lockscreen_feed_view_pager);
        waitUntil(() -> pager.getAdapter().getCount() > 1);
        return pager;
    }

    /** Cached cells come back around the last read one, and the lock screen opens on the next unread. */
    @Test
    public void reopensCacheAfterLastReadCell() throws Exception {
        startProcess();
        List<ScreenCell> cells = new ArrayList<>();
        for (long id = 1; id <= 7; id++) {
            cells.add(cell(id, ScreenCell.Type.Feed));
        }
        DatabaseManager.getInstance().insertRows(app, new FeedCellTable(), cells);
        LockScreenSettings.getAppSettings().setLastReadGroupId(6);
        // Refreshed just now, so the cache is fresh, unlike the 25-hour-old feed below.
        LockScreenSettings.getAppSettings().setFeedLastRefreshTime(System.currentTimeMillis());

        ViewPager pager = open();

        // groups 2..6 before, 7 after: the pager shows 2..7 and opens on 7
        assertEquals(5, pager.getCurrentItem());
        // Six cells (groups 2 to 7) give a count of 7, one page beyond the cells. Group 7 sits at
        // index 5.
        assertEquals(6, pager.getAdapter().getCount() - 1);
        // Opening on group 7 moves the last read id from 6 to 7.
        assertEquals(7, LockScreenSettings.getAppSettings().getLastReadGroupId());
    }

    /** A day-old feed drops the unread cells, and little videos stay out unless supported. */
    @Test
    public void staleCacheKeepsOnlyReadCellsWithoutLittleVideos() throws Exception {
        startProcess();
        List<ScreenCell> cells = new ArrayList<>();
        cells.add(cell(1, ScreenCell.Type.Feed));
        cells.add(cell(2, ScreenCell.Type.LittleVideo));
        cells.add(cell(3, ScreenCell.Type.Feed));
        cells.add(cell(4, ScreenCell.Type.Feed));
        DatabaseManager.getInstance().insertRows(app, new FeedCellTable(), cells);
        LockScreenSettings.getAppSettings().setLastReadGroupId(3);
        // 25 * 3600 * 1000 = 90,000,000 ms, one hour past a day.
        LockScreenSettings.getAppSettings().setFeedLastRefreshTime(System.currentTimeMillis() - 25 * 3600 * 1000L);

        ViewPager pager = open();

        // groups 1 and 3 remain; the pager opens on the last read one
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Opening on group 3 itself leaves the last read id unchanged.
        assertEquals(3, LockScreenSettings.getAppSettings().getLastReadGroupId());
    }
}
