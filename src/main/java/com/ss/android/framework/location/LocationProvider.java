package com.ss.android.framework.location;

import android.location.Address;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The device's last known place, as the API client and the log SDK ask for it: the fix that
 * LocationHelper geocoded and stored.
 */
public class LocationProvider {
    /** How long a stored fix stays good (7.2 minutes), the age LocationHelper serves it to. */
    public static final long VALID_DURATION_MS = 432000L;

    private static final LocationProvider INSTANCE = new LocationProvider();

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    private LocationProvider() {
    }

    /** The stored place as an Address, or null when there is no fix or it is too old. */
    public Address getLastAddress() {
        // Without a stored fix there is no address.
        JSONObject cached = LocationHelper.getInstance().getCachedLocation();
        if (cached == null) {
            return null;
        }
        JSONObject location = cached.optJSONObject("google_location");
        JSONObject place = cached.optJSONObject("google_place");
        // Both objects are needed; a fix without a place, or the reverse, yields null.
        if (location == null || place == null) {
            return null;
        }
        // The locale only tags the Address; the field values are copied exactly as stored.
        Address address = new Address(Locale.US);
        // optDouble gives NaN for a missing coordinate.
        address.setLatitude(location.optDouble("latitude"));
        address.setLongitude(location.optDouble("longitude"));
        // The null fallback leaves missing fields null rather than "".
        address.setFeatureName(place.optString("name", null));
        address.setCountryName(place.optString("country_name", null));
        address.setCountryCode(place.optString("country_code", null));
        address.setAdminArea(place.optString("admin_area", null));
        address.setSubAdminArea(place.optString("sub_admin_area", null));
        address.setLocality(place.optString("locality", null));
        address.setSubLocality(place.optString("sub_locality", null));
        address.setThoroughfare(place.optString("thoroughfare", null));
        address.setSubThoroughfare(place.optString("sub_thoroughfare", null));
        address.setPostalCode(place.optString("postal_code", null));
        return address;
    }
}
