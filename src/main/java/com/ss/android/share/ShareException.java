package com.ss.android.share;

/**
 * Why a share to a channel failed: the channel's share type and one of the codes below.
 */
public class ShareException extends Exception {
    /**
     * The constructor stores any errorCode as given. It does not check that the code is one of
     * these.
     */
    public static final int APP_NOT_INSTALL = 1;
    public static final int UNEXPECTED_RESULT = 2;
    public static final int UNEXPECTED_RESUME = 3;
    public static final int CONTENT_ERROR = 4;
    public static final int NO_VIDEO_SHARE_DOWNLOAD_URL = 5;

    private final int shareType;

    private final int errorCode;

    public ShareException(int shareType, int errorCode, String message) {
        super(message);
        this.shareType = shareType;
        this.errorCode = errorCode;
    }

    public int getShareType() {
        return shareType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
