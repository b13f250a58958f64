/*
 * Declares the playback operations and the seven listener callback types. Each callback receives
 * the Player that raised it. Position and duration come in both int and long forms.
 */
package com.ss.android.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public interface Player
{
  void prepareAsync()
          throws IllegalStateException;

  void start()
          throws IllegalStateException;

  void pause()
          throws IllegalStateException;

  void stop()
          throws IllegalStateException;

  /**
   * EnginePlayer backs the int and long forms with separate engine methods rather than converting
   * one from the other.
   */
  int getCurrentPosition();

  long getCurrentPositionMs();

  int getDuration();

  long getDurationMs();

  /**
   * Deprecated. EnginePlayer leaves both decode setters empty.
   */
  @Deprecated
  void setSoftwareDecode(boolean isSoft);

  @Deprecated
  void setHardwareDecode(boolean isHard);

  void setMute(boolean mute);

  void setStayAwake(boolean fAwake);

  void setDisplay(SurfaceHolder holder);

  void setSurface(Surface surface);

  void release();

  void pauseIfPlaying();

  void setVolume(float leftVolume, float rightVolume);

  void setLooping(boolean looping);

  boolean isPlaying();

  void seekTo(long msec)
          throws IllegalStateException;

  void setDataSource(String path)
          throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

  void setStreamType(int streamtype);

  void setPreparedListener(PreparedListener listener);

  void setCompletionListener(CompletionListener listener);

  void setBufferingListener(BufferingListener listener);

  void setSeekCompleteListener(SeekCompleteListener listener);

  void setVideoSizeListener(VideoSizeListener listener);

  void setInfoListener(InfoListener listener);

  void setErrorListener(ErrorListener listener);

  /**
   * BasePlayer throws by default. EnginePlayer returns -1 after release.
   */
  int getStatus();

  void setSubtitlePath(String path);

  public interface ErrorListener {
    /**
     * The boolean travels back through BasePlayer.notifyError to the code that raised the error.
     */
    boolean onError(Player mp, int what, int extra);
  }

  public interface InfoListener {
    boolean onInfo(Player mp, int what, int extra);
  }

  public interface VideoSizeListener {
    /**
     * Although they are named what and extra, the first two ints receive the width and height from
     * notifyVideoSizeChanged.
     */
    void onVideoSizeChanged(Player mp, int what, int extra, int sar_num, int sar_den);
  }

  public interface SeekCompleteListener {
    void onSeekComplete(Player mp);
  }

  public interface BufferingListener
  {
    void onBufferingUpdate(Player mp, int percent);
  }

  public interface PreparedListener {
    void onPrepared(Player mp);
  }

  public interface CompletionListener {
    void onCompletion(Player mp);
  }
}
