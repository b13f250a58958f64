package com.ss.android.framework.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ss.android.framework.applog.AppLogManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The advertising id the log SDK's common params carry: the one kept in "applog_stats"/gaid; with no Play
 * services on the device, the id lookup answers "" once and keeps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdHelperTest {

    @Test
    public void theKeptIdGoesWithTheCommonParamsAndAFailedLookupAnswersEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        // The first lookup answers "" and keeps nothing: the next assertion finds no gaid stored.
        assertEquals("", AdvertisingIdHelper.getAdvertisingIdObservable().toBlocking().first());
        assertEquals("", app.getSharedPreferences("applog_stats", 0).getString("gaid", ""));

        // commit() writes synchronously, so putAppLogParams reads "ad-1" straight after.
        app.getSharedPreferences("applog_stats", 0).edit().putString("gaid", "ad-1").commit();
        Map<String, String> params = new HashMap<>();
        AppLogManager.putAppLogParams(params);

        assertEquals("ad-1", params.get("gaid"));
        assertTrue(AdvertisingIdHelper.hasAdvertisingId());
    }
}
