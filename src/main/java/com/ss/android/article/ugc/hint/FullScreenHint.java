package com.ss.android.article.ugc.hint;

/**
 * A hint the video maker shows over a full-screen step (the cut screen's slide hint, the
 * permission cover's title) until it has been shown a number of times.
 */
public class FullScreenHint {

    private final String title;
    private final int maxShowCount;
    /**
     * Held in memory only, so the count starts again at zero in each process.
     */
    private int shownCount;

    public FullScreenHint(String title, int maxShowCount) {
        this.title = title;
        this.maxShowCount = maxShowCount;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHintEnabled() {
        // With maxShowCount 3, the hint stays enabled until markShown has been called three times.
        return shownCount < maxShowCount;
    }

    public void markShown() {
        shownCount++;
    }
}
