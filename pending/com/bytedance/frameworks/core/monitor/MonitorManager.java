/*
 * Acts as the front end of one named monitor: wraps a MetricStore created for that name, checks
 * required string arguments, and forwards recording, query, delete and config calls to the store.
 * When a Flushable is supplied, the manager registers itself as a store listener and passes the
 * store's flush callbacks on to it. buildReport reads stored log records, wraps their JSON data
 * with a copy of the header from HeaderProvider, and adds version fields taken from the version of
 * the first record.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.core.monitor.header.HeaderProvider;
import com.bytedance.frameworks.core.monitor.model.LogRecord;
import com.bytedance.frameworks.core.monitor.model.MonitorConfig;
import com.bytedance.frameworks.core.monitor.model.VersionInfo;
import com.bytedance.frameworks.core.monitor.util.CollectionUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorManager implements MetricStore.Listener {
    /**
     * Static, so one provider is shared by every instance; this class only stores it and hands it
     * back.
     */
    private static TimeProvider timeProvider;
    private String name;
    private MetricStore store;
    private Flushable flushListener;

    public interface Flushable {
        void flush();
    }

    public interface TimeProvider {
        long currentTime();
    }

    @Override // com.bytedance.frameworks.core.monitor.MetricStore.Listener
    public void flush() {
        if (this.flushListener == null) {
            return;
        }
        this.flushListener.flush();
    }

    public MonitorManager(Context context, Flushable flushable) {
        this(context, flushable, "default");
    }

    /**
     * A null name falls back to "default", the same value the two-argument constructor passes, so
     * the store and header lookups always get a non-null name.
     */
    public MonitorManager(Context context, Flushable flushable, String name) {
        String str;
        if (name == null) {
            str = "default";
        } else {
            str = name;
        }
        this.name = str;
        this.store = new MetricStore(context, this.name);
        this.flushListener = flushable;
        if (this.flushListener != null) {
            this.store.addListener(this);
        }
    }

    public static void setTimeProvider(TimeProvider timeProvider2) {
        timeProvider = timeProvider2;
    }

    public static TimeProvider getTimeProvider() {
        return timeProvider;
    }

    public void save(VersionInfo versionInfo) {
        if (this.store == null) {
            return;
        }
        this.store.save(versionInfo);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike; metricName and subMetric are required here,
     * while group may be empty or null.
     */
    public void recordValue(String metricName, String group, String subMetric, float value, boolean immediate) {
        if (this.store != null && !TextUtils.isEmpty(metricName) && !TextUtils.isEmpty(subMetric)) {
            this.store.recordValue(metricName, group, subMetric, value, immediate);
        }
    }

    /**
     * Requires metricName and category; packStrategy is passed through unchecked, and
     * recordDuration below applies the same rule.
     */
    public void recordCount(String metricName, String packStrategy, String category, float value, boolean appendTime) {
        if (this.store != null && !TextUtils.isEmpty(metricName) && !TextUtils.isEmpty(category)) {
            this.store.recordCount(metricName, packStrategy, category, value, appendTime);
        }
    }

    public void recordDuration(String metricName, String packStrategy, String category, float value, boolean appendTime) {
        if (this.store != null && !TextUtils.isEmpty(metricName) && !TextUtils.isEmpty(category)) {
            this.store.recordDuration(metricName, packStrategy, category, value, appendTime);
        }
    }

    /**
     * Unlike the count and duration variants, this one requires packStrategy to be non-empty,
     * since there is no category.
     */
    public void recordTimer(String metricName, String packStrategy, float value, boolean appendTime) {
        if (this.store != null && !TextUtils.isEmpty(metricName) && !TextUtils.isEmpty(packStrategy)) {
            this.store.recordTimer(metricName, packStrategy, value, appendTime);
        }
    }

    /**
     * Uses the metric name as its own category and goes through recordWithFlag to recordFull with
     * immediate set to false.
     */
    public void recordSimple(String metricName, String log, boolean sampling) {
        recordWithFlag(metricName, metricName, log, sampling);
    }

    public void recordWithFlag(String metricName, String category, String log, boolean sampling) {
        recordFull(metricName, category, log, sampling, false);
    }

    /**
     * Only metricName and message are required; the category is passed through even if empty.
     */
    public void recordFull(String metricName, String category, String message, boolean sampling, boolean immediate) {
        if (this.store != null && !TextUtils.isEmpty(metricName) && !TextUtils.isEmpty(message)) {
            this.store.recordFull(metricName, category, message, sampling, immediate);
        }
    }

    private List<LogRecord> queryLogs(long beginTime, long endTime, String channel, String limitValue) {
        if (this.store == null) {
            return Collections.EMPTY_LIST;
        }
        return this.store.queryLogs(beginTime, endTime, channel, limitValue);
    }

    public String buildReport(long beginTime, long endTime, String channel) {
        List<LogRecord> logRecords = queryLogs(beginTime, endTime, channel, "0, 100");
        // When there are no records, an empty string is returned rather than a report with an
        // empty data array.
        if (CollectionUtils.isEmpty(logRecords)) {
            return "";
        }
        Iterator<LogRecord> iterator = logRecords.iterator();
        JSONArray data = new JSONArray();
        // version id of the first record, used to fill the version fields of the header
        long lastId = -1;
        while (iterator.hasNext()) {
            try {
                LogRecord logRecord = iterator.next();
                // The id is taken before parsing, so a first record whose data is not valid JSON
                // still supplies the version id even though its data is left out.
                if (lastId == -1) {
                    lastId = logRecord.id;
                }
                // A record whose data fails to parse is skipped without error, and the loop
                // continues with the next one.
                data.put(new JSONObject(logRecord.data));
            } catch (Exception e) {
            }
        }
        try {
            JSONObject logs = new JSONObject();
            logs.put("data", data);
            // A missing header for this name yields an empty string, even when records were found.
            JSONObject header = HeaderProvider.getHeader(this.name);
            if (header == null) {
                return "";
            }
            // Builds a separate copy by reparsing the header text, so the fields added below
            // change only the copy.
            JSONObject head = new JSONObject(header.toString());
            // Because the list was non-empty, lastId normally holds the first record's id here; a
            // null version simply adds no version fields, and each field is added only when
            // non-empty.
            VersionInfo version = this.store.queryVersion(lastId);
            if (version != null) {
                if (!TextUtils.isEmpty(version.versionCode)) {
                    head.put("version_code", version.versionCode);
                }
                if (!TextUtils.isEmpty(version.versionName)) {
                    head.put("version_name", version.versionName);
                }
                if (!TextUtils.isEmpty(version.manifestVersionCode)) {
                    head.put("manifest_version_code", version.manifestVersionCode);
                }
                if (!TextUtils.isEmpty(version.updateVersionCode)) {
                    head.put("update_version_code", version.updateVersionCode);
                }
            }
            head.put("debug_fetch", 1);
            logs.put("header", head);
            return logs.toString();
        } catch (Exception e2) {
            return "";
        }
    }

    public void deleteLogs(long beginTime, long endTime, String channel) {
        if (this.store == null) {
            return;
        }
        this.store.deleteLogs(beginTime, endTime, channel);
    }

    public void saveConfig(MonitorConfig config) {
        if (this.store == null) {
            return;
        }
        this.store.saveConfig(config);
    }

    public void deleteLogsBefore(long timestamp) {
        if (this.store == null) {
            return;
        }
        this.store.deleteLogsBefore(timestamp);
    }

    public void flushLogs() {
        if (this.store == null) {
            return;
        }
        this.store.flush();
    }

    public void setEnabled(boolean enabled) {
        if (this.store == null) {
            return;
        }
        this.store.setEnabled(enabled);
    }

    public void resetLogs() {
        if (this.store == null) {
            return;
        }
        this.store.reset();
    }
}
