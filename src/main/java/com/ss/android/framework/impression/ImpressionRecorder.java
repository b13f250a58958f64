/*
 * Accumulates, per impression key, how long impressions stay visible and hands the totals out as a
 * JSON array. The resume calls stamp a holder, and any group children, with an elapsed-realtime
 * start. The pause calls turn each stamped item into a pause event pushed onto a subject. That
 * pipeline waits for the item's statistic JSON and then adds the visible span to an info object
 * kept under the item's key. collectImpressions converts those infos to JSON with stay times in
 * seconds and wall-clock timestamps; drainImpressions also clears them. Calls covering a whole
 * source notify the listener once per call.
 */
package com.ss.android.framework.impression;

import android.os.SystemClock;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

class ImpressionRecorder implements ImpressionTracker {

  /**
   * Read once when the class loads; it gates only the per-item debug log written while collecting
   * with true.
   */
  private static boolean debugLogEnabled = SettingsManager
      .getInstance()
      .getImpressionDebugEnable();

  public final int recorderId;
  public final String recorderName;

  private final OnVisibilityChangedListener listener;
  private final EventParams statisticsRecorder;

  private final PublishSubject<ImpressionEvent> eventSubject;
  /**
   * One info per impression key; it accumulates across every pause of that key until a draining
   * collect clears the map.
   */
  private final Map<String, ImpressionInfo> impressionInfos = new ConcurrentHashMap<>();

