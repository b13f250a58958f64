// Stand-in for the download library (no registry serves it): file checks of the downloader.
package com.ss.android.socialbase.downloader.utils;

import java.io.File;

public final class HttpUtils {
    private HttpUtils() {
    }

    /** Whether savePath/name is a file; allowEmpty also accepts a zero-length one. */
    public static boolean checkFileExists(String savePath, String name, boolean allowEmpty) {
        if (savePath == null || name == null) {
            return false;
        }
        File file = new File(savePath, name);
        return file.isFile() && (allowEmpty || file.length() > 0);
    }
}
