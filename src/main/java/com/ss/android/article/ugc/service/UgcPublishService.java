package com.ss.android.article.ugc.service;

/** The server's checks before a video is published. */
public interface UgcPublishService {

    /** Sends the title fields (JSON) for review and returns the server's JSON answer. */
    String checkTitle(String json) throws Exception;
}
