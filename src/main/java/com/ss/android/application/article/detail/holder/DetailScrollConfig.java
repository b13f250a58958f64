package com.ss.android.application.article.detail.holder;

/**
 * Scroll settings of the video detail page.
 */
public final class DetailScrollConfig {
    /** Dragging the top video up tells the host (DetailView.onVerticalDrag); off in this version. */
    public static final boolean enableScrollHint = false;

    /**
     * Holds constants only; it is never instantiated.
     */
    private DetailScrollConfig() {
    }
}
