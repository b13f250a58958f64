package com.ss.android.framework.statistic.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tracking parameters handed from one screen to the next, as the base activity passes them on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventParamsTest {
    static class FeedScreen {
    }

    static class DetailScreen {
    }

    @Test
    public void nextScreenReadsThePreviousScreensParams() {
        // the feed screen is opened with no params of its own
        EventParams feed = new EventParams(null, null, FeedScreen.class);
        // putString stores the value lowercased, as the detail screen reads it back. putRawString,
        // used below, keeps the case.
        feed.putString("enter_from", "Click_Category");
        feed.putInt("position", 3);

        // it starts the detail screen with its params attached to the intent
        Intent intent = new Intent();
        // A fresh Intent has no extras, so attachToBundle gets null here, as in the second test,
        // and returns the bundle to attach.
        intent.putExtras(feed.attachToBundle(intent.getExtras()));
        EventParams detail = new EventParams(intent.getExtras(), null, DetailScreen.class);

        assertEquals("click_category", detail.getParam("enter_from"));
        assertEquals(Integer.valueOf(3), detail.getParam(Integer.class, "position"));
        // A missing key read as Integer gives 0, not null; the untyped getParam of a missing key
        // gives null.
        assertEquals(Integer.valueOf(0), detail.getParam(Integer.class, "missing"));

        // a value of the detail screen hides its parent's, but not from a parent-only lookup
        detail.putRawString("enter_from", "Push");
        assertEquals("Push", detail.getParam("enter_from"));
        assertEquals("click_category", detail.lookup(String.class, "enter_from", null, 1));
        assertNull(feed.getParam("missing"));
    }

    @Test
    public void recreatedScreenKeepsItsOwnScope() {
        EventParams feed = new EventParams(null, null, FeedScreen.class);
        feed.putString("category", "video");
        Bundle extras = feed.attachToBundle(null);
        EventParams detail = new EventParams(extras, null, DetailScreen.class);
        detail.putLong("group_id", 42L);

        // the detail screen is destroyed and restored from its saved state
        Bundle outState = new Bundle();
        detail.writeToBundle(outState);
        // The restored screen needs both bundles: the extras carry the parent's "category", the
        // saved state its own "group_id".
        EventParams restored = new EventParams(extras, outState, DetailScreen.class);

        assertEquals(Long.valueOf(42L), restored.getParam(Long.class, "group_id"));
        assertEquals("video", restored.getParam("category"));
    }
}
