package com.dailymotion.android.view;

/**
 * Receives the embedded player's events; the player keeps it through setPlayerListenner.
 */
public interface DailyMotionPlayerListener {
}
