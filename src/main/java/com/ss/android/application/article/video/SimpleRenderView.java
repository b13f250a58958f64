package com.ss.android.application.article.video;

import android.content.Context;

/**
 * The render view of the simple (looping, control-less) player: the picture alone, without the
 * top and bottom control bars.
 */
public class SimpleRenderView extends AdRenderView {
    public SimpleRenderView(Context context) {
        super(context);
        // Both bars are hidden at construction, so the picture is all this view shows.
        setShowTopBar(false);
        setShowBottomBar(false);
    }
}
