/*
 * Keeps a static set of file paths offered for sharing and reports each release to ShareNotifier,
 * calling onAllDone once the set becomes empty.
 */
package cn.bralaro.core.server.share;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class ShareRegistry {

    /**
     * Created by the first trackPath call; until then releasePath does nothing at all.
     */
    private static Set trackedPaths;

    public static void releasePath(Context c, String category, String path, boolean share) {
        if(trackedPaths != null) {
            trackedPaths.remove(path);
            // The notifier is called whether or not the path was in the set.
            if(share) {
                ShareNotifier.onSent(c, category, path);
            } else {
                ShareNotifier.onFailed(c, path);
            }

            // every tracked path has been released
            if(trackedPaths.size() == 0) {
                ShareNotifier.onAllDone(c, category);
            }

        }
    }

    public static void trackPath(String path) {
        if(trackedPaths == null) {
            trackedPaths = new HashSet();
        }

        trackedPaths.add(path);
    }
}
