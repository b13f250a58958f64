// Stand-in for the Twitter Kit sign-in SDK: keeps the settings it is initialized with.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
