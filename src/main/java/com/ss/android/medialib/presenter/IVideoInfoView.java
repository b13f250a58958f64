package com.ss.android.medialib.presenter;

import android.graphics.Bitmap;

/** Receives the stream info VideoInfoPresenter reads: duration, video size and thumbnail size. */
public interface IVideoInfoView {
    /**
     * The method names are spelled as they stand, and implementers must match them. The thumb
     * variant also passes the bitmap.
     */
    void videoInfoSucess(int duration, int width, int height, int thumbWidth, int thumbHeight);

    void videoInfoSucessWithThumb(int duration, int width, int height, int thumbWidth, int thumbHeight, Bitmap thumb);

    void videoInfoFail();
}
