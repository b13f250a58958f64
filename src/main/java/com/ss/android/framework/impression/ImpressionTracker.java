/*
 * Operations that start and stop impression timing, either for one holder or for every holder of a
 * source.
 */
package com.ss.android.framework.impression;

public interface ImpressionTracker {
  void resumeAllImpressions(ImpressionSource source);
  void resumeImpression(ImpressionHolder holder);
  void pauseAllImpressions(ImpressionSource source);
  void pauseImpression(ImpressionHolder holder);
}
