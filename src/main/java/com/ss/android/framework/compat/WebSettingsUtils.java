/*
 * Wraps a location time read and two WebView calls whose availability depends on SDK level,
 * through one implementation picked at Jelly Bean MR1 when the class loads. Below that level the
 * media setting does nothing and the user agent is null. From that level on, errors from either
 * call are caught, so the user agent can still come back null. getLocationTime reads
 * Location.getTime on every level.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.webkit.WebSettings;

public class WebSettingsUtils {
    static LegacyWebSettingsImpl webSettingsImpl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettingsImpl = new ModernWebSettingsImpl();
        } else {
            webSettingsImpl = new LegacyWebSettingsImpl();
        }
    }

    public static long getLocationTime(Location location) {
        return webSettingsImpl.getLocationTime(location);
    }

    public static void setMediaPlaybackGesture(WebSettings settings, boolean requireUserGesture) {
        webSettingsImpl.setMediaPlaybackGesture(settings, requireUserGesture);
    }

    /**
     * Callers must handle null: it comes back on older devices and whenever the platform call
     * throws.
     */
    public static String getDefaultUserAgent(Context context) {
        return webSettingsImpl.getDefaultUserAgent(context);
    }

    private static class LegacyWebSettingsImpl {
        public long getLocationTime(Location location) {
            // Returns the fix time in milliseconds since the epoch; a null location throws here.
            return location.getTime();
        }

        public void setMediaPlaybackGesture(WebSettings webSettings, boolean requireUserGesture) {
        }

        public String getDefaultUserAgent(Context context) {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class ModernWebSettingsImpl extends LegacyWebSettingsImpl {
        @Override
        public long getLocationTime(Location location) {
            return location.getTime();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setMediaPlaybackGesture(WebSettings webSettings, boolean requireUserGesture) {
            try {
                // true makes media in pages wait for a user gesture before playing; false lets it
                // start on its own.
                webSettings.setMediaPlaybackRequiresUserGesture(requireUserGesture);
            } catch (Throwable t) {
            }
        }

        @Override
        public String getDefaultUserAgent(Context context) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Throwable t) {

            }
            return null;
        }
    }
}
