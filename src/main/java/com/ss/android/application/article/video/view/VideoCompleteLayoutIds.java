/*
 * Recognises view ids from the video-complete layout, with one check against its four child ids
 * and another against the container id itself.
 */
package com.ss.android.application.article.video.view;

import com.alvabex.buzzvideo.R;

public class VideoCompleteLayoutIds {
    private static final int[] COMPLETE_LAYOUT_IDS = new int[]{R.id.complete_layout_title, R.id.complete_layout_button,
                                                               R.id.complete_layout_icon_layout, R.id
                                                                       .complete_layout_custom_icon};

    /**
     * Linear scan over the four ids; any other id returns false.
     */
    public static boolean isCompleteLayoutId(int id) {
        for (int completeId : COMPLETE_LAYOUT_IDS) {
            if (completeId == id) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoCompleteLayout(int id) {
        return id == R.id.video_complete_layout;
    }

}
