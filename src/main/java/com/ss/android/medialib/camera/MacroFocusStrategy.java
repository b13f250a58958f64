/*
 * Focuses an android.hardware.Camera for close-up subjects by switching it to macro focus mode and
 * starting an autofocus run. When that run reports back, it switches the camera to auto focus
 * mode, and if the macro run failed it starts one more autofocus pass with no callback. Exceptions
 * are printed and swallowed, so callers never see a failure.
 */
package com.ss.android.medialib.camera;

import android.hardware.Camera;

/**
 * 增加 Macro 对焦支持
 */
class MacroFocusStrategy implements FocusStrategy {
    private static final String TAG = "FocusStrategy";

    @Override
    public void focusCamera(final Camera camera, Camera.Parameters parameters) {
        try {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            camera.setParameters(parameters);

            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    try {
                        Camera.Parameters afParams = camera.getParameters();
                        afParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(afParams);

                        if (!success) {
                            // focusing failed, try once more in auto mode without a callback
                            camera.autoFocus(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
