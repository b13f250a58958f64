/*
 * Fetches the device location through Google Play services' fused provider, reverse-geocodes it
 * and keeps the result both in memory and in the "ss_location" preferences. The single instance,
 * made lazily by getInstance, connects its GoogleApiClient at construction; onConnected or
 * requestLocation then calls requestLocationUpdates, which asks for updates only after several
 * gates pass. A non-null update stops the updates and hands the fix to a background task that
 * geocodes it and writes the JSON and fix time under the instance lock. getCachedLocation and
 * isFresh read that stored fix time, which loadCachedLocation restores from preferences at start.
 */
package com.ss.android.framework.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.bytedance.common.antifraud.permission.PermissionChecker;
import com.bytedance.common.utility.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理位置获取相关的类
 */
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "b";

    /**
     * Lazily created singleton, guarded by the class lock that getInstance and stopUpdates take.
     */
    private static LocationHelper instance;

    private Context context;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private SharedPreferences preferences;

    /**
     * Milliseconds of the last stored geocoded fix; it is 0 until one is stored or read back,
     * which makes the cache stale and lets a new request through.
     */
    private long lastFixTime;
    /**
     * Milliseconds of the last request or received location; requestLocationUpdates refuses a new
     * request within 120000 ms (two minutes) of it.
     */
    private long lastRequestTime;
    /**
     * Counts onLocationChanged calls since the last reset; it resets when a location arrives or on
     * the fifth call.
     */
    private int retryCount;
    /**
     * Read only when a request is built, so a new value from setLocateInterval applies to the next
     * requestLocationUpdates, not to updates already running.
     */
    private int locateIntervalSeconds = 10;

    /** Seconds between location updates, from the server's "lbs_locate_interval"; 0 or less keeps the current one. */
    public void setLocateInterval(int seconds) {
        if (seconds > 0) {
            locateIntervalSeconds = seconds;
        }
    }

    /**
     * Last stored geocoded JSON with keys google_location and google_place; written only together
     * with lastFixTime under the instance lock.
     */
    private JSONObject cachedLocation;

    /**
     * Private, since instances come from getInstance. Connecting here starts the flow that ends in
     * onConnected; the cache is loaded whether or not Play services are present.
     */
    private LocationHelper(Context context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        preferences = this.context.getSharedPreferences("ss_location", Context.MODE_PRIVATE);

        if (isPlayServicesAvailable()) {
            googleApiClient.connect();
        }

        loadCachedLocation();
    }

    /**
     * Uses the application context from AppContextHolder, so the helper is not tied to an
     * Activity.
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper(AppContextHolder.getContext());
        }
        return instance;
    }

    /** Removes the location updates asked for, when a helper was made; the stored fix stays. */
    public static synchronized void stopUpdates() {
        // There is nothing to remove when no helper exists or its client is not connected.
        if (instance == null || !instance.googleApiClient.isConnected()) {
            return;
        }
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(instance.googleApiClient, instance);
        } catch (Exception e) {
            // The client may have disconnected meanwhile.
        }
    }

    /**
     * 主动发起地理位置获取的请求
     */
    public void requestLocation() {
        // Without Play services the client cannot connect, so nothing is requested. If the client
        // is not connected yet, connect() leads to onConnected, which requests the updates itself.
        if (!isPlayServicesAvailable()) {
            return;
        }
        if (googleApiClient.isConnected()) {
            requestLocationUpdates();
        } else {
            googleApiClient.connect();
        }
    }

    private void saveLocationAsync(final Location location) {
        // Geocoding may do network I/O, so it runs off the calling thread.
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                parseAndSaveLocation(location);
            }
        });
    }

    /**
     * 解析Google地理位置的信息并存到本地SharedPreference中
     */
    private void parseAndSaveLocation(Location location) {
        if (location == null) {
            return;
        }

        // A geocoder or JSON failure drops this fix silently; the cached JSON and lastFixTime stay
        // unchanged.
        try {
            JSONObject extra = new JSONObject();
            JSONObject googleLocationObject = new JSONObject();
            JSONObject googlePlaceObject = new JSONObject();

            // Locale.US keeps the address fields in one language whatever the device locale; at
            // most two results are asked for.
            Geocoder geocoder = new Geocoder(context, Locale.US);
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
            if (addresses == null) {
                return;
            }

            // only the first address that has coordinates is stored
            for (Address address : addresses) {
                if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                // Latitude and longitude come from the matched address, while altitude, accuracy
                // and provider come from the raw Location.
                googleLocationObject.put("latitude", address.getLatitude());
                googleLocationObject.put("longitude", address.getLongitude());
                googleLocationObject.put("altitude", location.getAltitude());
                googleLocationObject.put("accuracy", location.getAccuracy());
                googleLocationObject.put("provider", location.getProvider());
            /*
              Place
             */
                googlePlaceObject.put("name", address.getFeatureName());
                googlePlaceObject.put("country_name", address.getCountryName());
                googlePlaceObject.put("country_code", address.getCountryCode());
                googlePlaceObject.put("admin_area", address.getAdminArea());
                googlePlaceObject.put("sub_admin_area", address.getSubAdminArea());
                googlePlaceObject.put("locality", address.getLocality());
                googlePlaceObject.put("sub_locality", address.getSubLocality());
                googlePlaceObject.put("thoroughfare", address.getThoroughfare());
                googlePlaceObject.put("sub_thoroughfare", address.getSubThoroughfare());
                googlePlaceObject.put("postal_code", address.getPostalCode());

                JSONArray addressLines = new JSONArray();
                // getMaxAddressLineIndex is the last line's index; -1 gives no lines.
                for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                    String line = address.getAddressLine(j);
                    if (!StringUtils.isEmpty(line)) {
                        addressLines.put(line);
                    }
                }
                googlePlaceObject.put("address_lines", addressLines);
                googlePlaceObject.put("phone", address.getPhone());
                googlePlaceObject.put("premises", address.getPremises());
                googlePlaceObject.put("url", address.getUrl());

                extra.put("google_location", googleLocationObject);
                extra.put("google_place", googlePlaceObject);

                // The lock writes the time and JSON as a pair, so getCachedLocation never sees a
                // new time with an old JSON; apply() writes the preferences asynchronously.
                synchronized (this) {
                    SharedPreferences.Editor editor = preferences.edit();
                    lastFixTime = System.currentTimeMillis();
                    cachedLocation = extra;
                    editor.putLong("bd_fix_time", lastFixTime);
                    editor.putString("bd_loc_json", extra.toString());
                    editor.apply();
                }
                // Stops after the first usable address; if none has coordinates, nothing is stored
                // and the previous fix stays.
                break;
            }

        } catch (IOException | JSONException e) {
        }
    }

    /**
     * Restores the last fix at construction. A missing time reads as 0, and unparsable JSON leaves
     * cachedLocation null.
     */
    private synchronized void loadCachedLocation() {
        String cached = preferences.getString("bd_loc_json", null);
        lastFixTime = preferences.getLong("bd_fix_time", 0L);
        if (cached != null) {
            try {
                cachedLocation = new JSONObject(cached);
            } catch (JSONException e) {
            }
        }
    }

    public synchronized JSONObject getCachedLocation() {
        // The fix counts as stale once more than 432000 ms have passed; with lastFixTime 0
        // (nothing stored) the difference is the whole current time, so null is returned.
        if (System.currentTimeMillis() - lastFixTime > 432000L) {
            return null;
        }
        return cachedLocation;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        Logger.debug(TAG, "onConnected");
        // Both location permissions are needed; without them the connection stays open but nothing
        // is requested.
        if (!PermissionChecker.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                || !PermissionChecker.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        // The last known location is only logged here, not stored.
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (currentLocation != null) {
            Logger.debug(TAG, "current location: " + currentLocation.toString());
        }
        if (!PermissionHelper.hasPermissions(4)) {
            return;
        }
        requestLocationUpdates();
    }

    /**
     * Only logs the cause; nothing reconnects here, so the next requestLocation call connects
     * again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        // The connection has been interrupted.
        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            Logger.debug(TAG, "Disconnected. Please re-connect.");
        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            Logger.debug(TAG, "Network lost. Please re-connect.");
        }
    }

    /**
     * Failure is only logged; requestLocation tries connect() again on its next call.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.debug(TAG, "connect failed");
    }

    @SuppressLint("MissingPermission")
    protected void requestLocationUpdates() {
        if (!PermissionChecker.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                || !PermissionChecker.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }

        // Each gate returns without requesting: a call 100000 ms after lastRequestTime stops here,
        // while one 130000 ms after goes on to the fix-age check.
        long curTime = System.currentTimeMillis();
        if (curTime - lastRequestTime < 120000) {
            return;
        }
        // A stored fix younger than LocationProvider.VALID_DURATION_MS makes a new one
        // unnecessary.
        if (curTime - lastFixTime < LocationProvider.VALID_DURATION_MS) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        if (!isPlayServicesAvailable()) {
            return;
        }
        // Set before asking, so repeated calls within two minutes are refused even if no location
        // ever arrives.
        lastRequestTime = curTime;
        // With the default of 10 seconds the interval is 10000 ms, and updates may come as often
        // as every 5000 ms.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(locateIntervalSeconds * 1000L)
                .setFastestInterval(5 * 1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        Logger.debug(TAG, "startLocationUpdate");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every call counts; a non-null location, or the fifth call in a row without one, removes
        // the updates and resets the count. With five null calls, removal happens on the fifth.
        retryCount++;
        if (retryCount >= 5 || location != null) {
            retryCount = 0;
            if (retryCount > 0) {
                Logger.debug(TAG, "retry locate, times-->" + retryCount);
            }
            try {
                // Removal can throw once the client has disconnected; that is ignored.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            } catch (Exception e) {
            }
        }

        if (location == null) {
            return;
        }
        // Counts as a request, so requestLocationUpdates waits another two minutes.
        lastRequestTime = System.currentTimeMillis();
        saveLocationAsync(location);
        Logger.debug(TAG, "location received");
    }

    /**
     * True when freshness is no later than the fix time plus LocationProvider.VALID_DURATION_MS.
     */
    public boolean isFresh(long freshness) {
        return lastFixTime + LocationProvider.VALID_DURATION_MS >= freshness;
    }

    /**
     * Checked before each connect or request, since the client cannot work without Play services.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
