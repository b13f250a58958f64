/*
 * Wraps a Player behind a render view: a player is created and prepared only once both a surface
 * consumer (from the view's resize callback) and a valid URL are present. Every player event
 * passes through an internal PlaybackListener, which adds progress polling, a pending seek and
 * pending loop handling before forwarding to the listener given by setWrapperListener. Progress
 * comes from a main-looper Handler that reposts itself every 200 ms and is cancelled on pause,
 * completion and release. Moving playback to another view goes through attachRenderView, then the
 * view's attach and resize callbacks, then attachSurface, which rebinds the same player and
 * restarts it if it was paused for the switch.
 */
package com.ss.android.application.article.video

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import com.ss.android.application.app.core.AppData
import com.ss.android.framework.IntentHelper
import com.ss.android.framework.setting.SettingsManager
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.framework.statistic.event.StatEventParams
import com.ss.android.player.Player
import com.ss.android.utils.kit.string.StringUtils

abstract class BaseVideoPlayer {
    companion object {
        /**
         * Held in the companion, so one map is shared by every instance and keyed by id.
         */
        private val progressMap = mutableMapOf<String, Long>()
        /**
         * The what code of the progress message is the same for every instance, but each instance
         * has its own Handler, so removeMessages only clears that instance's queue.
         */
        private var progressMessageId = -1
    }

    private var mediaPlayer: Player? = null

    private var surface: VideoPlayerView.MediaPlayerConsumer? = null

    /**
     * True once the current surface has been given the player; it blocks repeat binding until
     * onPlayerAttached or release clears it.
     */
    private var surfaceReady = false

    /**
     * Type reported by PlayerSelector; it is 2 until a player is created, and type 2 changes
     * start, loop and subtitle handling.
     */
    private var playerType = 2

    /**
     * Seek target applied once in onPrepared and then cleared.
     */
    private var pendingPosition = 0L

    private var wrapperListener: PlaybackListener? = null
    private var sourceUrl: String? = null

