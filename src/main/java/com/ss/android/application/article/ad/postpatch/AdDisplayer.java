package com.ss.android.application.article.ad.postpatch;

import android.view.ViewGroup;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * Drives an ad shown over a finished video: progress calls request it, show puts it on screen, and
 * lifecycle calls pass through.
 */
public interface AdDisplayer {
  /** Display ad. */
  void show(ViewGroup container, AdSource source, EventParams infoHelper);

  /** @param currentTime relatively to video start point (eg: video progress-- 200s) */
  void onProgress(
      ViewGroup container, AdSource source, long currentTime, long duration, Article groupInfo);

  /** @param displayTime display time in milliseconds */
  void onDisplayTimeChange(long displayTime);

  /** Release resource. */
  void release();

  /** Called when the page resumes. */
  void onResume();

  /** Called when the page pauses. */
  void onPause();
}
