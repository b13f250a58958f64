package com.ss.android.application.article.ad;

import com.ss.android.ad.core.Ad;

/**
 * Gives access to the Ad instance behind a piece of UI.
 */
public interface AdContext {
  /**
   * @return the ad instance
   */
  Ad getAd();
}
