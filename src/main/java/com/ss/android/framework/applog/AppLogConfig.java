/*
 * Gson model for app log config extras; a field stays null when its key is absent.
 */
package com.ss.android.framework.applog;

import com.google.gson.annotations.SerializedName;

public class AppLogConfig {
    @SerializedName("batch_event_interval")
    public Long batchEventInterval;
    @SerializedName("send_launch_timely")
    public Integer sendLaunchTimely;
}