    private val messageCallback: Handler.Callback = object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // Reports position and duration, then queues itself again 200 ms later, so polling
            // runs until removeMessages is called in pause, completion, release or
            // sendProgressMessage.
            if (msg.what == progressMessageId) {
                playerListener.onProgress(mediaPlayer, getPlayerPosition(), getPlayerDuration())
                progressHandler.sendEmptyMessageDelayed(progressMessageId, 200)
            }
            return true
        }
    }

    /**
     * The main looper makes progress callbacks run on the UI thread.
     */
    private val progressHandler: Handler = Handler(Looper.getMainLooper(), messageCallback)

    private val playerListener: PlaybackListener = object : PlaybackListener {

        override fun onPrepared(player: Player?) {
            sendProgressMessage()
            // For types other than 2, a mute requested before creation is applied here; type 2
            // gets it in createPlayer.
            if (pendingMute && playerType != 2) {
                mediaPlayer?.setLooping(true)
                pendingMute = false
            }
            // Example: pendingPosition 5000 with duration 3000 skips the seek; in every case the
            // target is cleared so a later prepare does not reapply it.
            if (pendingPosition > 0 && pendingPosition <= getPlayerDuration()) {
                seekTo(pendingPosition)
            }
            pendingPosition = 0
            wrapperListener?.onPrepared(player)
        }

        override fun onCompletion(player: Player?) {
            progressHandler.removeMessages(progressMessageId)
            wrapperListener?.onCompletion(player)
        }

        override fun onBufferingUpdate(player: Player?, l: Int) {
            wrapperListener?.onBufferingUpdate(player, l)
        }

        override fun onSeekComplete(mp: Player?) {
            wrapperListener?.onSeekComplete(mp)
        }

        override fun onVideoSizeChanged(mp: Player?, planWidth: Int, planHeight: Int, narrowWidth: Int, videoHeight: Int) {
            wrapperListener?.onVideoSizeChanged(mp, planWidth, planHeight, narrowWidth, videoHeight)
        }

        override fun onInfo(player: Player?, what: Int, extra: Int): Boolean {
            println("onError ($what,  $extra)")
            return wrapperListener?.onInfo(player, what, extra) ?: false
        }

        override fun onError(player: Player?, errorId: Int, status: Int): Boolean {
            return wrapperListener?.onError(player, errorId, status) ?: false
        }

        override fun onProgress(player: Player?, currentPosition: Long, duration: Long) {
            wrapperListener?.onProgress(player, currentPosition, duration)
        }

        override fun onPlayerCreated(player: Player?, playerType: Int) {
            wrapperListener?.onPlayerCreated(player, playerType)
        }

        override fun onPlayerStarted(player: Player?) {
            wrapperListener?.onPlayerStarted(player)
        }

        override fun onPlayerPaused(player: Player?) {
            wrapperListener?.onPlayerPaused(player)
        }
    }

    fun setWrapperListener(wrapper: PlaybackListener) {
        wrapperListener = wrapper
    }

    fun resume() {
        // Type 2 players are not started here; only the started callback fires.
        if (playerType != 2) {
            mediaPlayer?.start()
        }
        playerListener.onPlayerStarted(mediaPlayer)
    }

    fun pause() {
        mediaPlayer?.stop()
        progressHandler.removeMessages(progressMessageId)
        playerListener.onPlayerPaused(mediaPlayer)
    }

    fun isPlayerPlaying(): Boolean {
        return mediaPlayer?.isPlaying ?: false
    }

    fun startPlayer() {
        mediaPlayer?.start()
        sendProgressMessage()
        playerListener.onPlayerStarted(mediaPlayer)
    }

    fun getVideoWidth(): Int = mediaPlayer?.currentPosition ?: 0

    fun getVideoHeight(): Int = mediaPlayer?.duration ?: 0

    fun getPlayerDuration(): Long = mediaPlayer?.durationMs ?: 0

    fun getPlayerPosition(): Long = mediaPlayer?.currentPositionMs ?: 0

    fun getMediaPlayerInstance(): Player? = mediaPlayer

    fun release() {
        // Clearing surface and surfaceReady means the next resize plus a valid URL builds a fresh
        // player; sourceUrl is kept.
        mediaPlayer?.release()
        progressHandler.removeMessages(progressMessageId)
        mediaPlayer = null
        surface = null
        surfaceReady = false
    }

    fun getAudioSessionId(): Int {
        return mediaPlayer?.status ?: -1
    }

    fun attachRenderView(renderView: VideoPlayerView, videoContainer: ViewGroup, mVideoWidth: Int, mVideoHeight: Int) {
        // A running player is paused and flagged, so attachSurface restarts it after the new view
        // binds.
        if (isPlayerPlaying()) {
            pausedForSwitch = true
            pause()
        }
        renderView.setPlayerCallback(surfaceCallback)
        // The view is removed from any earlier parent first, because Android's addView throws when
        // a child already has a parent.
        val viewParent = renderView.view.parent as ViewGroup?
        viewParent?.removeView(renderView.view)
        videoContainer.addView(renderView.view, mVideoWidth, mVideoHeight)
    }

    /**
     * Either this call or a surface resize may come first; attachSurface acts only once both are
     * present.
     */
    fun setUrl(sourceUrl: String) {
        this.sourceUrl = sourceUrl
        attachSurface()
    }

    private fun attachSurface() {
        surface?.let {
            // Nothing happens without a surface, with an invalid URL, or when the current surface
            // is already bound.
            if (!surfaceReady && IntentHelper.isValidUrl(sourceUrl)) {
                val player = mediaPlayer
                if (player == null) {
                    // On the first binding the consumer receives the player before the source is
                    // set and asynchronous preparation starts; onPrepared then starts progress
                    // polling.
                    val mediaPlayerAndType = createPlayer()
                    mediaPlayerAndType.first.apply {
                        it.onMediaPlayerSet(this)
                        setDataSource(sourceUrl)
                        prepareAsync()
                    }
                    mediaPlayer = mediaPlayerAndType.first
                    playerType = mediaPlayerAndType.second
                } else {
                    // Rebinding after a view switch reuses the existing player and resumes it only
                    // if attachRenderView paused it.
                    it.onMediaPlayerSet(player)
                    if (pausedForSwitch) {
                        startPlayer()
                        pausedForSwitch = false
                    }
                }
                surfaceReady = true
            }
        }
    }

    private var pendingMute = false
    private var pausedForSwitch = false

    abstract fun getSourceKey(): String

    abstract fun getContext(): Context

    abstract fun shouldUseHardwareDecoder(): Boolean

    private fun createPlayer(): Pair<Player, Int> {
        var mediaPlayerType = AppData.getInstance().useMediaPlayerType
        // The settings switch overrides the stored player type; async mode is used if either
        // source asks for it.
        if (SettingsManager.getInstance().mediaplayerSwitch) {
            mediaPlayerType = SettingsManager.getInstance().mediaplayerType
        }
        val useAsyncMediaplayer = SettingsManager.getInstance().useAsyncMediaplayer || AppData.getInstance().isUseAsyncMediaPlayer
        return try {
            PlayerSelector.getInstance().createPlayer(getContext(), useAsyncMediaplayer, mediaPlayerType)
        } catch (e: UnsatisfiedLinkError) {
            PlayerSelector.getInstance().createPlayer(getContext(), useAsyncMediaplayer, 0)
        }.let {
            val type = it.type
            // Progress, started, paused and created events are not Player listeners; this class
            // raises them itself.
            val player = it.player.apply {
                setPreparedListener(playerListener)
                setCompletionListener(playerListener)
                setInfoListener(playerListener)
                setErrorListener(playerListener)
                setBufferingListener(playerListener)
                setSeekCompleteListener(playerListener)
                setVideoSizeListener(playerListener)
                setMute(shouldUseHardwareDecoder())
            }
            if (type==2) {
                player.setSubtitlePath(getSourceKey())
                if (pendingMute) {
                    player.setLooping(true)
                    pendingMute = false
                }
            }
            // Called before the pair is returned, so on first creation mediaPlayer is still null
            // during this callback.
            playerListener.onPlayerCreated(player, type)
            Pair(player, type)
        }

    }

    private fun sendProgressMessage() {
        // Removing first keeps a single polling chain; otherwise each call would add another 200
        // ms loop.
        progressHandler.removeMessages(progressMessageId)
        progressHandler.sendEmptyMessage(progressMessageId)
    }

    private val surfaceCallback: VideoPlayerView.PlayerStateListener = object : VideoPlayerView.PlayerStateListener {
        override fun onPlayerAttached(surface: VideoPlayerView.MediaPlayerConsumer) {
            // A newly attached view must be bound again, so the ready flag is cleared and the next
            // resize rebinds.
            surfaceReady = false
        }

        override fun onPlayerResize(surface: VideoPlayerView.MediaPlayerConsumer, width: Int, height: Int) {
            // Resize is where the consumer is stored and binding is attempted.
            this@BaseVideoPlayer.surface = surface
            attachSurface()
        }

        override fun onPlayerRotate(surface: VideoPlayerView.MediaPlayerConsumer, narrowWidth: Int, narrowHeight: Int, videoWidth: Int) {
        }
    }


    fun isPausedForSwitch() = pausedForSwitch
    fun setPausedForSwitch(pausedForSwitch: Boolean) {
        this.pausedForSwitch = pausedForSwitch
    }
    /**
     * Takes effect only at the next onPrepared, and only if it is positive and within the
     * duration.
     */
    fun setPosition(position:Long) {
        this.pendingPosition = position
    }

    fun seekTo(seconds: Long) {
        mediaPlayer?.seekTo(seconds)
    }

    /**
     * Reloads the current player; it does nothing without one, and any exception is printed and
     * swallowed.
     */
    fun setDataSource(sourceUrl: String) {
        try {
            mediaPlayer?.pause()
            mediaPlayer?.setDataSource(sourceUrl)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With a player, the flag goes straight to setLooping; without one, it is kept in pendingMute
     * and applied after creation. The event records which path was taken, for example
     * pending_mute_true.
     */
    fun setMute(mute: Boolean) {
        val event = StatEventParams.VideoMuteTroubleShootingEvent()
        mediaPlayer?.let {
            event.setMute = mute.toString()
            it.setLooping(mute)
        } ?: {
            event.setMute = "pending_mute_$mute"
            pendingMute = mute
        }()
        EventReporter.reportEvent(event)
    }

    /**
     * Empty ids and negative values are ignored, so a stored value is never negative.
     */
    fun putProgress(id: String, second: Long) {
        if (StringUtils.isEmpty(id) || second < 0) {
            return
        }
        progressMap.put(id, second)
    }

    /**
     * Returns 0 for an empty or unknown id.
     */
    fun getProgress(id: String): Long {
        return if (StringUtils.isEmpty(id)) {
            0
        } else progressMap[id] ?: 0
    }

}
