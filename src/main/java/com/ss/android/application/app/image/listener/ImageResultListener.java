/*
 * Callback that receives the HttpLoadEvent of an image load together with a Context.
 */
package com.ss.android.application.app.image.listener;

import android.content.Context;

import com.ss.android.application.app.imagecache.HttpLoadEvent;

public interface ImageResultListener {

  void onImageResult(Context context, HttpLoadEvent event);

}
