/*
 * Per-session hooks for video-edit events, matched to a session by videoEditHandle().
 */
package com.ss.android.medialib;

public interface VideoEditInterface
{
	long videoEditHandle();
	void onVideoEditInitCallBack(long handle, int result);	
	void onVideoEditInitAudioPlayer(long handle);
	void onVideoEditUninitAudioPlayer(long handle);
	void onPlayTime(long handle, long time, long duration);
}
