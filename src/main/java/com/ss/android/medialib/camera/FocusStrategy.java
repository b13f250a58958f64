package com.ss.android.medialib.camera;

import android.hardware.Camera;

/** One way of focusing the camera with its current parameters. */
interface FocusStrategy {
    /**
     * Gets the camera together with its parameters. What a strategy sets and when it applies the
     * parameters is up to that strategy.
     */
    void focusCamera(Camera camera, Camera.Parameters parameters);
}
