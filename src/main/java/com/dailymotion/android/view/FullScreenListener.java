/*
 * Callbacks fired after the player enters or leaves full screen.
 */
package com.dailymotion.android.view;

public interface FullScreenListener {
	void onFullScreenEnter();

	void onFullScreenExit();
}
