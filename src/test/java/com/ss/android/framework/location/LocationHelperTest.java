package com.ss.android.framework.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.location.Address;
import android.location.Location;

import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A fix from the location service is geocoded, kept in "ss_location" and served to the API client as the last address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.GeocoderAnswer.class)
public class LocationHelperTest {

    /** The device's geocoding service: answers the test's address for any point. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Empty by default. The field is static, so whatever is set stays in place for later tests
         * in the same JVM.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Test
    public void aFixIsGeocodedKeptAndServedWithItsAddressLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The address carries the same coordinates as the fix below.
        Address found = new Address(Locale.US);
        found.setLatitude(35.68);
        found.setLongitude(139.76);
        found.setCountryCode("JP");
        found.setLocality("Tokyo");
        found.setAddressLine(0, "1 Chiyoda");
        GeocoderAnswer.answer = Collections.singletonList(found);
        Location fix = new Location("fused");
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);

        // The loop below sleeps without idling the main looper, so the address is expected from
        // work off the main thread.
        LocationHelper.getInstance().onLocationChanged(fix);

        Address last = null;
        long end = System.currentTimeMillis() + 30000;
        while ((last = LocationProvider.getInstance().getLastAddress()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(last);
        assertEquals("JP", last.getCountryCode());
        assertEquals("Tokyo", last.getLocality());
        // bd_loc_json holds the kept JSON. An absent key yields "{}", and the lookup of
        // google_place then throws.
        JSONObject saved = new JSONObject(app.getSharedPreferences("ss_location", 0).getString("bd_loc_json", "{}"));
        assertEquals("1 Chiyoda", saved.getJSONObject("google_place").getJSONArray("address_lines").getString(0));
    }
}
