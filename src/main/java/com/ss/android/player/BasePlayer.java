/*
 * Holds one listener slot per Player event kind and gives subclasses final notify methods. Each
 * notify method calls its listener when one is set and does nothing otherwise. The setters are
 * final, so a subclass cannot intercept registration. reset clears all seven slots. getStatus
 * throws unless it is overridden, and setSubtitlePath does nothing by default.
 */
package com.ss.android.player;

public abstract class BasePlayer implements Player
{
  /**
   * Each slot holds a single listener, and a later set replaces the earlier one.
   */
  private PreparedListener preparedListener;
  private CompletionListener completionListener;
  private BufferingListener bufferingListener;
  private SeekCompleteListener seekCompleteListener;
  private VideoSizeListener videoSizeListener;
  private InfoListener infoListener;
  private ErrorListener errorListener;

  @Override
  public final void setPreparedListener(PreparedListener listener)
  {
    this.preparedListener = listener;
  }

  @Override
  public final void setCompletionListener(CompletionListener listener)
  {
    this.completionListener = listener;
  }

  @Override
  public final void setBufferingListener(BufferingListener listener)
  {
    this.bufferingListener = listener;
  }

  @Override
  public final void setSeekCompleteListener(SeekCompleteListener listener)
  {
    this.seekCompleteListener = listener;
  }

  @Override
  public final void setVideoSizeListener(VideoSizeListener listener)
  {
    this.videoSizeListener = listener;
  }

  @Override
  public final void setInfoListener(InfoListener listener)
  {
    this.infoListener = listener;
  }

  @Override
  public final void setErrorListener(ErrorListener listener)
  {
    this.errorListener = listener;
  }

  @Override
  public void setSubtitlePath(String path)
  {
  }

  @Override
  public int getStatus() {
    // A subclass that does not override this method throws UnsupportedOperationException to its
    // callers.
    throw new UnsupportedOperationException();
  }

  /**
   * 重置所有listener
   */
  public void reset() {
    // Clearing every slot makes each later notify call a no-op. EnginePlayer.release relies on
    // this before it drops its engine.
    preparedListener = null;
    bufferingListener = null;
    completionListener = null;
    seekCompleteListener = null;
    videoSizeListener = null;
    infoListener = null;
    errorListener = null;
  }

  /**
   * 通知播放器可以进行播放
   */
  protected final void notifyPrepared() {
    if (preparedListener != null) {
      preparedListener.onPrepared(this);
    }
  }

  /**
   * 通知播放器播放完毕
   */
  protected final void notifyCompletion() {
    if (completionListener != null) {
      completionListener.onCompletion(this);
    }
  }

  /**
   * 通知播放器缓冲状态变化，<code>percent</code> 为百分比
   */
  protected final void notifyBuffering(int percent) {
    if (bufferingListener != null) {
      bufferingListener.onBufferingUpdate(this, percent);
    }
  }

  /**
   * 通知播放器seek完成
   */
  protected final void notifySeekComplete() {
    if (seekCompleteListener != null) {
      seekCompleteListener.onSeekComplete(this);
    }
  }

  /**
   * 通知播放器视频尺寸发生变化
   */
  protected final void notifyVideoSizeChanged(int width, int height, int widthAspectRatio, int heightAspectRatio) {
    if (videoSizeListener != null) {
      // The two aspect ratio values arrive in the listener's sar_num and sar_den parameters.
      videoSizeListener.onVideoSizeChanged(this, width, height, widthAspectRatio, heightAspectRatio);
    }
  }

  /**
   * 通知播放信息
   *
   * @param what，附加信息，值具体见平台包含关系：MEDIA_INFO*
   */
  protected final boolean notifyInfo(int what, int extra) {
    if (infoListener != null) {
      // The listener's boolean is passed back to the caller. Without a listener the result is
      // false.
      return infoListener.onInfo(this, what, extra);
    }
    return false;
  }

  /**
   * 通知错误
   *
   * @param what，错误类型
   * @param extra 跟what配合使用，定位详细错误类型
   */
  protected final boolean notifyError(int what, int extra) {
    if (errorListener != null) {
      // As with notifyInfo, the listener's answer is returned, or false when no listener is set.
      return errorListener.onError(this, what, extra);
    }
    return false;
  }
}
