/*
 * Acts as a lazily created, process-wide VideoPlayer that forwards each call to one current
 * player, picked from a cache of players keyed by integer type. Switching methods release the
 * current player, which drops it from the cache, and then take the type-3 or type-2 entry,
 * building it on first use. Most forwarding methods return a fixed default when no player is
 * current. The resume-pending flag links onPause and restoreAfterFullscreen: while it is set in
 * fullscreen, pausing stops the player, and restoring clears the flag after scheduling the
 * status-bar change.
 */
package com.ss.android.application.article.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.degrade.DegradeVideoController;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoCenter implements VideoPlayer {

  private final static String TAG = "VideoCenter";

  /**
   * Cache of players by type, filled by getOrCreatePlayer. release removes an entry by value, so
   * the next request for that type builds a new instance.
   */
  private Map<Integer, VideoPlayer> players = new HashMap<>();
  /**
   * Target of every forwarded call; null before the first switch and after a successful release.
   */
  private VideoPlayer currentPlayer;
  private static VideoCenter instance;
  private Handler handler = new Handler();
  private boolean resumePending; // while set, pausing in fullscreen stops the player instead

  /**
   * Cleared on each onResume and read through isStopped.
   */
  private boolean stopped = false;

  private VideoCenter() {

  }

  /**
   * Creates the instance on the first call. The second null check inside the lock stops two
   * threads that both saw null from each building one.
   */
  public static VideoCenter getInstance() {
    if (instance == null) {
      synchronized (VideoCenter.class) {
        if (instance == null) {
          instance = new VideoCenter();
        }
      }
    }
    return instance;
  }


  /**
   * Returns the cached player for a type, or builds and caches one for types 0 to 7. Types 0 and 1
   * get separate ArticleVideoPlayer instances. An unknown type such as 9 caches null under 9, so
   * that call and every later call for 9 return null.
   */
  private VideoPlayer getOrCreatePlayer(int playerType) {
    if (players.containsKey(playerType)) {
      return players.get(playerType);
    }
    VideoPlayer player = null;
    if (playerType == 0) {
      player = new ArticleVideoPlayer();
    } else if (playerType == 1) {
      player = new ArticleVideoPlayer();
    } else if (playerType == 2) {
      player = new ArticleVideoController();
    } else if (playerType == 3) {
      player = new GifVideoManager();
    } else if (playerType == 4) {
      player = new YoutubeVideoController();
    } else if (playerType == 5) {
      player = new AdVideoManager();
    } else if (playerType == 6) {
      player = new SimpleVideoPlayer();
    } else if (playerType == 7) {
      player = new VideoPlayerPresenter();
    }

    players.put(playerType, player);
    return player;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public void applyLocale(Activity context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      VideoPlayer player = getOrCreatePlayer(4);
      if (player != null && player instanceof YoutubeVideoController) {
        YoutubeVideoController.initPlayer(context);
        try {
          Configuration configuration = context.getResources().getConfiguration();
          configuration.locale = AppData.getInstance().getCurrentLocale();
          context.getResources()
              .updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } catch (Throwable ex) {
          // Do nothing
        }
      }
    }
  }

  private VideoPlayer getCurrentPlayer()  {
    return currentPlayer;
  }

  /**
   * Releasing first removes the old player from the cache. If its release reports false, it stays
   * cached, but currentPlayer is still replaced.
   */
  public void switchToLocalPlayer() {
    releasePlayer();
    currentPlayer = getOrCreatePlayer(3);
  }


  public void switchToEmbedPlayer() {
    releasePlayer();
    currentPlayer = getOrCreatePlayer(2);
  }


  /**
   * Releases with audio, as both switch methods need before choosing a new player.
   */
  public void releasePlayer() {
    release(true);
  }
  @Override
  public void initialize(FragmentActivity activity, VideoConfig config) {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().initialize(activity, config);
    }
  }

  @Override
  public void setProgressListener(PlaybackProgressListener listener) {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().setProgressListener(listener);
    }
  }

  @Override
  public void onPlayEvent(int code, boolean isAuto, String params) {

  }

  @Override
  public VideoPlayerView getRenderView() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().getRenderView();
    }
    return null;
  }

  @Override
  public void loadVideo(Article article, int minWidth, int videoIndex, boolean cacheLock,
      ItemFilter filter) {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().loadVideo(article, minWidth, videoIndex, cacheLock, filter);
    }
  }

  @Override
  public void loadAdVideo(final AdItem adItem, boolean cacheLock, boolean mute, int width,
      int height) {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().loadAdVideo(adItem, cacheLock, mute, width, height);
    }
  }

  @Override
  public void onStart() {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().onStart();
    }
  }


  @Override
  public void onStop() {
    // The stop is forwarded only while the player reports it is playing; otherwise the call does
    // nothing.
    if (getCurrentPlayer() != null && getCurrentPlayer().isPlaying()) {
      getCurrentPlayer().onStop();
    }
  }

  @Override
  public boolean release(boolean releaseAudio) {
    // With no current player there is nothing to release, so the result is true.
    boolean success = true;
    if (getCurrentPlayer() != null) {
      success = getCurrentPlayer().release(releaseAudio);
      // Only a successful release clears the cache entry and currentPlayer. On failure the same
      // player stays current.
      if (success) {
        Logger.debug(TAG, "release fail");
        // Removes the first map entry whose value is this player.
        players.values().remove(currentPlayer);
        currentPlayer = null;
      }
    }
    return success;
  }

  @Override
  public void updateArticleStats(EventReporter eventReporter, Article article) {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().updateArticleStats(eventReporter, article);
    }
  }

  @Override
  public boolean isFullscreen() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().isFullscreen();
    } else {
      return false;
    }
  }

  @Override
  public boolean isPlaying() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().isPlaying();
    } else {
      return false;
    }
  }

  @Override
  public boolean isPaused() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().isPaused();
    }
    return true;
  }

  @Override
  public boolean isBuffering() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().isBuffering();
    } else {
      return false;
    }
  }

  @Override
  public boolean isLoading() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().isLoading();
    }
    return true;
  }

  @Override
  public void reset() {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().reset();
    }
  }

  @Override
  public EventParams getStatHelper() {
    return null;
  }

  @Override
  public void onVideoSizeChanged(int width, int height) {
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().onVideoSizeChanged(width, height);
    }
  }

  @Override
  public boolean isOwnedBy(Context context) {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().isOwnedBy(context);
    }
    return false;
  }

  @Override
  public Article getArticle() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().getArticle();
    }
    return null;
  }

  @Override
  public String getVideoUrl() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().getVideoUrl();
    }
    return null;
  }

  @Override
  public int getPlayState() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().getPlayState();
    }
    return -1;
  }

  @Override
  public long getCurrentPosition() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().getCurrentPosition();
    }
    return 0;
  }

  @Override
  public long getDuration() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().getDuration();
    }
    return 0;
  }

  @Override
  public void onResume(Context context) {
    stopped = false;
    View progressView = null;
    // getRenderView is called twice here, and each call is forwarded to the current player.
    if (getRenderView() != null) {
      progressView = getRenderView().getView();
    }
    if (progressView != null) {
      ViewUtils.setVisibilitySafely(progressView, View.VISIBLE);
    }
    if (getCurrentPlayer() != null) {
      getCurrentPlayer().onResume(context);
    }
  }

  @Override
  public void onPause(Context context) {
    if (getCurrentPlayer() != null) {
      // In fullscreen with a resume pending, the player is stopped instead of paused, and the
      // method returns without calling onPause.
      if (isFullscreen() && resumePending) {
        getCurrentPlayer().onStop();
        return;
      }
      getCurrentPlayer().onPause(context);
    }
  }

  @Override
  public boolean onBackPressed() {
    if (getCurrentPlayer() != null) {
      return getCurrentPlayer().onBackPressed();
    }
    return false;
  }

  /**
   * Needs player support and a screen width strictly greater than the minimum dimension. A width
   * equal to the minimum fails.
   */
  public static boolean canShowFullscreenPlayer(Context context) {
    return ArticleVideoPlayer.isSupported(context)
        && ViewUtils.getScreenWidth(context) > context.getResources()
        .getDimensionPixelSize(R.dimen.min_youtube_player_width);
  }

  public boolean getResumePending() {
    return resumePending;
  }

  public void setResumePending(boolean value) {
    resumePending = value;
  }

  /**
   * The flag is read before it is cleared at the end. So a fullscreen player with a pending resume
   * gets the status bar taken out of fullscreen 300 ms later, on whatever activity is current at
   * that moment, or not at all if there is none. Playback restarts unless the player is buffering.
   * With no player, isBuffering is false, so onStart is still called and forwards nothing.
   */
  public void restoreAfterFullscreen() {
    if (getInstance().isFullscreen() && resumePending) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          Activity activity = AppData.getInstance().getCurrentActivity();
          if (activity != null) {
            StatusBarUtils.setFullscreen(activity, false);
          }
        }
      }, 300);
    }

    if (!isBuffering()) {
      onStart();
    }
    resumePending = false;
  }

  public boolean isStopped() {
    return stopped;
  }

  /**
   * Builds a new player that is neither cached nor made current. Unlike getOrCreatePlayer, type 2
   * is wrapped in a DegradeVideoController. Type 8 exists only here, and any other type gives
   * null.
   */
  public VideoPlayer createPlayer(int playerType) {
    return playerType == 0 ? new ArticleVideoPlayer() :
        playerType == 1 ? new ArticleVideoPlayer() :
            playerType == 2 ? new DegradeVideoController(new ArticleVideoController()) :
                playerType == 3 ? new GifVideoManager() :
                    playerType == 4 ? new YoutubeVideoController() :
                        playerType == 5 ? new AdVideoManager() :
                            playerType == 6 ? new SimpleVideoPlayer() :
                                playerType == 7 ? new VideoPlayerPresenter() :
                                    playerType == 8 ? new AdVideoPlayer() : null;

  }
}
