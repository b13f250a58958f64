/*
 * Maps small integer icon states to drawable resources and applies them to an ImageView. Each
 * named setter passes a fixed state to setIcon, which resolves it through getIconResource's
 * switch.
 */
package com.ss.android.application.app.playicon;

import android.widget.ImageView;

import com.alvabex.buzzvideo.R;

public class PlayIconBinder {
    public static void setIcon(ImageView iconView, int iconState) {
        // A null view is ignored, so callers need not check it first.
        if (iconView == null) {
            return;
        }

        iconView.setImageResource(getIconResource(iconState));
    }

    public static void setPlayIcon(ImageView iconView) {
        setIcon(iconView, 1);
    }

    public static void setGifIcon(ImageView iconView) {
        setIcon(iconView, 2);
    }

    public static void setDownloadIcon(ImageView iconView) {
        setIcon(iconView, 3);
    }

    public static void setPauseIcon(ImageView iconView) {
        setIcon(iconView, 4);
    }

    public static void setDownloadCompleteIcon(ImageView iconView) {
        setIcon(iconView, 5);
    }

    /**
     * isPlaying true maps to state 1, the play drawable, and false maps to state 4, the pause
     * drawable.
     */
    public static void setPlayOrPauseIcon(ImageView iconView, boolean isPlaying) {
        if (isPlaying) {
            setPlayIcon(iconView);
        } else {
            setPauseIcon(iconView);
        }
    }

    public static void setDownloadOrCompleteIcon(ImageView iconView, boolean downloaded) {
        if (downloaded) {
            setDownloadCompleteIcon(iconView);
        } else {
            setDownloadIcon(iconView);
        }
    }

    /**
     * States 1 to 7 each map to a drawable. No named setter here uses 6 or 7, the small play and
     * small GIF variants, so they are reached only by passing the number directly. Any other
     * value, including 0 or a negative, falls back to the ic_play mipmap: 9 yields
     * R.mipmap.ic_play.
     */
    public static int getIconResource(int iconState) {
        int playIconId;
        switch (iconState) {
            case 1:
                playIconId = R.drawable.vector_ic_video_play;
                break;
            case 2:
                playIconId = R.drawable.ic_gif_gif_venus;
                break;
            case 3:
                playIconId = R.drawable.ic_video_download_venus;
                break;
            case 4:
                playIconId = R.drawable.vector_ic_video_pause;
                break;
            case 5:
                playIconId = R.drawable.ic_video_download_complete_venus;
                break;
            case 6:
                playIconId = R.drawable.vector_ic_video_play_small;
                break;
            case 7:
                playIconId = R.drawable.ic_gif_gif_small_venus;
                break;
            default:
                playIconId = R.mipmap.ic_play;
        }

        return playIconId;
    }
}
