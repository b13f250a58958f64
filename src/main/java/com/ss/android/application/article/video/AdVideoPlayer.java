/*
 * Extends the ad video manager so that playback lifecycle events reach a VAST tracker built from
 * the config's ad items, and quartile and mute changes also reach the ad event reporter.
 * initialize creates the tracker, and the other overrides use it, so initialize must run first.
 * Each override also calls the superclass, but the order varies: URL, progress and pause notify
 * the tracker first, while completion, fullscreen, mute and play events call super first.
 * Per-instance flags make the quartile, two-second and ad-choice reports fire at most once.
 */
package com.ss.android.application.article.video;

import androidx.fragment.app.FragmentActivity;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.ad.vast.VastWrapperLoader;
import com.ss.android.player.Player;

public class AdVideoPlayer extends AdVideoManager {

  /**
   * One-shot flags. Each is set after its report, so the report never repeats for this instance.
   */
  private boolean hasTwoSecondReported;
  private boolean hasQuarterReported;
  private boolean hasHalfReported;
  private boolean hasThreeQuarterReported;
  private boolean hasAdChoiceClicked;
  /**
   * Last duration seen in onProgress. onCompletion reuses it to move the tracker's position to the
   * end.
   */
  private long duration;
  /**
   * Despite its name, this holds the previous mute value. It only counts once hasVisibilityState
   * is true, which makes the first call always report and later calls report only real changes.
   */
  private boolean wasVisible = true;
  private boolean hasVisibilityState = false;

  private VastWrapperLoader adTracker;

  @Override
  public void initialize(FragmentActivity activity, VideoConfig config) {
    super.initialize(activity, config);
    adTracker = new VastWrapperLoader(config.adItems);
  }

  @Override
  protected void onVideoUrlReady(String playUrl, String spilitString, Throwable error) {
    adTracker.setVideoUrl(playUrl);
    super.onVideoUrlReady(playUrl, spilitString, error);
  }

  @Override
  public void onPlayerStarted(Player player) {
    if (attachSurface() && state == 6) {
      adTracker.onPlayResumed();
    }
    super.onPlayerStarted(player);
  }

  @Override
  public void onPlayerPaused(Player player) {
    adTracker.onPlayStopped();
    super.onPlayerPaused(player);
  }

  @Override
  public void onProgress(Player player, long currentPosition, long duration) {
    this.duration = duration;
    // The tracker's duration is taken once, from the first progress callback. Later values only
    // update the field.
    if (adTracker.getDuration() == null) {
      adTracker.setDuration(duration);
    }
    // A zero duration skips the quartile checks and avoids dividing by zero.
    if (duration != 0) {
      float position = currentPosition * 1f / duration;
      // Because of the else-if chain, at most one quartile is reported per callback. If the first
      // callback arrives at 80%, the first quartile is reported now, the midpoint on the next
      // callback and the third quartile on the one after.
      if (!hasQuarterReported && position >= 0.25f) {
        adTracker.onFirstQuartile();
        AdEventReporter.reportFirstQuartile(adModel);
        hasQuarterReported = true;
      } else if (!hasHalfReported && position >= 0.5f) {
        adTracker.onMidpoint();
        AdEventReporter.reportMidpoint(adModel);
        hasHalfReported = true;
      } else if (!hasThreeQuarterReported && position >= 0.75f) {
        adTracker.onThirdQuartile();
        AdEventReporter.reportThirdQuartile(adModel);
        hasThreeQuarterReported = true;
      }
    }

    // This check does not depend on duration, so it still fires when the duration is 0.
    if (!hasTwoSecondReported && currentPosition >= 2000) {
      adTracker.onTwoSecondsPlayed();
      hasTwoSecondReported = true;
    }

    adTracker.updatePosition(currentPosition);
    super.onProgress(player, currentPosition, duration);
  }

  @Override
  public void onCompletion(Player player) {
    adTracker.onPlayCompleted();
    super.onCompletion(player);
    // If progress never reached 75%, the third quartile is reported to the tracker here but not to
    // the event reporter. The position is then set to the last known duration.
    if (!hasThreeQuarterReported) {
      adTracker.onThirdQuartile();
    }
    adTracker.updatePosition(duration);
  }

  @Override
  protected void updateMuteState(boolean mute) {
    super.updateMuteState(mute);
    // Example: calls with true, true, false report mute, then nothing, then unmute.
    if (hasVisibilityState) {
      // Only report when the mute state has changed.
      if (mute && wasVisible != mute) {
        adTracker.onMute();
        AdEventReporter.reportMute(adModel);
      } else if (!mute && wasVisible != mute) {
        adTracker.onUnmute();
        AdEventReporter.reportUnmute(adModel);
      }
    } else {
      // First call: always report the current mute state.
      if (mute) {
        adTracker.onMute();
        AdEventReporter.reportMute(adModel);
      } else {
        adTracker.onUnmute();
        AdEventReporter.reportUnmute(adModel);
      }
    }

    wasVisible = mute;
    hasVisibilityState = true;
  }

  @Override
  protected void applyFullscreen(boolean fullscreen, int visibility, boolean portait) {
    super.applyFullscreen(fullscreen, visibility, portait);
    if (fullscreen) {
      adTracker.onEnterFullscreen();
    } else {
      adTracker.onExitFullscreen();
    }
  }

  @Override
  public void onPlayEvent(int type, boolean play, String eventId) {
    super.onPlayEvent(type, play, eventId);

    // An ad-choice click is reported once per instance. A dislike needs the pop icon and that
    // exact event id, and it is reported every time it matches.
    if (!hasAdChoiceClicked && type == R.id.ad_choice && play) {
      adTracker.onAdChoiceClick();
      hasAdChoiceClicked = true;
    } else if (play && type == R.id.ad_pop_icon && "action_cell_dislike_click".equals(eventId)) {
      adTracker.onDislikeClick();
    }
  }

  @Override
  public boolean onInfo(Player player, int what, int extra) {
    // A load failure is reported only in preload mode, when info code 3 arrives before playback
    // has started.
    if (usePreload && what == 3 && !playbackStarted) {
      adTracker.onLoadFailed();
    }
    // The status code is overwritten on every info callback, so the most recent callback decides
    // it.
    if (what == -499794) {
      adTracker.setStatusCode(402);
    } else {
      adTracker.setStatusCode(200);
    }

    return super.onInfo(player, what, extra);
  }
}
