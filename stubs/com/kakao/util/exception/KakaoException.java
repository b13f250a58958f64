// Stand-in for the Kakao sign-in SDK: a failed sign-in.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }

    /**
     * Always false in this stub, unlike the Kakao SDK, where it is true when the user cancelled
     * the sign-in.
     */
    public boolean isCancledOperation() {
        return false;
    }
}
