/*
 * Process-wide holder for the image-loading error handler and the download result listener,
 * created on the first getInstance call. Callers register both through the register overloads or
 * the setters. The getters return whatever was set last, or null before any registration.
 */
package com.ss.android.application.app.image.config;

import com.ss.android.application.app.image.listener.ImageResultListener;

public class ImageConfig {

  private static ImageConfig instance;

  private ImageConfig() {
  }

  public static ImageConfig getInstance() {
    if (instance == null) {
      instance = new ImageConfig();
    }
    return instance;
  }

  /**
   * set error handler
   */
  public void setErrorHandler(ErrorHandler handler) {
    errorHandler = handler;
  }

  /** The application's start registers its image error handler and its download listener here. */
  public void register(ErrorHandler handler) {
    setErrorHandler(handler);
  }

  /**
   * Same as setDownloadListener; a later call replaces the earlier listener.
   */
  public void register(ImageResultListener listener) {
    setDownloadListener(listener);
  }

  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  public void setDownloadListener(ImageResultListener listener) {
    this.downloadListener = listener;
  }

  public ImageResultListener getDownloadListener() {
    return downloadListener;
  }

  private ErrorHandler errorHandler;
  private ImageResultListener downloadListener;
}
