package com.ss.android.media.video.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

/** The platform VideoView that also tells which video it plays. */
public class VideoView extends android.widget.VideoView {
    /**
     * The URI last given to setVideoURI, returned by getUri. Null until one is set.
     */
    private Uri uri;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Stored before the platform call.
        this.uri = uri;
        super.setVideoURI(uri);
    }

    public Uri getUri() {
        return uri;
    }
}
