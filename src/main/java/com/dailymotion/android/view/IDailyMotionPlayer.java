package com.dailymotion.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This is the base view for an embedded DailyMotion player. Subclasses wrap the actual player and
 * expose playback, full screen and touch-interception control. The EVENT_ constants are the
 * player's event names as plain strings.
 */
public abstract class IDailyMotionPlayer extends FrameLayout {
	/**
	 * DailyMotion Player events */
	public static final String EVENT_APIREADY = "apiready";

	/** <code>start</code> event. */
	public static final String EVENT_START = "start";

	/** <code>durationchange</code> event. */
	public static final String EVENT_DURATION_CHANGE = "durationchange";

	/** <code>video_start</code> event. */
	public static final String EVENT_VIDEO_START = "video_start";

	/** <code>video_end</code> event. */
	public static final String EVENT_VIDEO_END = "video_end";

	/** <code>ad_start</code> event. */
	public static final String EVENT_AD_START = "ad_start";

	/** <code>ad_end</code> event. */
	public static final String EVENT_AD_END = "ad_end";

	/** <code>progress</code> event. */
	public static final String EVENT_PROGRESS = "progress";

	/** <code>loadedmetadata</code> event. */
	public static final String EVENT_LOADEDMETADATA = "loadedmetadata";

	/** <code>play</code> event. */
	public static final String EVENT_PLAY = "play";

	/** <code>timeupdate</code> event. */
	public static final String EVENT_TIMEUPDATE = "timeupdate";

	/** <code>pause</code> event. */
	public static final String EVENT_PAUSE = "pause";

	/** <code>started</code> event. */
	public static final String EVENT_STARTED = "started";

	/** <code>playing</code> event. */
	public static final String EVENT_PLAYING = "playing";

	/** <code>qualitychange</code> event. */
	public static final String EVENT_QUALITY = "qualitychange";

	/** <code>end</code> event. */
	public static final String EVENT_END = "end";

	/** <code>error</code> event. */
	public static final String EVENT_ERROR = "error";

	/** <code>fullscreen_toggle_requested</code> event. */
	public static final String EVENT_FULLSCREEN_TOGGLE_REQUESTED = "fullscreen_toggle_requested";

	/** <code>gesture_start</code> event. */
	public static final String EVENT_GESTURE_START = "gesture_start";

	/** <code>gesture_end</code> event. */
	public static final String EVENT_GESTURE_END = "gesture_end";

	/** <code>seeking</code> event. */
	public static final String EVENT_SEEKING = "seeking";

	/** <code>seeked</code> event. */
	public static final String EVENT_SEEKED = "seeked";

	/** <code>volumechange</code> event. */
	public static final String EVENT_VOLUMECHANGE = "volumechange";

	/** <code>share_requested</code> event. */
	public static final String EVENT_SHARE_REQUESTED = "share_requested";

	/** <code>controlschange</code> event. */
	public static final String EVENT_CONTROLSCHANGE = "controlschange";

	/** <code>add_to_collection_requested</code> event. */
	public static final String EVENT_ADD_TO_COLLECTION_REQUESTED = "add_to_collection_requested";

	/** <code>like_requested</code> event. */
	public static final String EVENT_LIKE_REQUESTED = "like_requested";

	/** <code>watch_later_requested</code> event. */
	public static final String EVENT_WATCH_LATER_REQUESTED = "watch_later_requested";

	/** <code>menu_did_show</code> event. */
	public static final String EVENT_MENU_DID_SHOW = "menu_did_show";

	/** <code>menu_did_hide</code> event. */
	public static final String EVENT_MENU_DID_HIDE = "menu_did_hide";

	public IDailyMotionPlayer(Context context) {
		super(context);
	}

	public IDailyMotionPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IDailyMotionPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This stores the listener for player events. Implementations may apply it only on
	 * initialize(), so call that afterwards.
	 */
	public abstract void setPlayerListenner(DailyMotionPlayerListener listenner);

	public abstract void mute();

	public abstract void play();

	public abstract void pause();

	public abstract void release();

	/**
	 * The argument is the target position in seconds.
	 */
	public abstract void seek(double paramDouble);

	public abstract void unmute();

	public abstract void setQuality(String paramString);

	/**
	 * toggle Play state
	 */
	public abstract void togglePlay();

	/**
	 * forwards the host's onResume to the player
	 */
	public abstract void onResume();

	/**
	 * forwards the host's onPause to the player
	 */
	public abstract void onPause();

	public abstract void addFullScreenListener(FullScreenListener fullScreenListener);

	public abstract void removeFullScreenListener();

	/**
	 * This drops the stored event listener reference.
	 */
	public abstract void removeDailyMotionEventListener();

	/**
	 * This switches the view to fill its parent and notifies any FullScreenListener. The
	 * implementation calls exitFullScreen() if already full screen.
	 */
	public abstract void enterFullScreen();

	/**
	 * This restores the normal size and notifies any FullScreenListener. It does nothing if not in
	 * full screen.
	 */
	public abstract void exitFullScreen();

	/**
	 * videoid identifies the video to load, and startTime is the requested start position.
	 */
	public abstract void loadVideo(String videoid, int startTime);

	/**
	 * @param intercept if true, a touch down on the player keeps the parent from intercepting touch events
	 */
	public abstract void ifInterceptEvent(boolean intercept);

	/**
	 * This returns the duration as reported by the underlying player, truncated to a long.
	 */
	public abstract long getDuration();

	public abstract long getPosition();

	/**
	 * This hands the current event listener to the underlying player. Call it after
	 * setPlayerListenner.
	 */
	public abstract void initialize();

}