  public ImpressionRecorder(int recorderId, String recorderName,
                            OnVisibilityChangedListener impressionListener, EventParams recorder) {

    this.recorderId = recorderId;
    this.recorderName = recorderName;
    listener = impressionListener;
    statisticsRecorder = recorder;

    eventSubject = PublishSubject.create();
    // Each pause event is combined with the JSON its statistic produces; the info is updated only
    // when that JSON arrives, and an event whose JSON fails is skipped so later events still count.
    eventSubject.flatMap(new Func1<ImpressionEvent, Observable<Pair<ImpressionEvent, JSONObject>>>() {
      @Override
      public Observable<Pair<ImpressionEvent, JSONObject>> call(
          final ImpressionEvent event) {
        // flatMap merges the inner observables, so if statistics emit asynchronously, pauses can
        // be applied in a different order from the one in which they were emitted.
        return event.impression.statistic.getObservable().map(
            new Func1<JSONObject, Pair<ImpressionEvent, JSONObject>>() {
              @Override
              public Pair<ImpressionEvent, JSONObject> call(JSONObject json) {
                return new Pair<>(event, json);
              }
            }
        ).onErrorResumeNext(Observable.<Pair<ImpressionEvent, JSONObject>>empty());
      }
    }).subscribe(new Observer<Pair<ImpressionEvent, JSONObject>>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onNext(Pair<ImpressionEvent, JSONObject> pair) {
        try {
          switch (pair.first.type) {
            case Pause:
              Logger.debug("ImpressionRecorder", "mProducer next inst" + pair.first.impression.key);
              updateImpressionInfo(pair.first, pair.second);
              break;
            case Resume:
              // This class only ever emits Pause events, so this branch is never reached from
              // here.
              break;
          }

        } catch (Throwable e) {
          // Exceptions are caught and logged so that one failing update does not end the
          // subscription for later events.
          CrashReporter.logException(e);
        }
      }
    });
  }

  private void updateImpressionInfo(ImpressionEvent event, JSONObject json) {
    final ImpressionHolder.ImpressionData impression = event.impression;
    Logger.debug("ImpressionRecorder", "updateImpressionInfo: " + impression.key);
    ImpressionInfo info = impressionInfos.get(impression.key);
    // The first pause for a key creates the info and copies the descriptive fields and
    // lastEventTime; later pauses update only the durations and extraJson.
    if (info == null) {
      info = new ImpressionInfo();
      info.commentId = impression.itemId;
      info.key = impression.key;
      info.type = impression.type;
      info.lastEventTime = event.eventTime;

      info.stayTime = 0;
      info.maxStayTime = 0;
      info.category = impression.category;
      info.source = impression.source;
      info.value = impression.value;
      info.extra = impression.extra;
      info.index = impression.index;
      info.title = impression.label;
      info.extraJson = json;

      impressionInfos.put(impression.key, info);
      Logger.debug("ImpressionRecorder", "updateImpressionInfo new: " + impression.key);
    }


    final long duration;
    {
      // Example: start 10000 and event 13500 add 3500 ms to stayTime and raise maxStayTime to 3500
      // if it was lower; a negative delta counts as 0.
      long delta = event.eventTime - event.startTime;
      duration = delta < 0 ? 0 : delta;
    }

    if (info.maxStayTime < duration) {
      info.maxStayTime = duration;
    }
    info.stayTime += duration;

    // The newest statistic JSON replaces the earlier one.
    info.extraJson = json;
  }

  @Override
  public void resumeAllImpressions(ImpressionSource src) {
    applyImpressionStates(src, true);
  }

  @Override
  public void pauseAllImpressions(ImpressionSource src) {
    applyImpressionStates(src, false);
  }

  private void applyImpressionStates(ImpressionSource src, boolean isResume) {
    if (src == null) {
      return;
    }

    // A resume is ignored for an inactive source, while a pause proceeds regardless.
    if (isResume && !src.isActive()) {
      return;
    }

    if (Logger.isDebugEnabled()) {
      Logger.debug("ImpressionRecorder", (isResume ? "resume" : "pause") + "AllImpression " + recorderName);
    }
    final List<ImpressionHolder> holders = src.getImpressions();
    if (holders == null || holders.isEmpty()) {
      return;
    }

    boolean hasImpressionValue = false;
    final int size = holders.size();
    for (int i = 0; i < size; i++) {
      final ImpressionHolder holder = holders.get(i);
      if (holder == null) {
        continue;
      }
      // has to check if it can be resumed
      boolean resumeImpression = isResume && src.canResumeImpression(i, holder);
      // A holder that cannot be resumed gets its time zeroed, so a later pause skips it (pause
      // requires time > 0).
      if (isResume && !resumeImpression) {
        holder.impression.time = 0;
        continue;
      }

      if (isResume) {
        // Per-holder notification is off here; the single listener call below covers the whole
        // batch.
        resumeImpressionInternal(holder, false);
      } else {
        pauseImpressionInternal(holder, false);
      }

      hasImpressionValue = true;
    }

    if (!hasImpressionValue) {
      return;
    }

    // Called once with true for resume or false for pause, when at least one non-null holder got
    // past the checks, even if the per-holder call then returned early.
    if (listener != null) {
      listener.onVisibilityChanged(isResume);
    }
  }

  @Override
  public void resumeImpression(ImpressionHolder holder) {
    resumeImpressionInternal(holder, true);
  }

  private void resumeImpressionInternal(ImpressionHolder holder, boolean notify) {
    if (holder == null) {
      return;
    }

    if (Logger.isDebugEnabled()) {
      Logger.debug("ImpressionRecorder", "resumeImpression "
          + holder.impression.key + " " + recorderName + " invokeHook " + notify);
    }

    // elapsedRealtime is monotonic, so measured spans are not affected by wall-clock changes.
    final long current = SystemClock.elapsedRealtime();
    // Example with a stored start of 5000: a resume at 5600 is ignored and keeps the start; a
    // resume at 7000 restarts at 7000, and the 5000 to 7000 span is never emitted as a pause.
    if (holder.impression.time > 0) {
      long interval = current - holder.impression.time;
      if (current >= holder.impression.time && interval < 1000) {
        return;
      } else if (Logger.isDebugEnabled()) {
        Logger.warn("ImpressionRecorder",
           "try to resume un-paused impression: " + holder.impression.itemId + " "
              + holder.impression.type + " " + holder.impression.time);
      }
    }

    holder.impression.time = current;
    // Children share the group's start time, so each child's pause measures from the same point.
    if (holder.impression.isGroup()) {
      ImpressionHolder.ImpressionGroup group = (ImpressionHolder.ImpressionGroup) holder.impression;
      for (ImpressionHolder.ImpressionData child: group.children) {
        child.time = current;
      }
    }

    if (notify && listener != null) {
      listener.onVisibilityChanged(true);
    }
  }

  @Override
  public void pauseImpression(ImpressionHolder holder) {
    // Unlike resumeImpression, this passes false, so a single-holder pause does not call the
    // listener.
    pauseImpressionInternal(holder, false);
  }

  private void pauseImpressionInternal(ImpressionHolder holder, boolean notify) {
    // A time of 0 or less means the impression is not running; a null key is skipped because infos
    // are stored by key.
    if (holder == null || holder.impression.key == null || holder.impression.time <= 0) {
      return;
    }

    if (Logger.isDebugEnabled()) {
      Logger.debug("ImpressionRecorder", "pauseImpression " + holder.impression.key + " " + recorderName);
    }

    // A group emits one event per child and none for itself; emitPauseEvent zeroes each child's
    // time, and the group's time is zeroed here.
    if (holder.impression.isGroup()) {
      ImpressionHolder.ImpressionGroup group = (ImpressionHolder.ImpressionGroup) holder.impression;
      for (ImpressionHolder.ImpressionData child: group.children) {
        emitPauseEvent(child);
      }
      group.time = 0;
    } else {
      emitPauseEvent(holder.impression);
    }

    if (notify && listener!=null) {
      listener.onVisibilityChanged(false);
    }
  }

  private void emitPauseEvent(ImpressionHolder.ImpressionData data) {
    final ImpressionEvent event = new ImpressionEvent();
    event.type = ImpressionEvent.Type.Pause;
    // startTime is read from the copy, and the original's time is zeroed only after the event has
    // been pushed.
    event.impression = data.copy();
    event.eventTime = SystemClock.elapsedRealtime();
    event.startTime = event.impression.time;
    eventSubject.onNext(event);
    Logger.debug("ImpressionRecorder", "mProducer.onNext" + event.impression.key
        + " " + recorderName);

    data.time = 0;
  }

  public JSONArray drainImpressions() {
    return collectImpressions(true);
  }

  /**
   * Passing true also writes debug logs and clears all infos afterwards; passing false leaves them
   * to keep accumulating.
   */
  JSONArray collectImpressions(boolean includeStillVisible) {
    JSONArray jsonArray = new JSONArray();
    try {
      final long ticks = SystemClock.elapsedRealtime();
      final long timeStamp = System.currentTimeMillis();

      for (ImpressionInfo impressionInfo : impressionInfos.values()) {
        // lastEventTime comes from the first pause's elapsed-realtime stamp, so an info with a
        // non-positive value is left out of the array.
        if (impressionInfo.lastEventTime <= 0) {
          continue;
        }

        // The stored extraJson object is modified in place and put into the array, so it keeps the
        // keys added here.
        JSONObject json = impressionInfo.extraJson == null ? new JSONObject() : impressionInfo.extraJson;
        json.put("type", impressionInfo.type);
        // Converts monotonic time to wall-clock time: with ticks 100000 and lastEventTime 40000,
        // the timestamp is now minus 60000 ms; if ticks is not ahead, the current time is used.
        json.put("timeStamp", ticks > impressionInfo.lastEventTime
           ? timeStamp - (ticks - impressionInfo.lastEventTime)
           : timeStamp);

        // Converts milliseconds to seconds, e.g. 3500 becomes 3.5; CommentImpressionUtils
        // multiplies "Stay Time" and "Max Stay Time" by 1000 to get milliseconds back.
        if (impressionInfo.stayTime > 0) {
          double stayTimeSec = impressionInfo.stayTime;
          stayTimeSec /= 1000;
          json.put("Stay Time", stayTimeSec);
        }

        if (impressionInfo.maxStayTime > 0) {
          double maxStayTimeSec = impressionInfo.maxStayTime;
          maxStayTimeSec /= 1000;
          json.put("Max Stay Time", maxStayTimeSec);
        }

        final int type = impressionInfo.type;
        switch (type) {
          // Only types 2 and 6 get "Comment ID", filled from the holder's item id.
          case 2:
          case 6:
            json.put("Comment ID", impressionInfo.commentId);
            break;
        }
        if (debugLogEnabled && includeStillVisible) {
          Logger.debug("ImpressionDebugTag",
              "Key :" + impressionInfo.key
                  + "Title :" + impressionInfo.title
                  + "TDur :" + impressionInfo.stayTime
                  + "MDur :" + impressionInfo.maxStayTime
              );
        }
        jsonArray.put(json);
      }
    } catch (Exception ex) {
      Crashlytics.logException(ex);
    }
    if (includeStillVisible) {
      impressionInfos.clear();
    }
    return jsonArray;
  }

  /**
   * A pause or resume record carrying a copy of the impression data, its start time and the
   * elapsed-realtime moment it was emitted.
   */
  private static class ImpressionEvent {

    public enum Type {
      Pause,
      Resume,
    }

    public Type type;
    public ImpressionHolder.ImpressionData impression;
    public long startTime;
    public long eventTime;
  }

  private static class ImpressionInfo {
    public int type;
    public String key;
    public String commentId;
    public long lastEventTime;  // elapsed realtime of the first pause recorded for this key
    public long stayTime;
    public long maxStayTime;
    public String category;
    public String source;
    public long value;
    public String extra;
    public int index;
    public String title;
    public JSONObject extraJson;
  }

  /**
   * Receives true after resumes and false after pauses.
   */
  public interface OnVisibilityChangedListener {
    void onVisibilityChanged(boolean visible);
  }

}
