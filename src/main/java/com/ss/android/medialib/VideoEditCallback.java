/*
 * Listener that receives the current playback position and total duration.
 */
package com.ss.android.medialib;

public interface VideoEditCallback {
	/*
	 * 返回视频播放的当前时间和总时间
	 */
	void onPlayTime(long time, long duration);
}
