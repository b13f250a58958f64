package com.ss.android.uilib.base.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ss.android.framework.statistic.context.EventParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page base that the app's screens extend: tracking parameters handed on, and the app-exit signal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePagesTest {

    /**
     * An empty subclass gives the test a concrete page built on AbsActivity to launch.
     */
    public static class Page extends AbsActivity {
    }

    @Test
    public void pageHandsItsParamsToTheNextPageAndClosesWhenTheAppExits() {
        EventParams feed = new EventParams(null, null, Application.class);
        feed.putString("enter_from", "Click_Category");
        Intent open = new Intent().putExtras(feed.attachToBundle(null));
        Page page = Robolectric.buildActivity(Page.class, open).setup().get();

        page.startActivity(new Intent(page, Page.class));
        Intent next = shadowOf(page).getNextStartedActivity();
        // The param comes back as "click_category": it is handed on to the next page in lower
        // case.
        assertEquals("click_category", new EventParams(next.getExtras(), null, Page.class).getParam("enter_from"));

        // The exit signal is a local broadcast. Idling the main looper delivers it, and every open
        // page closes.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("com.ss.android.common.app.action.exit_app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
