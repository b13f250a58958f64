/*
 * Runs one media player behind a single worker thread. The public methods turn requests into OP_
 * messages on mOpHandler, and handleMsg runs each one against mMediaPlayer only when
 * mCurrentState, a state machine of STAT_ values, allows it. Results, player events and failures
 * go back to the caller as CALLBACK_ messages on the handler passed to the constructor. While a
 * release is queued, execAction holds new requests in mPendingActions and runs them once
 * OP_RELEASE has been handled. Muting scales the player's own volume, and any recorded change to
 * the system music volume is undone when the release completes.
 */
package com.ss.android.ad.splash.core.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.android.ad.splash.a.LiteMigrateModel;
import com.ss.android.ad.splash.core.GlobalInfo;
import com.ss.android.ad.splash.core.video.danmaku.AndroidMediaPlayer;
import com.ss.android.ad.splash.core.video.danmaku.IMediaPlayer;
import com.ss.android.ad.splash.utils.ArticleCacheDb;
import com.ss.android.ad.splash.utils.SplashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SSMediaPlayerWrapper implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, ArticleCacheDb.ArticleDbOpenHelper {

    private static final String TAG = "SSMediaPlayeWrapper";
    /**
     * Codes sent as msg.what to the callback handler: buffering carries the percent as obj, error
     * and info carry what and extra as arg1 and arg2, and CALLBACK_ON_STATE_ERROR carries the
     * rejected op code as obj.
     */
    public static final int CALLBACK_ON_BUFFERING_UPDATE = 301;
    public static final int CALLBACK_ON_COMPLETE = 302;
    public static final int CALLBACK_ON_ERROR = 303;
    public static final int CALLBACK_ON_INFO = 304;
    public static final int CALLBACK_ON_PREPARE = 305;
    public static final int CALLBACK_ON_SEEK_COMPLETE = 306;
    public static final int CALLBACK_ON_STATE_ERROR = 308;
    public static final int CALLBACK_ON_RELEASED = 309;
    // 捕获SystemMediaPlayer Exception的smi的上报
    public static final int CALLBACK_ON_MP_EXCEPTION = 310;
    /**
     * These two codes are also reused as msg.what of the reply, whose obj is the value as a Long.
     */
    public static final int OP_REQUEST_DURATION = 108;
    public static final int OP_REQUEST_CUR_POSITION = 109;
    /**
     * Op codes posted to mOpHandler and handled by handleMsg on the worker thread.
     */
    private static final int OP_START = 100;
    private static final int OP_PAUSE = 101;
    private static final int OP_RESET = 102;
    private static final int OP_RELEASE = 103;
    private static final int OP_PREPARE_ASYNC = 104;
    private static final int OP_STOP = 105;
    private static final int OP_SEEKTO = 106;
    private static final int OP_SET_DATASOURCE = 107;
    private static final int OP_SET_DISPLAY = 110;
    private static final int OP_SET_SURFACE = 111;
    private static final int OP_GET_READ_BYTES = 201;
    private static final int TYPE_PLAYER_NONE = -1;
    public static final int TYPE_PLAYER_ANDROID = 0;
    public static final int TYPE_PLAYER_IJK = 1;
    public static final int TYPE_PLAYER_SS = 2;

    /**
     * States that handleMsg checks before each op; an op received in a state it does not allow
     * moves the wrapper to STAT_ERROR.
     */
    private static final int STAT_ERROR = 0x000000c8; // 200
    private static final int STAT_IDLE = 0x000000c9; // 201
    public static final int STAT_INITIALIZED = 0x000000ca; // 202
    private static final int STAT_END = 0x000000cb; // 203
    public static final int STAT_PREPARED = 0x000000cd; // 205
    public static final int STAT_STARTED = 0x000000ce; // 206
    public static final int STAT_PAUSED = 0x000000cf; // 207
    public static final int STAT_STOPPED = 0x000000d0; // 208
    public static final int STAT_PLAYBACK_COMPLETE = 0x000000d1; // 209


    /**
     * Null from OP_RELEASE until setDataSource or setDisplay calls initMediaPlayer again;
     * handleMsg ignores every op while it is null.
     */
    private IMediaPlayer mMediaPlayer = null;
    /**
     * Actions deferred by execAction during a release; created on first use.
     */
    private ArrayList<Runnable> mPendingActions;
    /**
     * Receives every CALLBACK_ message and request reply; when it is null they are dropped.
     */
    private Handler mCallbackHandler;
    /**
     * Handler on this instance's own worker thread, so the player calls in handleMsg run one at a
     * time.
     */
    private Handler mOpHandler;
    private boolean mLooping = false;
    /**
     * Set after the first CALLBACK_ON_STATE_ERROR, so later state errors are not reported again
     * until initMediaPlayer creates a new player.
     */
    private boolean mLogStateError = false;
    private int mCurrentState = STAT_IDLE;
    /**
     * Set by pause and cleared by start or by a successful pause; onPrepared reads it to pause
     * instead of starting.
     */
    private boolean hasPendingPauseCommand;
    /**
     * Position for the first OP_START after start(true, ...); -1 or 0 means no seek.
     */
    private long mFirstSeekToPosition = -1;

    private int mediaPlayerType = TYPE_PLAYER_ANDROID;
    /**
     * Count of onError calls per player type, shared by all instances; onPrepared and onCompletion
     * remove the entry.
     */
    private static Map<Integer, Integer> errorTypeMap = new HashMap<>();

    /**
     * Static, so the flag is shared across instances, while the level to restore, mLastVolume, is
     * held per instance.
     */
    private static boolean mIsVolumeChanged = false;
    private int mLastVolume;

    public SSMediaPlayerWrapper(Handler handler) {
        this(handler, TYPE_PLAYER_NONE);
    }

    /**
     * Textures that must not be attached; the set is also the lock under which OP_SET_SURFACE
     * checks a texture and attaches it.
     */
    private final Set<SurfaceTexture> abandonedSurfaceTextures = new HashSet<>();

    /**
     * Every instance starts its own HandlerThread; mOpHandler is built on its looper with this
     * wrapper passed in, and handleMsg is this wrapper's override that takes the OP_ messages. The
     * player is created at once, in STAT_IDLE.
     */
    public SSMediaPlayerWrapper(Handler handler, int playerType) {
        mediaPlayerType = TYPE_PLAYER_ANDROID;
        this.mCallbackHandler = handler;
        final HandlerThread handlerThread = new HandlerThread("VideoManager");
        handlerThread.start();
        mOpHandler = new ArticleCacheDb(handlerThread.getLooper(), this);
        initMediaPlayer();
    }


    /**
     * Creates and wires a player only when none exists, routing all six listener callbacks to this
     * wrapper and applying mLooping. Resetting mLogStateError lets the new player report one state
     * error of its own. mCurrentState is not reset here, so after a release it stays STAT_END, a
     * state that OP_SET_DATASOURCE accepts.
     */
    private void initMediaPlayer() {
        if (mMediaPlayer == null) {
            SplashLogger.a(TAG, "SSMediaPlayerWrapper use System Mediaplayer");

            mMediaPlayer = new AndroidMediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnInfoListener(this);

            mMediaPlayer.setLooping(mLooping);
            mLogStateError = false;
        }
    }

    /**
     * Sets the player volume first, but only when a player exists, then either prepares and
     * records the first seek position or posts OP_START after 50 ms. For example start(true, 3000,
     * false) unmutes, queues OP_PREPARE_ASYNC and stores 3000, and the OP_START later sent from
     * onPrepared seeks to 3000. Any pending pause is cleared.
     */
    public void start(boolean firstStart, long position, boolean mute) {
        hasPendingPauseCommand = false;
        if (mute) {
            if (mMediaPlayer != null) {
                setQuietPlay(true);
            }
        } else {
            if (mMediaPlayer != null) {
                setQuietPlay(false);
            }
        }
        if (firstStart) {
            prepare();
            mFirstSeekToPosition = position;
        } else {
            execAction(new Runnable() {
                @Override
                public void run() {
                    // A pause() within the 50 ms delay removes this message before it runs.
                    mOpHandler.sendEmptyMessageDelayed(OP_START, 50);
                }
            });
        }
    }

    /**
     * Drops any queued OP_START, including the delayed one from start, before queueing OP_PAUSE.
     * In STAT_PREPARED or earlier, OP_PAUSE is a state error, but if onPrepared has not yet fired,
     * the flag makes it pause instead of starting.
     */
    public void pause() {
        mOpHandler.removeMessages(OP_START);
        hasPendingPauseCommand = true;
        mOpHandler.sendEmptyMessage(OP_PAUSE);
    }

    /**
     * Marks STAT_END on the calling thread, then discards pending actions and every queued op so
     * that OP_RELEASE runs next; mIsReleasing makes execAction defer requests until it has run.
     * Without a player only the state changes. Exceptions thrown while queueing are swallowed.
     */
    public void release() {
        mCurrentState = STAT_END;
        if (mMediaPlayer == null) {
            return;
        }
        clearPendingActions();
        if (mOpHandler != null) {
            try {
                removeTcpReadBytesMsg("release");
                mOpHandler.removeCallbacksAndMessages(null);
                mIsReleasing = true;
                mOpHandler.sendEmptyMessage(OP_RELEASE);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Queues OP_PREPARE_ASYNC, which runs only from STAT_INITIALIZED or STAT_STOPPED. No player is
     * created here, so after a release it has no effect until setDataSource or setDisplay creates
     * one.
     */
    public void prepare() {
        execAction(new Runnable() {
            @Override
            public void run() {
                if (mOpHandler != null) {
                    mOpHandler.sendEmptyMessage(OP_PREPARE_ASYNC);
                }
            }
        });
    }

    /**
     * Locks the set itself; a caller that already holds the lock simply re-enters it.
     */
    private boolean isSurfaceTextureAbandoned(SurfaceTexture surfaceTexture) {
        synchronized (abandonedSurfaceTextures) {
            return abandonedSurfaceTextures.contains(surfaceTexture);
        }
    }

    /**
     * Creates a player if needed and passes the holder on to OP_SET_DISPLAY; while a release is
     * queued this is deferred and so applies to the next player.
     */
    public void setDisplay(final SurfaceHolder surfaceHolder) {
        execAction(new Runnable() {
            @Override
            public void run() {
                initMediaPlayer();

                if (mOpHandler != null) {
                    mOpHandler.obtainMessage(OP_SET_DISPLAY, surfaceHolder).sendToTarget();
                }
            }
        });
    }


    /**
     * The answer comes later as an OP_REQUEST_DURATION message on the callback handler. This
     * request bypasses execAction, and when no player exists as it runs, no reply is sent.
     */
    public void requestDuration() {
        if (mOpHandler != null) {
            mOpHandler.obtainMessage(OP_REQUEST_DURATION).sendToTarget();
        }
    }

    /**
     * Creates a player if needed and queues OP_SET_DATASOURCE, which is accepted only in STAT_IDLE
     * or STAT_END.
     */
    public void setDataSource(final String filePath) {

        execAction(new Runnable() {
            @Override
            public void run() {
                initMediaPlayer();
                if (mOpHandler != null) {
                    mOpHandler.obtainMessage(OP_SET_DATASOURCE, filePath).sendToTarget();
                }

            }
        });
    }


    /**
     * Each case either calls the player in a state it permits or sets errorHappens. A player
     * exception records an errorReason code for that op (1001 data source, 1002 display or
     * surface, 1003 prepare, 1004 start, 1005 pause, 1006 reset, 1007 seek, 1008 stop, 1009
     * release, 1010 duration, 1011 position) and, except in OP_RELEASE, keeps the old state. Both
     * kinds of failure are reported after the switch.
     */
    @Override
    public void handleMsg(Message msg) {
        String errorMessage = "";
        boolean errorHappens = false;
        Integer errorReason = null;
        int inputState = msg.what;
        if (mMediaPlayer != null) {
            switch (msg.what) {
                case OP_START: {
                    if (mCurrentState == STAT_PREPARED || mCurrentState == STAT_STARTED
                            || mCurrentState == STAT_PAUSED || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.start();
                            mCurrentState = STAT_STARTED;
                            // Only the first OP_START after start(true, ...) seeks; clearing the
                            // position lets later starts resume from where playback is.
                            if (mFirstSeekToPosition > 0) {
                                mMediaPlayer.seekTo(mFirstSeekToPosition);
                                mFirstSeekToPosition = -1;
                            }
                        } catch (Exception e) {
                            errorReason = 1004;
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorHappens = true;
                    }
                    break;
                }
                case OP_PAUSE: {
                    // Pausing from STAT_PAUSED is accepted and repeats the call; success clears
                    // the pending-pause flag.
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED
                            || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.pause();
                            mCurrentState = STAT_PAUSED;
                            hasPendingPauseCommand = false;
                        } catch (Exception e) {
                            errorReason = 1005;
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorHappens = true;
                    }
                    break;
                }

                // The state becomes END and the player becomes null even when release() throws.
                // CALLBACK_ON_RELEASED also restores any recorded system volume. Actions queued
                // by execAction meanwhile then run, in order.
                case OP_RELEASE: {
                    try {
                        synchronized (abandonedSurfaceTextures) {
                        }
                        mMediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorReason = 1009;
                        errorMessage = e.getMessage();
                    }
                    mIsReleasing = false;
                    callBackOp(CALLBACK_ON_RELEASED, null);
                    mCurrentState = STAT_END;
                    mMediaPlayer = null;
                    if (mPendingActions != null) {
                        for (Runnable action : mPendingActions) {
                            action.run();
                        }
                        clearPendingActions();
                    }
                    break;
                }
                case OP_RESET: {
                    try {
                        mMediaPlayer.reset();
                        mCurrentState = STAT_IDLE;
                    } catch (Exception e) {
                        errorReason = 1006;
                        errorMessage = e.getMessage();
                    }
                    break;
                }
                case OP_PREPARE_ASYNC: {
                    // Prepares through the object returned by getInternalMediaPlayer on this
                    // thread and sets STAT_PREPARED once that call returns; if mMediaPlayer is not
                    // an AndroidMediaPlayer, the cast throws inside the try and is reported as
                    // 1003.
                    if (mCurrentState == STAT_INITIALIZED || mCurrentState == STAT_STOPPED) {
                        try {
                            ((AndroidMediaPlayer) mMediaPlayer).getInternalMediaPlayer().prepare();
                            mCurrentState = STAT_PREPARED;
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorReason = 1003;
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorHappens = true;
                    }
                    break;
                }
                case OP_STOP: {
                    // Stop is accepted from STAT_STOPPED too, so repeating a stop is not a state
                    // error.
                    if (mCurrentState == STAT_PREPARED || mCurrentState == STAT_STARTED
                            || mCurrentState == STAT_STOPPED || mCurrentState == STAT_PAUSED
                            || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.stop();
                            mCurrentState = STAT_STOPPED;
                        } catch (Exception e) {
                            errorReason = 1008;
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorHappens = true;
                    }
                    break;
                }
                case OP_SEEKTO: {
                    // msg.obj must be a Long; a null or non-Long obj throws inside the try and is
                    // reported as 1007.
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED
                            || mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            mMediaPlayer.seekTo((Long) msg.obj);
                        } catch (Exception e) {
                            errorReason = 1007;
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorHappens = true;
                    }
                    break;
                }
                case OP_SET_DATASOURCE: {
                    // STAT_END is accepted because release leaves the wrapper in that state and
                    // initMediaPlayer does not reset it.
                    if (mCurrentState == STAT_IDLE || mCurrentState == STAT_END) {
                        try {
                            String filePath = (String) msg.obj;
                            // Only absolute file paths reach the player, yet null or any other
                            // string still moves the state to STAT_INITIALIZED.
                            if (filePath != null && filePath.startsWith("/")) {
                                mMediaPlayer.setDataSource(filePath);
                            }
                            mCurrentState = STAT_INITIALIZED;
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorReason = 1001;
                            errorMessage = e.getMessage();
                        }
                    } else {
                        errorHappens = true;
                    }
                    break;
                }
                // Duration, like the position below, is read only while started or paused;
                // otherwise, or when the read fails, the reply carries 0.
                case OP_REQUEST_DURATION: {
                    long duration = 0;
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED) {
                        try {
                            duration = mMediaPlayer.getDuration();
                        } catch (Exception e) {
                            errorReason = 1010;
                            errorMessage = e.getMessage();
                        }
                    }
                    callBackOp(OP_REQUEST_DURATION, duration);
                    break;
                }
                case OP_REQUEST_CUR_POSITION: {
                    long curPos = 0;
                    if (mCurrentState == STAT_STARTED || mCurrentState == STAT_PAUSED) {
                        try {
                            curPos = mMediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            errorReason = 1011;
                            errorMessage = e.getMessage();
                        }
                    }
                    callBackOp(OP_REQUEST_CUR_POSITION, curPos);
                    break;
                }

                // Needs no particular state; the holder is attached and the screen is kept on
                // during playback.
                case OP_SET_DISPLAY: {
                    try {
                        SurfaceHolder surfaceHolder = (SurfaceHolder) msg.obj;
                        mMediaPlayer.setDisplay(surfaceHolder);

                        // Wake mode is set here only for TYPE_PLAYER_SS, while OP_SET_SURFACE sets
                        // it for any type.
                        if (mediaPlayerType == TYPE_PLAYER_SS) {
                            mMediaPlayer.setWakeMode(GlobalInfo.getContext(), 10);
                        }
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                    } catch (Exception e) {
                        errorReason = 1002;
                        errorMessage = e.getMessage();
                        SplashLogger.c(TAG, e.getMessage());
                    }
                    break;
                }
                case OP_SET_SURFACE: {
                    try {
                        SurfaceTexture surfaceTexture = (SurfaceTexture) msg.obj;
                        boolean isSurfaceTextureAbandoned;
                        // Checking and attaching under the same lock means no other block
                        // synchronized on the set can run between the check and setSurface. An
                        // abandoned texture is skipped, but the screen and wake settings are still
                        // applied.
                        synchronized (abandonedSurfaceTextures) {
                            isSurfaceTextureAbandoned = isSurfaceTextureAbandoned(surfaceTexture);
                            if (!isSurfaceTextureAbandoned) {
                                mMediaPlayer.setSurface(new Surface(surfaceTexture));
                            }
                        }
                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mMediaPlayer.setWakeMode(GlobalInfo.getContext(), 10);

                    } catch (Exception e) {
                        errorReason = 1002;
                        errorMessage = e.getMessage();
                        SplashLogger.c(TAG, e.getMessage());
                    }
                    break;
                }
                case OP_GET_READ_BYTES: {

                    break;
                }
            }
        }
        // Unlike state errors, exception codes are reported for every failure, and the code and
        // message are also passed to LiteMigrateModel.a().a.
        if (errorReason != null) {
            callBackOp(CALLBACK_ON_MP_EXCEPTION, errorReason);
            LiteMigrateModel.a().a(errorReason, errorMessage);
        }
        // A rejected op moves the state to STAT_ERROR even though the player was not touched. From
        // there every op that checks state is refused until a reset or a release, and only the
        // first refusal per player is reported.
        if (errorHappens) {
            mCurrentState = STAT_ERROR;
            if (!mLogStateError) {
                callBackOp(CALLBACK_ON_STATE_ERROR, inputState);
                mLogStateError = true;
            }
        }
    }

    /**
     * Posts what and data to the callback handler; for CALLBACK_ON_RELEASED, any recorded system
     * music volume is restored first.
     */
    private void callBackOp(int what, Object data) {
        if (what == CALLBACK_ON_RELEASED) {
            resetVolume();
        }

        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(what, data).sendToTarget();
        }
    }

    /**
     * Events from a player other than the current one, such as one already released, are dropped.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mMediaPlayer != mp) {
            return;
        }

        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_BUFFERING_UPDATE, percent).sendToTarget();
        }
    }

    /**
     * Example: with no entry the first error stores 1, and a second error stores 2.
     */
    private void increaseNewPlayerFailTime() {
        Integer failTime = errorTypeMap.get(mediaPlayerType);
        if (failTime == null) {
            errorTypeMap.put(mediaPlayerType, 1);
        } else {
            errorTypeMap.put(mediaPlayerType, ++failTime);
        }
    }

    /**
     * When looping, the state stays STAT_STARTED, so start, pause and seek remain allowed. The
     * failure count for this player type is cleared and queued read-bytes messages are cancelled.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        mCurrentState = mLooping ? STAT_STARTED : STAT_PLAYBACK_COMPLETE;
        errorTypeMap.remove(mediaPlayerType);

        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_COMPLETE).sendToTarget();
        }
        removeTcpReadBytesMsg("completion");
    }

    /**
     * Marks STAT_ERROR, counts the failure for this player type and forwards what and extra;
     * unlike buffering and info events, it does not check which player raised the error.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        mCurrentState = STAT_ERROR;
        increaseNewPlayerFailTime();
        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_ERROR, what, extra).sendToTarget();
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mMediaPlayer != mp) {
            return false;
        }
        if (mCallbackHandler != null) {
            mCallbackHandler.obtainMessage(CALLBACK_ON_INFO, what, extra).sendToTarget();
        }
        return false;
    }

    /**
     * Sets STAT_PREPARED, then either pauses, if pause() came while preparing, or sends OP_START,
     * which applies any first seek position. The pause is posted to mOpHandler so it runs on the
     * worker thread after any ops already queued. The failure count is cleared and
     * CALLBACK_ON_PREPARE is sent.
     */
    @Override
    public void onPrepared(final IMediaPlayer mp) {
        mCurrentState = STAT_PREPARED;
        if (hasPendingPauseCommand) {
            mOpHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMediaPlayer.pause();
                        mCurrentState = STAT_PAUSED;
                        hasPendingPauseCommand = false;
                    } catch (Exception ignore) {

                    }
                }
            });
        } else {
            mOpHandler.sendMessage(mOpHandler.obtainMessage(OP_START, -1, -1));
        }
        errorTypeMap.remove(mediaPlayerType);
        if (mCallbackHandler != null) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_PREPARE);
        }

    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (mCallbackHandler != null) {
            mCallbackHandler.sendEmptyMessage(CALLBACK_ON_SEEK_COMPLETE);
        }
    }


    /**
     * True from release() until OP_RELEASE is handled; while it is true, execAction defers
     * requests.
     */
    private boolean mIsReleasing;


    /**
     * The list is created on first use and keeps actions in call order.
     */
    private void enqueueAction(Runnable runnable) {
        if (mPendingActions == null) {
            mPendingActions = new ArrayList<>();
        }

        mPendingActions.add(runnable);
    }

    private void clearPendingActions() {
        if (mPendingActions == null || mPendingActions.isEmpty()) {
            return;
        }

        mPendingActions.clear();
    }

    /**
     * Runs the action at once unless a release is in progress. In that case it is kept in
     * mPendingActions and runs once OP_RELEASE is handled; a release() before then clears it.
     */
    private void execAction(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (!mIsReleasing) {
            runnable.run();
        } else {
            enqueueAction(runnable);
        }
    }


    /**
     * When record is true and the level changes, the previous music stream level is remembered so
     * that resetVolume can put it back. Example: at level 7, setVolume(3, true) stores 7, while
     * setVolume(7, true) records nothing.
     */
    private void setVolume(int volume, boolean record) {
        if (record) {
            int hisVolume = getCurrentVolume();
            if (hisVolume != volume) {
                mIsVolumeChanged = true;
                mLastVolume = hisVolume;
            }
        }

        AudioManager am = (AudioManager) GlobalInfo.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * Reads the music stream level, or 0 when no audio service is available.
     */
    private int getCurrentVolume() {
        AudioManager am = (AudioManager) GlobalInfo.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            return am.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * Restores once per recorded change without recording again, then clears the flag so that a
     * second release leaves the volume alone.
     */
    private void resetVolume() {
        if (mIsVolumeChanged) {
            setVolume(mLastVolume, false);
            mIsVolumeChanged = false;
        }
    }

    /**
     * Sets this player's output to silence (0, 0) or full level (1, 1); any failure is ignored.
     */
    private void setQuietPlay(boolean quietPlay) {
        try {
            if (quietPlay) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1, 1);
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Cancels queued OP_GET_READ_BYTES messages and drops the builder under readBytesLock; called
     * from release and onCompletion.
     */
    private void removeTcpReadBytesMsg(String from) {
    	if (mOpHandler != null) {
            mOpHandler.removeMessages(OP_GET_READ_BYTES);
        }
    	synchronized (readBytesLock) {
            if (readBytesBuilder != null) {
                readBytesBuilder = null;
            }
    	}
    }

    /**
     * Guards readBytesBuilder, which is cleared from whichever thread calls release or reports
     * completion.
     */
    private final Object readBytesLock = new Object();
    private StringBuilder readBytesBuilder = null;
}
