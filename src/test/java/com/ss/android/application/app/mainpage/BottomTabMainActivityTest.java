package com.ss.android.application.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.BatchActionService;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main page the launcher opens: its bottom tabs (the start's defaults: video, stories, me) and its exit. */
@RunWith(RobolectricTestRunner.class)
public class BottomTabMainActivityTest {

    private BottomTabMainActivity open() {
        BottomTabMainActivity activity = Robolectric.buildActivity(BottomTabMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment clickTab(BottomTabMainActivity activity, int category) {
        FeedTabLayout tabs = activity.findViewById(R.id.bottom_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            FeedTabItemHolder holder = tabs.getTab(i);
            if (holder.getCellState().itemType == category) {
                holder.getItemView().performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return activity.getSupportFragmentManager().findFragmentByTag(holder.getCellState().label);
            }
        }
        throw new AssertionError("no tab of category " + category);
    }

    @Test
    public void tappingATabShowsItsPage() {
        BottomTabMainActivity activity = open();
        Fragment stories = clickTab(activity, 7);
        assertTrue(stories instanceof StoriesTabCategories);
        assertTrue(stories.isVisible());

        Fragment me = clickTab(activity, 3);
        assertTrue(me instanceof BottomTabMeFragment);
        assertTrue(me.isVisible());
        assertFalse(stories.isVisible());
    }

    @Test
    public void theMainPageStartsTheOfflineActionServiceWhenCreated() {
        BottomTabMainActivity activity = open();
        Intent service = shadowOf(activity).getNextStartedService();
        assertNotNull(service);
        assertEquals(BatchActionService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void backOnceTellsToPressAgainAndTwiceExits() {
        BottomTabMainActivity activity = open();
        clickTab(activity, 3);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowToast.shownToastCount() > 0);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
