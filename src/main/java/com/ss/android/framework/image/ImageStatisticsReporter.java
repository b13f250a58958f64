/*
 * Passes each image load result on to the shared sample reporter, silently dropping any result
 * that arrives without either a context or an event.
 */
package com.ss.android.framework.image;

import android.content.Context;

import com.ss.android.application.app.imagecache.HttpLoadEvent;
import com.ss.android.application.app.image.listener.ImageResultListener;
import com.ss.android.framework.statistic.ApiSampleReporter;

public class ImageStatisticsReporter implements ImageResultListener {
  @Override
  public void onImageResult(Context context, HttpLoadEvent event) {
    if (context == null || event == null)
      return;

    ApiSampleReporter.getInstance().reportSample(context, event);
  }
}
