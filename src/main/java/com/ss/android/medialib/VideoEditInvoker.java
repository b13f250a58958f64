/*
 * Binds the native video-edit engine: it loads the ffmpeg libraries on first use of the class,
 * declares the native playback controls, and offers static on* methods that forward events. Each
 * of these looks up the registered VideoEditInterface whose videoEditHandle() equals the event's
 * handle and calls it. A listener must therefore be added before its events arrive, and events for
 * unregistered handles are dropped. The listener list is a static ArrayList shared by every
 * invoker.
 */
package com.ss.android.medialib;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class VideoEditInvoker
{
	protected static VideoEditInvoker mSingleton;
	static {
		// Both libraries load in the static initializer, before any native method here can run; a
		// missing library throws UnsatisfiedLinkError.
		System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg-invoker");
	}
	private static final String TAG = VideoEditInvoker.class.getSimpleName();

	public VideoEditInvoker()
	{
		// Every new instance overwrites mSingleton, so the field refers to the most recently
		// created invoker.
		mSingleton = this;
	}
	
	/**
	 * The list is not synchronized and allows duplicates; remove drops only the first equal entry.
	 */
	private static List<VideoEditInterface> sVideoEditListenerGroup = new ArrayList<>();
	public static void addVideoEditListener(VideoEditInterface videoEditListener) {
		sVideoEditListenerGroup.add(videoEditListener);
	}
	public static void removeVideoEditListener(VideoEditInterface videoEditListener) {
		sVideoEditListenerGroup.remove(videoEditListener);
	}

	/*
	 * init/uninit video edit, you should init video edit firstly, then you can do more
	 */
	public native long initVideoEdit(Context context, int audio_touch_buffer_size_low, int audio_touch_buffer_size_high, String fileName);
	/**
	 * Every call after initVideoEdit takes the handle that initVideoEdit returned.
	 */
	public native int uninitVideoEdit(long handle);
	public native int startPlay(long handle, Surface surface);
	public native int stopPlay(long handle);
	public native int restartPlay(long handle, String fileName);
	public native void setPause(long handle, boolean bPause);
	public native void displayFrame(long handle, long time);
	public native void updateRotation(long handle, int rotation);
	public native void setSpeed(long handle, double speed);
	public native void setMute(long handle, boolean bMute);
	public native void setInOutPoint(long handle, long inPoint, long outPoint);
	public native void setScaleType(long handle, int scaleType);
	public native void setAudioMinSize(long handle, long audiosize);
	public native byte[] playAudioSamples(long handle);
	
	public static void onVideoEditInitCallBack(long handle, int result) {
		// A negative result means the open failed and any other value is logged as success; the
		// listener is notified in both cases.
		if (result < 0) { // 视频打开失败
			Log.e("VideoEditInvoker", "onVideoEditInitCallBack error = " + result);
    	}
    	else { // 视频打开
    		Log.e("VideoEditInvoker", "onVideoEditInitCallBack success = " + result);
    	}
		
		VideoEditInterface veInterface = getVideoEditInterface(handle);
		if(veInterface != null) {
			veInterface.onVideoEditInitCallBack(handle, result);
		}
	}
	
	public static void onInitAudioPlayer(long handle) {
		VideoEditInterface veInterface = getVideoEditInterface(handle);
		if(veInterface != null) {
			veInterface.onVideoEditInitAudioPlayer(handle);
		}
	}
	
	public static void onUninitAudioPlayer(long handle) {
		VideoEditInterface veInterface = getVideoEditInterface(handle);
		if(veInterface != null) {
			veInterface.onVideoEditUninitAudioPlayer(handle);
		}
	}
	
	public static void onPlayTime(long handle, long time, long duration) {
		VideoEditInterface veInterface = getVideoEditInterface(handle);
		if(veInterface != null) {
			veInterface.onPlayTime(handle, time, duration);
		}
	}
	
	private static VideoEditInterface getVideoEditInterface(long handle) {
		VideoEditInterface videoEditInterface = null;
		// Returns the first listener whose handle matches; with no match (or an empty list) null.
		for (int i = 0; i < sVideoEditListenerGroup.size(); i++) {
			videoEditInterface = sVideoEditListenerGroup.get(i);
			if(handle == videoEditInterface.videoEditHandle()) {
				return videoEditInterface;
			}
		}
		
		return null;
	}
}
