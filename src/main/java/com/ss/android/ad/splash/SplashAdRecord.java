/*
 * Holds one cached splash resource: its cache time, file path, media type and canvas info. It is
 * the type handed to SplashAdNetwork.saveAdRecord and saveAdFile.
 */
package com.ss.android.ad.splash;

import com.ss.android.ad.splash.core.model.SplashCanvasInfo;

public final class SplashAdRecord {

    private long cacheTime;

    private String filePath;

    private int mediaType;

    private SplashCanvasInfo canvasInfo;

    /**
     * The int isVideo argument is stored as mediaType.
     */
    public SplashAdRecord(long mCacheTime, String mFilePath, int isVideo,
                          SplashCanvasInfo canvasInfo) {
        this.cacheTime = mCacheTime;
        this.filePath = mFilePath;
        this.mediaType = isVideo;
        this.canvasInfo = canvasInfo;
    }
}
