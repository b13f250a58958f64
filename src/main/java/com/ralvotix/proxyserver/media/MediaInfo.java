package com.ralvotix.proxyserver.media;

/**
 * Type and full length of a cached video, as its server gave them.
 */
public class MediaInfo {
    public final String contentType;
    /**
     * Full length in bytes; openOrigin stores an entry only when this is above 0.
     */
    public final long contentLength;

    public MediaInfo(String contentType, long contentLength) {
        this.contentType = contentType;
        this.contentLength = contentLength;
    }
}
