package com.ss.android.media.video;

import android.content.Intent;

/**
 * Hands the background music chosen in BackgroundMusicActivity to the video editor: the result
 * intent of the picker, kept as the current choice for the next edit screen.
 */
public class MusicChooserHelper {

    /**
     * One instance per process, so the choice carries from the picker to the editor screens.
     */
    private static final MusicChooserHelper INSTANCE = new MusicChooserHelper();

    private Intent bgmIntent;

    public static MusicChooserHelper getInstance() {
        return INSTANCE;
    }

    /**
     * durationMs is stored under "bgm_duration" in milliseconds.
     */
    public Intent buildResult(String name, String filePath, long durationMs) {
        Intent intent = new Intent();
        intent.putExtra("bgm_name", name);
        intent.putExtra("bgm_file_path", filePath);
        intent.putExtra("bgm_duration", durationMs);
        // Each call replaces the previous choice.
        bgmIntent = intent;
        return intent;
    }

    /** The last chosen music, or null when none was chosen. */
    public Intent getBgmIntent() {
        return bgmIntent;
    }

    /** The topic the chosen music is posted under, or null when it has none. */
    public String getTopicName() {
        // buildResult adds no topic extras. getBgmIntent hands out this same intent, so topic
        // extras put on it later are read here.
        return bgmIntent == null ? null : bgmIntent.getStringExtra("topic_name");
    }

    /**
     * 0 when nothing was chosen or the choice has no topic id.
     */
    public long getTopicId() {
        return bgmIntent == null ? 0L : bgmIntent.getLongExtra("topic_id", 0L);
    }
}
