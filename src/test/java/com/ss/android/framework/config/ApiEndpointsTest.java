package com.ss.android.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.framework.IntentHelper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** The host table: each service host is its prefix on the region's suffix; the URLs of all of them follow app.api.base_url; links to the app's hosts are its own. */
@RunWith(RobolectricTestRunner.class)
public class ApiEndpointsTest {

    @Test
    public void hostsFollowTheRegionSuffixAndTheirUrlsTheBaseUrl() {
        // The primary region's suffix as the table holds it by default.
        assertEquals(".isnssdk.com", ApiEndpoints.hostSuffix);
        // The base URL property is set for the run, so the app's URL builders point at the stub
        // server's base.
        assertEquals(System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + "/api/830/service/app_event",
                ApiEndpoints.appEventPath);
        String base = System.getProperty(ApiStubServer.BASE_URL_PROPERTY);
        // Each builder is expected to yield the base followed by the path unchanged, whichever
        // service host it stands for.
        for (String url : new String[] {ApiEndpoints.buildMonitorUrl("/m"), ApiEndpoints.buildMonitorHttpUrl("/m"),
                ApiEndpoints.buildSubUrl("/m"), ApiEndpoints.buildChannelUrl("/m"), ApiEndpoints.buildRtLogUrl("/m"),
                ApiEndpoints.httpsPartnerUrl + "/m", ApiEndpoints.httpsOverseasAppUrl + "/m", ApiEndpoints.httpsOpenUrl + "/m",
                ApiEndpoints.httpVasUrl + "/m", ApiEndpoints.BASE_URL + "/m"}) {
            assertEquals(base + "/m", url);
        }
        assertEquals(base + "/faq/intelligent/", com.ss.android.application.app.core.BuzzApiUrls.faqUrl);
        assertEquals(System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + "/api/830/location/update",
                ApiEndpoints.locationUpdatePath);
        // outside the primary region a locale does not move the hosts
        assertFalse(ApiEndpoints.updateLocale(Locale.JAPAN));
        assertEquals(".isnssdk.com", ApiEndpoints.hostSuffix);

        // A URL counts as the app's only when its host ends in the app's suffix. Surrounding
        // spaces are tolerated, but the suffix inside a longer host is not accepted, and the
        // sslocal scheme is not an app URL.
        assertTrue(IntentHelper.isAppUrl("https://i.isnssdk.com/a/b"));
        assertTrue(IntentHelper.isAppUrl(" https://partner.isnssdk.com/x "));
        assertFalse(IntentHelper.isAppUrl("https://isnssdk.com.example.org/a"));
        assertFalse(IntentHelper.isAppUrl("sslocal://detail?id=1"));
    }
}
