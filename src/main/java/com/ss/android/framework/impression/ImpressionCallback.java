/*
 * Callback that ImpressionManager holds weakly: it decides which recorders may be created and
 * receives the collected ConfigEntry lists to update, fill, upload or send.
 */
package com.ss.android.framework.impression;

import com.ss.android.hotfix.ConfigEntry;

import java.util.List;

public interface ImpressionCallback {
    boolean isTrackable(int recorderId, String recorderName);
    void updateImpressions(List<ConfigEntry> list, boolean drain, boolean sendToRn);
    void fillImpressions(long time, List<ConfigEntry> trackerList, int limit);
    void uploadImpressions(List<ConfigEntry> trackerList);

    void sendImpressions(List<ConfigEntry> list);

}
