/*
 * Gathers the Player callback interfaces into one listener and adds start, pause, progress and
 * creation events, which BaseVideoPlayer raises itself rather than the Player.
 */
package com.ss.android.application.article.video

import com.ss.android.player.Player

/**
 * Listeners
 */
interface PlaybackListener :
    Player.BufferingListener,
    Player.CompletionListener,
    Player.InfoListener,
    Player.ErrorListener,
    Player.PreparedListener,
    Player.SeekCompleteListener,
    Player.VideoSizeListener {
    /**
     * BaseVideoPlayer calls this after start or resume even when no player exists, so the argument
     * may be null.
     */
    fun onPlayerStarted(player: Player?)

    override fun onBufferingUpdate(player: Player?, l: Int)

    override fun onVideoSizeChanged(player: Player?, narrowWidth: Int, narrowHeight: Int, videoWidth: Int, videoHeight: Int)

    /**
     * 播放器播放进度
     */
    fun onProgress(player: Player?, currentPosition: Long, duration: Long)

    override fun onInfo(player: Player?, what: Int, extra: Int): Boolean

    fun onPlayerPaused(player: Player?)

    /**
     * playerType is the type from PlayerSelector; BaseVideoPlayer calls this before it stores the
     * player.
     */
    fun onPlayerCreated(player: Player?, playerType: Int)

    override fun onError(player: Player?, errorId: Int, status: Int): Boolean

    override fun onPrepared(player: Player?)

    override fun onCompletion(player: Player?)

    override fun onSeekComplete(player: Player?)
}
