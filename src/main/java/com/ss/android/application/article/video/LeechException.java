package com.ss.android.application.article.video;

import java.util.List;

/**
 * A video URL could not be taken from its source page: the reason, the page URL, the patterns
 * tried and the content that was read.
 */
public class LeechException extends Exception {
    public final String url;
    public final List<String> patterns;
    public final String content;

    public LeechException(String message, String url, List<String> patterns, String content) {
        super(message);
        this.url = url;
        // The list reference is stored as given, so later changes by the caller show here too.
        this.patterns = patterns;
        this.content = content;
    }
}
