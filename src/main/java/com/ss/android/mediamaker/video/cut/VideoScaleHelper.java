package com.ss.android.mediamaker.video.cut;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the cut screen's video surface.
 */
public class VideoScaleHelper {

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Fits a video into the target area keeping its aspect ratio: {x, y, width, height}, the
     * fitted size centred in the area.
     */
    public static float[] calculateFitSize(Context context, int targetWidth, int targetHeight, int videoWidth, int videoHeight) {
        // An unknown video size fills the whole area.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new float[]{0, 0, targetWidth, targetHeight};
        }
        // For example, area 1080x1920 and video 1920x1080: scale is min(0.5625, 1.78) = 0.5625,
        // size 1080x607.5, y offset 656.25.
        float scale = Math.min(targetWidth * 1f / videoWidth, targetHeight * 1f / videoHeight);
        float width = videoWidth * scale;
        float height = videoHeight * scale;
        return new float[]{(targetWidth - width) / 2, (targetHeight - height) / 2, width, height};
    }
}
