package com.ss.android.uilib.base.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ss.android.framework.statistic.context.EventParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.subscriptions.BooleanSubscription;

/** The page base that the app's screens extend: tracking parameters handed on, and the app-exit signal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePagesTest {

    public static class Page extends AbsActivity {
    }

    public static class Part extends AbsFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    @Test
    public void pageHandsItsParamsToTheNextPageAndClosesWhenTheAppExits() {
        EventParams feed = new EventParams(null, null, Application.class);
        feed.putString("enter_from", "Click_Category");
        Intent open = new Intent().putExtras(feed.attachToBundle(null));
        Page page = Robolectric.buildActivity(Page.class, open).setup().get();

        page.startActivity(new Intent(page, Page.class));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("click_category", new EventParams(next.getExtras(), null, Page.class).getParam("enter_from"));

        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("com.ss.android.common.app.action.exit_app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void partKeepsSubscriptionsAddedAfterItsViewIsRebuilt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Part part = new Part();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, part).commitNow();
        // detach and attach again, as a return from the back stack does: the view is destroyed and rebuilt
        host.getSupportFragmentManager().beginTransaction().detach(part).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(part).commitNow();

        BooleanSubscription update = BooleanSubscription.create();
        part.subscriptions.add(update);
        assertFalse(update.isUnsubscribed());
    }
}
