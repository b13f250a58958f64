package com.ss.android.medialib.camera;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;

/**
 * Autofocus once and retry a single time, with no callback, if the first attempt fails.
 */
class AutoFocusStrategy implements FocusStrategy{

	@Override
	public void focusCamera(Camera camera, Parameters parameters) {
		try {
			//Focus mode to auto
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(parameters);
			// Start auto focus; the callback resets the focus mode and
			// retries auto focus once if it failed
			camera.autoFocus(new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					Parameters para = camera.getParameters();
					para.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					camera.setParameters(para);
					if(!success){
						// Passing null means a second failure is ignored and does not loop.
						camera.autoFocus(null);
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
