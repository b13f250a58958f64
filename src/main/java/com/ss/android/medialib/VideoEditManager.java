/*
 * Wraps a VideoEditInvoker for a video-edit session and acts both as its event listener and as the
 * audio source for that session's AudioPlayer. initVideoEdit opens the session, registers this
 * object in the invoker's shared listener list and creates an AudioPlayer for the returned handle.
 * Native audio-player events then start or stop that player, passing this manager as the
 * AudioSource whose playAudioSamples reads from the native session. Play-time events go to the
 * optional VideoEditCallback. uninitVideoEdit removes the player and the registration before
 * closing the native session.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.libsdl.app.AudioPlayer;
import org.libsdl.app.AudioSource;

public class VideoEditManager implements VideoEditInterface, AudioSource {
    private static final String TAG = VideoEditManager.class.getSimpleName();
    
	private VideoEditInvoker mveInvoker = null;
	private VideoEditCallback mVideoEditCallback = null;
	/**
	 * Holds only the latest handle from initVideoEdit; videoEditHandle() reports it for event
	 * routing, so events carrying an earlier handle no longer match this manager.
	 */
	private long mHandle;
	static final int SCALETYPE_FILL = 0;
	static final int SCALETYPE_FIT = 1;
	static final int SCALETYPE_CROP = 2;
	
	public VideoEditManager() {
		mveInvoker = new VideoEditInvoker();
	}
	
	List<AudioPlayer> mAudioPlayerGroup = new ArrayList<AudioPlayer>();
	
	public void setVideoEditCallback(VideoEditCallback callback) {
		mVideoEditCallback = callback;
	}
	
	public long initVideoEdit(Context context, int audio_touch_buffer_size_min, int audio_touch_buffer_size_max, String fileName)	{
		mHandle = mveInvoker.initVideoEdit(context, audio_touch_buffer_size_min, audio_touch_buffer_size_max, fileName);
		// Registered after the native call returns, so videoEditHandle() already reports the new
		// handle; calling initVideoEdit twice adds this manager to the list twice.
		VideoEditInvoker.addVideoEditListener(this);
		
		// One AudioPlayer is created per handle; getAudioPlayer finds it later by this handle.
		AudioPlayer audioPlayer = new AudioPlayer(mHandle);
		mAudioPlayerGroup.add(audioPlayer);
		return mHandle;
	}

	/**
	 * The player and the listener are removed before the native uninit; the listener removal drops
	 * this manager whatever handle is passed.
	 */
	public int uninitVideoEdit(long handle) {
		AudioPlayer audioPlayer = getAudioPlayer(handle);
		if(audioPlayer != null) {
			mAudioPlayerGroup.remove(audioPlayer);
		}
		
		VideoEditInvoker.removeVideoEditListener(this);
		return mveInvoker.uninitVideoEdit(handle);
	}

	public int startPlay(long handle, Surface surface) {
		return mveInvoker.startPlay(handle, surface);
	}
	
	public int stopPlay(long handle) {
		return mveInvoker.stopPlay(handle);
	}
	
	public int restartPlay(long handle, String fileName) {
		return mveInvoker.restartPlay(handle, fileName);
	}

	public void setPause(long handle, boolean pause) {
		mveInvoker.setPause(handle, pause);
	}

	public void displayFrame(long handle, long time) {
		mveInvoker.displayFrame(handle, time);
	}
	
	public void updateRotation(long handle, int rotation) {
		mveInvoker.updateRotation(handle, rotation);
	}

	/**
	 * The float speed widens to the double that the native method takes.
	 */
	public void setSpeed(long handle, float speed) {
		mveInvoker.setSpeed(handle, speed);
	}
	
	public void setMute(long handle, boolean mute) {
		mveInvoker.setMute(handle, mute);
	}
	
	public void setInOutPoint(long handle, long inPoint, long outPoint) {
		mveInvoker.setInOutPoint(handle, inPoint, outPoint);
	}
	
	public void setScaleType(long handle, int type) {
		mveInvoker.setScaleType(handle, type);
	}
	
	@Override
	public void setAudioMinSize(long handle, long size) {
		mveInvoker.setAudioMinSize(handle, size);
	}

	/**
	 * Required by AudioSource but does nothing; players are stopped in
	 * onVideoEditUninitAudioPlayer.
	 */
	@Override
	public void stopAudio(long handle) {
	}
	
	/**
	 * Init results are ignored here; VideoEditInvoker only logs them.
	 */
	@Override
	public void onVideoEditInitCallBack(long handle, int result) {
		
	}
	/**
	 * Starts the player for this handle and gives it this manager as its audio source.
	 */
	@Override
	public void onVideoEditInitAudioPlayer(long handle) {
		AudioPlayer audioPlayer = getAudioPlayer(handle);
		if(audioPlayer != null) {
			audioPlayer.start(this);
		}
	}
	@Override
	public void onVideoEditUninitAudioPlayer(long handle) {
		AudioPlayer audioPlayer = getAudioPlayer(handle);
		if(audioPlayer != null) {
			audioPlayer.stop();
		}
	}
	/**
	 * Drops the handle and passes on only time and duration; without a callback, nothing happens.
	 */
	@Override
	public void onPlayTime(long handle, long time, long duration) {
		if(mVideoEditCallback != null) {
			mVideoEditCallback.onPlayTime(time, duration);
		}
	}
	@Override
	public long videoEditHandle() {
		return mHandle;
	}
	@Override
	public byte[] playAudioSamples(long handle) {
		return mveInvoker.playAudioSamples(handle);
	}
	
	private AudioPlayer getAudioPlayer(long handle) {
		AudioPlayer item = null;
		// The loop stops at the first item whose getHandle() equals the handle; an empty list returns
		// null.
		for (int i = 0; i < mAudioPlayerGroup.size(); i++) {
			item = mAudioPlayerGroup.get(i);
			if(handle == item.getHandle()) {
				break;
			}
		}
		
		return item;
	}
}
