package com.ss.android.feedback;

/**
 * One feedback message the user writes, as the fetch task posts it.
 */
public class FeedbackDraft {
    /**
     * content and imagePath: one is set per message, the other is null.
     */
    public String appKey;
    public String content;
    public String contact;
    public String reportType;
    public String reportContent;
    public long userId;
    public String questionId;
    public String imagePath;
}
