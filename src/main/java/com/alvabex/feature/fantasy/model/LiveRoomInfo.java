package com.alvabex.feature.fantasy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room as the game's API tells it: the round on offer, whether its show is on, what it
 * offers and where its stream plays.
 */
public class LiveRoomInfo {

    /** 0 while the show has not started, else the round's status on the server. */
    public static class LiveStatus {
        public int state;
    }

    /** The prize line the waiting room shows. */
    public static class BasicInfo {
        public String prizeText;
        public String prizeColor;
    }

    /** The waiting room's banner and warm-up video. */
    public static class ExtraInfo {
        public String bannerImage;
        public String warmupVideoUrl;
    }

    public LiveStatus liveStatus;
    public ActivityInfo roomActivity;
    public BasicInfo basicInfo;
    public ExtraInfo extraInfo;
    /** The stream's main address first, then its backups. */
    public final List<String> streamUrls = new ArrayList<>();
    /** Where in the stream to start, in milliseconds. */
    public long startOffset;

    public boolean isValid() {
        // A missing round, or one with an id of 0 or less, makes the whole room invalid.
        return roomActivity != null && roomActivity.id > 0L;
    }

    /** The show is on, so its stream has pictures to show. */
    public boolean isReady() {
        // A missing status reads as not started.
        return liveStatus != null && liveStatus.state != 0;
    }

    public String getStreamUrl() {
        // null when the server sent no address.
        return streamUrls.isEmpty() ? null : streamUrls.get(0);
    }

    /** The first backup, played after an error of the main stream. */
    public String getFallbackUrl() {
        // This needs at least two addresses and is always the one at index 1.
        return streamUrls.size() < 2 ? null : streamUrls.get(1);
    }

    /** The last backup, played when the stream keeps buffering. */
    public String getDowngradeUrl() {
        // With only two addresses there is no downgrade, so the fallback is never played a second
        // time as one. Four addresses give index 3.
        return streamUrls.size() < 3 ? null : streamUrls.get(streamUrls.size() - 1);
    }
}
