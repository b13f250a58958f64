package com.ss.android.media.render;

import com.ss.android.media.MediaConstants;

/**
 * Where the video renderer keeps its resources (models and effect files).
 */
public class RenderConfig {

    /**
     * Ends with a separator, so file names can be appended directly.
     */
    public static final String RESOURCE_DIR = MediaConstants.CACHE_DIR + "render" + java.io.File.separator;
}
