// Stand-in for the download library (no registry serves it): its engine is not rebuilt; it finds a download
// of a url by the file named after the url's last path segment in the folder asked about.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.net.Uri;

import com.ss.android.socialbase.downloader.model.DownloadRequest;

import java.io.File;

public class Downloader {
    private static final Downloader INSTANCE = new Downloader();

    public static Downloader getInstance(Context context) {
        return INSTANCE;
    }

    /** The finished download of url in savePath, or null when that folder holds none. */
    public DownloadRequest getDownloadInfo(String url, String savePath) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name == null || savePath == null || !new File(savePath, name).isFile()) {
            return null;
        }
        return new DownloadRequest(url, savePath, name, DownloadRequest.STATUS_SUCCEED);
    }
}
