/*
 * Callback pair for an image load: onStart when it begins, onResult with the loaded ImageEntity.
 */
package com.ss.android.application.app.image.config;

import com.ss.android.application.app.image.ImageEntity;

public interface ImageLoadCallback {
  void onStart();

  void onResult(ImageEntity imageEntity);
}
