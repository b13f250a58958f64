package com.ss.android.application.article.video

import com.ss.android.media.player.MediaPlayer

/**
 * Listeners
 */
interface PlaybackListener :
    MediaPlayer.BufferingListener,
    MediaPlayer.CompletionListener,
    MediaPlayer.InfoListener,
    MediaPlayer.ErrorListener,
    MediaPlayer.PreparedListener,
    MediaPlayer.SeekCompleteListener,
    MediaPlayer.VideoSizeListener {
    fun setProgressListener(player: MediaPlayer?)

    override fun onBufferingUpdate(player: MediaPlayer?, l: Int)

    override fun onVideoSizeChanged(player: MediaPlayer?, narrowWidth: Int, narrowHeight: Int, videoWidth: Int, videoHeight: Int)

    /**
     * 播放器播放进度
     */
    fun onProgress(player: MediaPlayer?, currentPosition: Long, duration: Long)

    override fun onInfo(player: MediaPlayer?, what: Int, extra: Int): Boolean

    fun onCompletion2(player: MediaPlayer?)

    fun onSeekComplete(player: MediaPlayer?, seconds: Int)

    override fun onError4(player: MediaPlayer?, errorId: Int, status: Int): Boolean

    override fun onPrepared(player: MediaPlayer?)

    override fun onCompletion(player: MediaPlayer?)

    override fun onSeekComplete(player: MediaPlayer?)
}
