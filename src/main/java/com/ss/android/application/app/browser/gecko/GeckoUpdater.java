package com.ss.android.application.app.browser.gecko;

import android.content.Context;

import com.bytedance.common.utility.Logger;

import java.io.File;
import java.util.Set;

/**
 * Keeps the offline resource folders in step with the settings: one folder per enabled channel
 * under files/gecko, where each channel's resources are kept at their URL paths; folders of
 * channels no longer listed are removed. (The packages' download server is outside this build.)
 */
public class GeckoUpdater {
    private static final String TAG = "GeckoUpdater";

    public static File getRootDir(Context context) {
        return new File(context.getFilesDir(), "gecko");
    }

    public static void startUpdate(Context context) {
        GeckoSettings settings = GeckoSettings.getInstance();
        File root = getRootDir(context);
        Set<String> channels = settings.isEnabled() ? settings.getChannels() : java.util.Collections.<String>emptySet();
        File[] existing = root.listFiles();
        if (existing != null) {
            for (File dir : existing) {
                if (!channels.contains(dir.getName())) {
                    delete(dir);
                }
            }
        }
        for (String channel : channels) {
            File dir = new File(root, channel);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Logger.d(TAG, "cannot create " + dir);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
