// Stand-in for the download library (no registry serves it): the record of one download.
package com.ss.android.socialbase.downloader.model;

import java.io.File;

public class DownloadRequest {
    /** The status of a finished download. */
    public static final int STATUS_SUCCEED = -3;

    private final String url;
    private final String savePath;
    private final String name;
    private final int status;

    public DownloadRequest(String url, String savePath, String name, int status) {
        this.url = url;
        this.savePath = savePath;
        this.name = name;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetFilePath() {
        return new File(savePath, name).getPath();
    }
}
