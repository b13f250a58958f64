package com.ss.android.framework.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A handled error (here an item's log_extra that is not JSON) goes to the crash SDK, and the event's other params are still built. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void aHandledErrorReachesTheCrashSdkAndTheCallerGoesOn() {
        EventParams good = new EventParams(getClass());
        good.putParam("log_extra", "{\"rit\":7}");
        EventParams bad = new EventParams(getClass());
        // Malformed on purpose: parsing this log_extra throws JSONException.
        bad.putParam("log_extra", "{not json");

        Map<String, Object> fromGood = EventParamUtils.logExtraParams(good, new LinkedHashMap<>());
        // The bad extra adds nothing to the map and throws nothing out of logExtraParams. The
        // exception is logged under the Crashlytics tag instead.
        Map<String, Object> fromBad = EventParamUtils.logExtraParams(bad, new LinkedHashMap<>());

        // The JSON number comes back as an Integer, so it equals the boxed 7.
        assertEquals(7, fromGood.get("rit"));
        assertTrue(fromBad.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(item -> item.throwable instanceof JSONException));
    }
}
