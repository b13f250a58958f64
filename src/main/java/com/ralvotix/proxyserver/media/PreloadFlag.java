package com.ralvotix.proxyserver.media;

/**
 * The Vpwp-Flag header's value: 1 marks a preload request, 0 a play request.
 */
public class PreloadFlag {
    public static final int PLAY = 0;
    public static final int PRELOAD = 1;

    /**
     * Any value other than 1 counts as play.
     */
    public static boolean isPreload(int flag) {
        return flag == PRELOAD;
    }
}
