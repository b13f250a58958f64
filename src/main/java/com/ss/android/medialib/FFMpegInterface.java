package com.ss.android.medialib;

/** Callbacks of a video cut run by FFMpegManager. */
public interface FFMpegInterface {
    /**
     * Marks the start of a cut, passing its end. Progress follows through onCutVideoProgress.
     */
    void onCutVideoStart(int cutEnd);

    void onCutVideoProgress(int progress);
}
