package com.ss.android.application.app.feedback;

/**
 * Where the app reaches the feedback module: FeedBackMoudleInit sets itself here when it starts.
 */
public class FeedRepository {
    /**
     * This stays null until FeedBackMoudleInit starts; both getters return this same field.
     */
    public static FeedbackDepend feedbackDepend;

    public static FeedbackDepend getFeedbackDepend() {
        return feedbackDepend;
    }

    public static FeedbackDepend getInstance() {
        return feedbackDepend;
    }
}
