package com.ss.android.application.social;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where downloaded videos wait to be shared: the app's own download folder. */
public final class SocialFiles {
    private SocialFiles() {
    }

    /**
     * The app's external download folder, or a "download" folder in its internal files when no
     * external storage is mounted; made first when create is true.
     */
    public static File getDownloadDir(Context context, boolean create) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir gives null when no external storage is mounted.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        // When create is false, the returned folder may not exist yet.
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
