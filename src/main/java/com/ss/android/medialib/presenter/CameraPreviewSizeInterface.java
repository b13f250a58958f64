package com.ss.android.medialib.presenter;

/**
 * Receives the camera's preview width and height.
 */
public interface CameraPreviewSizeInterface {
    void previewSize(int width, int height);
}
