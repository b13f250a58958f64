/*
 * Wraps a DailyMotionPlayerWebView that fills this FrameLayout and forwards the IDailyMotionPlayer
 * control calls to it. A listener given to setPlayerListenner is only stored, and initialize()
 * hands it to the web view, so call them in that order. Full-screen state lives in isFullScreen.
 * Entering sets both layout dimensions to MATCH_PARENT, and exiting restores a WRAP_CONTENT
 * height, which onMeasure turns into a 16:9 box.
 */
package com.dailymotion.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dailymotion.android.player.sdk.DailyMotionPlayerWebView;

import java.util.HashMap;

/**
 * <code>DailyMotionPlayer</code> é a classe que reencapsula o {@link DailyMotionPlayerWebView}
 */

public class DailyMotionPlayer extends IDailyMotionPlayer {
	/**
	 * Set by setPlayerListenner and pushed to the web view only by initLisenner, so it is still
	 * null while the constructors run.
	 */
	DailyMotionPlayerListener dailyMotionPlayerListenner;
	private FullScreenListener mFullScreenListener;
	/**
	 * Read on each touch down; true by default and changed through ifInterceptEvent.
	 */
	private boolean mIntercept = true;


	public DailyMotionPlayer(final Context context) {
		super(context);
		isFullScreen = false;
		mDailyMotionPlayer = new DailyMotionPlayerWebView(context);
		mDailyMotionPlayer.setFullscreenButton(false) ;
		addView(mDailyMotionPlayer,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		initLisenner();
		mDailyMotionPlayer.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// On a touch down with mIntercept set, the parent is asked not to intercept the
				// rest of the gesture; masking with ACTION_MASK strips the pointer index bits, and
				// returning false still lets the web view handle the event.
				if(getParent() != null && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN){
					if(mIntercept)getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	public DailyMotionPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isFullScreen = false;
		mDailyMotionPlayer = new DailyMotionPlayerWebView(context);
		mDailyMotionPlayer.setFullscreenButton(false) ;
		addView(mDailyMotionPlayer,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		initLisenner();
	}

	public DailyMotionPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		isFullScreen = false;
		mDailyMotionPlayer = new DailyMotionPlayerWebView(context);
		mDailyMotionPlayer.setFullscreenButton(false) ;
		addView(mDailyMotionPlayer,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		initLisenner();
	}

	@Override
	public void setPlayerListenner(DailyMotionPlayerListener listenner) {
		dailyMotionPlayerListenner = listenner;
	}

	/**
	 * Copies whatever the field holds now, so the constructor calls pass null.
	 */
	private void initLisenner() {
		mDailyMotionPlayer.setEventListener(dailyMotionPlayerListenner);
	}

	private DailyMotionPlayerWebView mDailyMotionPlayer;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: a width of 1080 gives 1080*9/16 = 607 with integer division, so the height is
		// measured exactly 607.
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// wrap_content height: keep a 16:9 aspect ratio based on the width
			int muchHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * 9 / 16);
			super.onMeasure(widthMeasureSpec,
							android.view.View.MeasureSpec.makeMeasureSpec(
									muchHeight,
									MeasureSpec.EXACTLY));
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
	}

	@Override
	public void mute() {
		mDailyMotionPlayer.a();
	}

	@Override
	public void play() {
		mDailyMotionPlayer.c();
	}


	@Override
	public void pause() {
		mDailyMotionPlayer.d();
	}


	@Override
	public void release() {
		mDailyMotionPlayer.e();
	}


	@Override
	public void seek(double seconds) {
		mDailyMotionPlayer.a(seconds);
	}

	@Override
	public void unmute() {
		mDailyMotionPlayer.b();
	}

	@Override
	public void setQuality(String quality) {
		mDailyMotionPlayer.setQuality(quality);
	}

	@Override
	public void togglePlay() {
		mDailyMotionPlayer.f();
	}

	@Override
	public void onResume() {
		mDailyMotionPlayer.onResume();

	}

	@Override
	public void onPause() {
		mDailyMotionPlayer.onPause();
	}

	@Override
	public void addFullScreenListener(FullScreenListener fullScreenListener) {
		mFullScreenListener = fullScreenListener;
	}

	@Override
	public void removeFullScreenListener() {
		mFullScreenListener = null;
	}

	@Override
	public void removeDailyMotionEventListener() {
		// Clears both the field and the web view, so a later initialize() cannot reinstall the old
		// listener.
		dailyMotionPlayerListenner = null;
		mDailyMotionPlayer.setEventListener(null);
	}
	private boolean isFullScreen;
	@Override
	public void enterFullScreen() {
		// Acts as a toggle: calling it again while in full screen exits instead.
		if(isFullScreen){exitFullScreen();return;}
		isFullScreen = true;
		mDailyMotionPlayer.setFullscreenButton(true) ;
		// Relies on existing layout params; setLayoutParams then requests a new layout.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		params.width = LayoutParams.MATCH_PARENT;
		setLayoutParams(params);
		if(mFullScreenListener != null)mFullScreenListener.onFullScreenEnter();
	}

	@Override
	public void loadVideo(String videoid, int startTime) {
	    HashMap<String,String> params = new HashMap<>();
		mDailyMotionPlayer.a(videoid, params);
	}

	@Override
	public void exitFullScreen() {
		// Returns early unless in full screen, so the exit callback fires at most once per entry.
		if(!isFullScreen)return;
		isFullScreen = false;
		ViewGroup.LayoutParams params = getLayoutParams();
		// A WRAP_CONTENT height makes onMeasure apply the 16:9 ratio again.
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.MATCH_PARENT;
		mDailyMotionPlayer.setFullscreenButton(false) ;
		setLayoutParams(params);
		if(mFullScreenListener != null)mFullScreenListener.onFullScreenExit();
	}

	@Override
	public void ifInterceptEvent(boolean intercept) {
		mIntercept = intercept;
	}

	@Override
	public long getDuration() {
		return (long) mDailyMotionPlayer.getDuration();
	}

	@Override
	public long getPosition() {
		return mDailyMotionPlayer.getPosition();
	}

    @Override
    public void initialize() {
        // Call after setPlayerListenner so the stored listener reaches the web view.
        initLisenner();
    }
}
