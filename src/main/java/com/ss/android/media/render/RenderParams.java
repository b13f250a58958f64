package com.ss.android.media.render;

import com.ss.android.media.MediaConstants;

import java.io.File;

/**
 * Parameters handed to the video renderer: the folder of the resampled music and the effect
 * selection.
 */
public class RenderParams {

    /** Folder that music is resampled into as wav before playback and synthesis. */
    public static String getAudioWavPath() {
        return MediaConstants.CACHE_DIR + "wav" + File.separator;
    }

    /** Packs the filter, beauty and sticker effect numbers (0 to 255 each; 0 for none) into the renderer's filter type. */
    public static int buildEffectParams(int filter, int beauty, int sticker) {
        // Bits 0-7 hold filter, bits 8-15 beauty and bits 16-23 sticker. For example, 3, 1, 2
        // gives 0x020103 = 131331. Larger values keep only their low 8 bits.
        return (filter & 0xff) | (beauty & 0xff) << 8 | (sticker & 0xff) << 16;
    }
}
