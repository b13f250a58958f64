package com.ss.android.article.ugc.service;

/** Where the video maker asks for a sign-in, passed on to the account service. */
public class LoginParams {

    public final String source;

    public LoginParams(String source) {
        this.source = source;
    }
}
