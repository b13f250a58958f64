/*
 * Provides the holders a recorder pauses or resumes together, along with whether the source is
 * active and a resume check for each position.
 */
package com.ss.android.framework.impression;

import java.util.List;

public interface ImpressionSource {
  List<ImpressionHolder> getImpressions();

  boolean isActive();

  boolean canResumeImpression(int position, ImpressionHolder holder);
}
