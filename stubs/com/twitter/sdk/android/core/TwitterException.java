// Stand-in for the Twitter Kit sign-in SDK: a failed call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
