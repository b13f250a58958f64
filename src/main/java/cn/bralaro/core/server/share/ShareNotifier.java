package cn.bralaro.core.server.share;

import android.content.Context;

import cn.bralaro.core.log.DebugLog;

/**
 * Tells of each shared file that a peer received, or failed to, and of the end of a share.
 */
class ShareNotifier {
    private static final String TAG = "share";

    /**
     * Only logs, and only while DebugLog.enabled is set; the context is not used.
     */
    static void onSent(Context c, String category, String path) {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "sent " + category + " " + path);
        }
    }

    static void onFailed(Context c, String path) {
        if (DebugLog.enabled) {
            DebugLog.error(TAG, "failed " + path);
        }
    }

    /**
     * category is that of the last file sent.
     */
    static void onAllDone(Context c, String category) {
        if (DebugLog.enabled) {
            DebugLog.info(TAG, "all shared files sent, last " + category);
        }
    }
}
