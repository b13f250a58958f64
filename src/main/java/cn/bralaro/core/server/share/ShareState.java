/*
 * Static sharing state: the enabled flag, a ready flag that starts true, and the list of items
 * that SharedFileInfo turns into entries.
 */
package cn.bralaro.core.server.share;

import java.util.List;

public class ShareState {


    public static boolean enabled;

    private static List sharedFiles;
    private static boolean ready = true;

    public static boolean isReady() {
        return ready;
    }

    public static List getSharedFiles() {
        return sharedFiles;
    }
}
