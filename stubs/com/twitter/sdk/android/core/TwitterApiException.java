// Stand-in for the Twitter Kit SDK (not served on Maven Central): an error answer of the API.
package com.twitter.sdk.android.core;

public class TwitterApiException extends TwitterException {
    private final String errorMessage;

    public TwitterApiException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
