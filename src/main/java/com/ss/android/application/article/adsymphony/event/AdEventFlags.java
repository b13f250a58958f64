/*
 * Per-ad one-way flags. Each starts false and can only be set to true, so the show and fetch
 * events they guard are each sent at most once per model.
 */
package com.ss.android.application.article.adsymphony.event;

public class AdEventFlags {
  private boolean backSwitchFrontReported = false;
  private boolean detailBackFeedReported = false;

  public boolean isBackSwitchFrontReported() {
    return backSwitchFrontReported;
  }

  public void markBackSwitchFrontReported() {
    backSwitchFrontReported = true;
  }

  public boolean isDetailBackFeedReported() {
    return detailBackFeedReported;
  }

  public void markDetailBackFeedReported() {
    detailBackFeedReported = true;
  }
}
