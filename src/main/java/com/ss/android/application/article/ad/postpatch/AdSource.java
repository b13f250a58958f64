package com.ss.android.application.article.ad.postpatch;

import com.ss.android.application.article.ad.model2.EmbeddedAdItem;

/**
 * Holds one ad slot for the player; a request is made once, then the ad is filled in by setAd when
 * it arrives.
 */
public interface AdSource {
  void setAd(EmbeddedAdItem ad);

  /** @return is ad requested */
  boolean isRequested();

  /** @return the loaded ad, or null */
  EmbeddedAdItem getAd();

  /** @return can request/show ad */
  boolean canShow();

  /** @return insert position for request ad */
  String getAdFrom();

  /** Marks the ad as requested. */
  void markRequested();
}
