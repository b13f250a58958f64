/*
 * Forwards ad state events to the shared EventReporter. Each overload drops a null event and
 * otherwise passes it on unchanged, so the three differ only in the event type they accept.
 */
package com.ss.android.application.article.adsymphony.event;

import android.content.Context;

import com.ss.android.framework.statistic.event.EventReporter;

public class AdEventReporter {
  public static void report(Context context, AdStateEvents.CustomTagEvent event) {
    if(event == null){
      return;
    }

    EventReporter.reportEvent(event);
  }

  public static void report(Context context, AdStateEvents.BackSwitchFrontState state) {
    if (state == null) {
      return;
    }

    EventReporter.reportEvent(state);
  }

  public static void report(Context context, AdStateEvents.DetailBackFeedState state) {
    if (state == null) {
      return;
    }

    EventReporter.reportEvent(state);
  }
}
