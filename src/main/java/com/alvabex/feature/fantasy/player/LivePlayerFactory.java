package com.alvabex.feature.fantasy.player;

/** Makes the live room's player. */
public class LivePlayerFactory {
    public static LivePlayer create() {
        // Each call makes a new player; callers share nothing.
        return new LivePlayer();
    }
}
