package com.bytedance.frameworks.core.monitor.report;

import java.util.List;

import org.json.JSONObject;

/** What the monitor's reporting needs from its owner: the limits, channels, addresses and the upload itself. */
public interface ReportConfig {
    /** Seconds between two report rounds. */
    int getPollingInterval();

    /** Most logs sent in one batch. */
    int getOnceMaxCount();

    /**
     * Null means the channel has no urls; callers then treat the send as failed.
     */
    List<String> getReportUrls(String channel);

    List<String> getChannels();

    List<String> getLogTypes(String channel);

    String getChannel(String logType);

    /**
     * 0 or less means LogDispatcher keeps every log.
     */
    long getMaxSaveCount();

    JSONObject getCommonParams();

    int getMaxRetryCount();

    /** Seconds of the first wait after a failed report. */
    int getReportFailBaseTime();

    long getStopInterval();

    /**
     * When on, LogDispatcher drops a batch even when no url took it.
     */
    boolean isRemoveSwitchOn();

    /** Sends one batch to the url of a channel; compress 1 gzips it. */
    ReportResult report(long id, String url, byte[] logs, int compress, String apiKey);
}
