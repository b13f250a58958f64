/*
 * Wraps the legacy android.hardware.Camera API for a recording screen: it picks and opens a camera
 * by facing, sets display rotation, preview size, focus mode and frame rate, starts the preview on
 * a SurfaceTexture, and turns taps and pinch distances into focus areas and zoom levels. The
 * opened camera index sCamIdx and the preview size sWidth/sHeight are instance state shared across
 * calls. getCamera or changeCamera must set sCamIdx before initCamera uses it for rotation.
 * Rotation and preview-size results are pushed out through the two optional listener interfaces.
 */
package com.ss.android.medialib.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ss.android.medialib.common.LogUtil;
import com.ss.android.medialib.presenter.CameraPreviewSizeInterface;
import com.ss.android.medialib.presenter.CameraRotationInterface;
import com.ss.android.medialib.util.RectUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class OldCameraManager {
  private static final String TAG = "IESCameraManager";
  /**
   * setupCallback's loop runs from 0 through this value inclusive, so it queues four buffers.
   */
  private static final int NUM_BUFFERS = 3;
  /**
   * Index of the camera opened last; initCamera passes it to setCameraDisplayOrientation, so it
   * must be set before initCamera runs.
   */
  public int sCamIdx = 0;

  private CameraRotationInterface sCameraRotationInterface;

  public void setsCameraRotationInterface(
      CameraRotationInterface cameraRotationInterface) {
    sCameraRotationInterface = cameraRotationInterface;
  }

  private CameraPreviewSizeInterface sCameraPreviewSizeInterface;

  public void setCameraPreviewSizeInterface(
      CameraPreviewSizeInterface previewSizeInterface) {
    sCameraPreviewSizeInterface = previewSizeInterface;
  }

  public int getsWidth() {
    return sWidth;
  }

  public int getsHeight() {
    return sHeight;
  }

  /**
   * Preview and picture size; stays 0 until getBestMatchCameraPreviewSize runs with a preview-size
   * listener set, and becomes -1 if no size matched there.
   */
  public int sWidth;
  public int sHeight;
  /**
   * Static, so it is filled once per process from the supported sizes of whichever camera
   * initCamera sees first, and all instances share it.
   */
  public static LinkedList<Pair<Integer, Integer>> resolutionList;

  /**
   * Clears the preview callback and stops the preview before releasing; any exception is ignored
   * so the caller can continue. A null camera does nothing.
   */
  public void releaseCamera(Camera camera) {
    if (camera != null) {
      try {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
      } catch (Exception e) {}
    }
  }

  /**
   * Opens the first camera matching facing, releasing the old one first so two cameras are never
   * held together. For front facing, the sole camera is accepted on a one-camera device; back
   * facing has no such fallback. Returns the new camera, null if its preview failed to start (it
   * is then already released), or the unchanged old camera when none matches.
   */
  public Camera changeCamera(Context context, Camera camera,
                             SurfaceTexture sTexture, SurfaceHolder holder,
                             int facing, Camera.PreviewCallback callback) {
    Camera cameraNew = null;
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int numCameras = Camera.getNumberOfCameras();
    for (int i = 0; i < numCameras; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ||
            numCameras == 1) {

          releaseCamera(camera);
          cameraNew = Camera.open(i);
          sCamIdx = i;

          initCamera(context, cameraNew, holder, sWidth, sHeight, callback);
          return startPreviewChecked(cameraNew, sTexture) ? cameraNew : null;
        }
      } else {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          releaseCamera(camera);
          cameraNew = Camera.open(i);
          sCamIdx = i;

          initCamera(context, cameraNew, holder, sWidth, sHeight, callback);
          return startPreviewChecked(cameraNew, sTexture) ? cameraNew : null;
        }
      }
    }
    // no matching camera found, keep the current one
    return camera;
  }

  /**
   * Reads the camera's private mHasPermission field via reflection; returns false for a null
   * camera and throws if the field is absent.
   */
  private boolean hasPermission(Camera camera)
      throws NoSuchFieldException, IllegalAccessException {
    if (camera == null) {
      return false;
    }
    Field field = camera.getClass().getDeclaredField("mHasPermission");
    if (null != field) {
      field.setAccessible(true);
      Object obj = field.get(camera);
      return (Boolean) obj;
    }
    return true;
  }

  /**
   * The width and height arguments are not what gets applied; the sizes come from sWidth and
   * sHeight after getBestMatchCameraPreviewSize. The context is cast to Activity for rotation, and
   * any failure, including that cast, is logged and swallowed.
   */
  public void initCamera(Context context, Camera camera, SurfaceHolder holder,
                         int width, int height, Camera.PreviewCallback callback) {

    try {
      setCameraDisplayOrientation(((Activity) context), sCamIdx, camera);
      if (camera != null) {
        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();

        if (resolutionList == null) {
          resolutionList = new LinkedList<>();
          for (Camera.Size size : previewSizes) {
            Log.e("shaokai", size.width + " " + size.height);
            resolutionList.add(new Pair<>(size.width, size.height));
          }
        }

        // Must run before the parameters are built, because it updates the sWidth and sHeight used
        // just below.
        getBestMatchCameraPreviewSize(previewSizes);

        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(sWidth, sHeight);

        parameters.setPictureSize(sWidth, sHeight);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

        List<String> focusModes = parameters.getSupportedFocusModes();

        // Continuous video focus is set only when the camera lists it; otherwise the current focus
        // mode stays.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
          parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        parameters.setPreviewFrameRate(30);
        // setParameters throws a RuntimeException on values the device rejects, which lands in the
        // catch below.
        camera.setParameters(parameters);
        int remaxframe = parameters.getPreviewFrameRate();
        parameters.getSupportedPreviewSizes();
        Log.i("wz-videoRecord", "sup preview fps : " + remaxframe);
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e(TAG, "Init Camera failed!!!");
    }
  }

  public void startPreview(Camera camera, SurfaceTexture texture) {
    startPreviewChecked(camera, texture);
  }

  /**
   * Returns false when the camera was released after a failure.
   */
  private boolean startPreviewChecked(Camera camera, SurfaceTexture texture) {
    if (camera != null && texture != null) {
      LogUtil.d(TAG, "startPreview...");
      try {
        camera.setPreviewTexture(texture);
        camera.startPreview();
      } catch (Exception e) {
        e.printStackTrace();
        LogUtil.e(TAG, "startPreview: Error " + e.getMessage());
        try {
          camera.release();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
        return false;
      }
    } else {
      LogUtil.d(TAG, "Camera || SurfaceTexture is null.");
    }
    return true;
  }

  /**
   * index is a CameraInfo facing constant; the first camera with that facing is opened, or the
   * only camera on a one-camera device. A camera that fails to open is skipped and the search
   * continues, and null is returned when nothing opens. sCamIdx changes only on success.
   */
  public Camera getCamera(int index) {
    Camera cam;

    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int numCameras = Camera.getNumberOfCameras();
    for (int i = 0; i < numCameras; i++) {
      cam = null;

      try {
        Camera.getCameraInfo(i, cameraInfo);
        if (cameraInfo.facing == index || numCameras == 1) {
          cam = Camera.open(i);
          if (cam != null) {
            cam.setParameters(cam.getParameters());
          }
          sCamIdx = i;
          return cam;
        }
      } catch (RuntimeException e) {
        Log.e("Your_TAG", "Camera failed to open: " + e.getLocalizedMessage());
        if (cam != null) {
          try {
            cam.release();
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public Camera getFrontCamera() {
    return getCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  public Camera getBackCamera() {
    return getCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int rotation = activity
        .getWindowManager().getDefaultDisplay().getRotation();
    int degrees = 0;
    // Any rotation value outside the four constants leaves degrees at 0.
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    Log.e("shaokai", "rotation=" + degrees);
    int result;
    // Example: a front sensor at 270 with the screen at 90 gives (270+90)%360=0, then
    // (360-0)%360=0; a back sensor at 90 with the screen at 0 gives (90-0+360)%360=90.
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation + degrees) % 360;
      result = (360 - result) % 360; // compensate the mirror
    } else {
      result = (info.orientation - degrees + 360) % 360;
    }
    camera.setDisplayOrientation(result);

    if (sCameraRotationInterface != null) {
      Log.e("shaokai", "摄像头偏转角度: " + result);
      sCameraRotationInterface.onCameraRotationChanged(result);
    } else {
      Log.e("shaokai", "找不到摄像头偏转角度的回调!!!!!!!!!!!!!");
    }
  }

  /**
   * An exact 1280x720 entry ends the search at once. A null list returns without changing
   * anything. If no size qualifies, -1 by -1 is reported.
   */
  private void getBestMatchCameraPreviewSize(List<Camera.Size> sizes) {
    int tempLen = 0;
    int bestWidth = -1, bestHeight = -1;
    if (null == sizes) {
      return;
    }
    for (Camera.Size previewSize : sizes) {
      int width = previewSize.width;
      int height = previewSize.height;

      if (width == 1280 && height == 720) {
        bestWidth = width;
        bestHeight = height;
        break;
      }
      // keep the tallest size that is close to 16:9
      int dif = width * 9 - height * 16;
      // dif is the cross-multiplied aspect difference: 1920x1080 gives 0 and 854x480 gives 6, both
      // accepted, while 640x480 gives -1920 and is rejected.
      if (Math.abs(dif) < 32) {
        if (tempLen < height) {
          tempLen = height;
          bestWidth = width;
          bestHeight = height;
        }
      }
    }
    // Without a listener the size found is dropped and sWidth/sHeight keep their old values.
    if (sCameraPreviewSizeInterface != null) {
      sCameraPreviewSizeInterface.previewSize(bestWidth, bestHeight);
      sWidth = bestWidth;
      sHeight = bestHeight;
    }
  }

  /**
   * setPreviewCallbackWithBuffer delivers frames only into buffers queued with addCallbackBuffer,
   * so each buffer must hold one full preview frame.
   */
  private void setupCallback(final Camera camera,
                             Camera.PreviewCallback callback,
                             int bufferSize) {
    camera.setPreviewCallbackWithBuffer(callback);
    for (int i = 0; i <= NUM_BUFFERS; i++) {
      camera.addCallbackBuffer(new byte[bufferSize]);
    }
  }

  /**
   * Maps a tap on the view into the camera's -1000..1000 focus space. Example: on a 1080-wide view
   * a tap at x=540 gives centerX=(int)(2000*540/1080)-1000=0; with density 3 and coefficient 1 the
   * area is (int)(60*3+0.5)=180, so left=-90 and right=90. rleft is passed on as the rotation.
   */
  public Rect calculateTapArea(Context ct, SurfaceView view, float x, float y, float coefficient, int rleft) {
    int areaSize = Float.valueOf(dip2Px(ct, 60) * coefficient).intValue();
    int centerX = (int) (2000 * x / view.getWidth()) - 1000;
    int centerY = (int) (2000 * y / view.getHeight()) - 1000;
    int left = clamp(centerX - areaSize / 2, -1000, 1000);
    int top = clamp(centerY - areaSize / 2, -1000, 1000);
    // Near the low edge the box is shifted inward and keeps its full size; near the high edge the
    // far side is clamped, so the box shrinks.
    RectF rectF = new RectF(left, top, clamp(left + areaSize), clamp(top + areaSize));
    Log.e("shaokai", rectF.toString());
    Rect focusRect = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    // Rotates the rect in place to match the display orientation.
    RectUtils.rotateRectForOrientation(rleft, new Rect(-1000, -1000, 1000, 1000), focusRect);
    // The rect is already in -1000..1000; each edge is clamped back into it after the rotation.
    Rect meteringRect = new Rect(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom);

    meteringRect.left = OldCameraManager.clamp(meteringRect.left);
    meteringRect.right = OldCameraManager.clamp(meteringRect.right);
    meteringRect.top = OldCameraManager.clamp(meteringRect.top);
    meteringRect.bottom = OldCameraManager.clamp(meteringRect.bottom);

    return meteringRect;
  }

  private static int clamp(int x, int min, int max) {
    if (x > max)
      return max;
    if (x < min)
      return min;
    return x;
  }

  private static int clamp(int x) {
    return clamp(x, -1000, 1000);
  }

  public void setZoom(Camera camera, int zoom) {
  }

  /**
   * Returns 1 when there is no camera.
   */
  public int getZoom(Camera camera) {
    return camera != null ? camera.getParameters().getZoom() : 1;
  }

  /**
   * Turns a pinch into a zoom level relative to start. Example: maxZoom 30, start 10, a distance
   * change of 200 and relLen 1000 give (int)(1.15*0.2*30)=6, so zoom 16, then clamped to
   * 1..maxZoom. A maxZoom of 1 leaves the zoom unchanged.
   */
  public void setZoom(Camera camera, int start, float oldDist, float newDist, int relLen) {
    if (camera != null) {
      int maxZoom = camera.getParameters().getMaxZoom();
      Camera.Parameters mParams = camera.getParameters();
      if (1 != maxZoom) {
        int zoom = (int) ((1.15 * (newDist - oldDist) / relLen) * maxZoom) + start;
        if (zoom < 1)
          zoom = 1;
        zoom = zoom <= maxZoom ? zoom : maxZoom;
        mParams.setZoom(zoom);
        camera.setParameters(mParams);
      }
    }
  }

  /**
   * Adds 0.5 so a later int cast rounds to nearest: 60dp at density 3 gives 180.5, which truncates
   * to 180.
   */
  public static float dip2Px(Context ctx, float dipValue) {
    float scale = ctx.getResources().getDisplayMetrics().density;
    return dipValue * scale + 0.5f;
  }
}
