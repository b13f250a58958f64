package com.ss.android.application.app.bus;

/** Posted (sticky) when an article opened from a push is left: the feed's next query carries it. */
public class ClickPushArticleEvent {
    public final long groupId;
    public final long clickTime;

    /**
     * Fixed once built, since a sticky event is handed again to later subscribers.
     */
    public ClickPushArticleEvent(long groupId, long clickTime) {
        this.groupId = groupId;
        this.clickTime = clickTime;
    }

    @Override
    public String toString() {
        return "ClickPushArticleEvent{groupId=" + groupId + ", clickTime=" + clickTime + "}";
    }
}
