package com.ss.android.medialib.presenter;

/**
 * Receives the camera's new rotation when it changes.
 */
public interface CameraRotationInterface {
    void onCameraRotationChanged(int rotation);
}
