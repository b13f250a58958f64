package com.ss.android.buzz.arouter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.ss.android.application.app.schema.UrlRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * UrlRouter's buzz and topbuzz hosts go to ARouter (initialised by the start's ModuleInitAction). No page of the
 * tree has these paths, so a routed address ends in ARouter's not-found path: the router hands the address on and
 * no screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzUriRoutingTest {

    /**
     * Built anew for each test, since JUnit makes a fresh instance per test method.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void buzzHostsAreHandedToARouterWhichOpensNoPage() {
        // openUrl returns true once ARouter is handed the address, even though no page opens.
        assertTrue(UrlRouter.getInstance().openUrl(screen, "sslocal://buzz_topic/follow?topic_id=7&name=a%20b", null));
        assertTrue(UrlRouter.getInstance().openUrl(screen, "sslocal://topbuzz/feed", null));
        // A start from either the screen or the application context would show up here, so both
        // are checked.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void routeUriRefusesAnAddressWithoutHostOrPath() {
        assertFalse(ArouterManager.getInstance().routeUri(null, null));
        // "sslocal:" parses to a URI with neither host nor path.
        assertFalse(ArouterManager.getInstance().routeUri(android.net.Uri.parse("sslocal:"), null));
    }
}
