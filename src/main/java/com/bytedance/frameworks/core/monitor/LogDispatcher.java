package com.bytedance.frameworks.core.monitor;

import android.content.Context;

import com.bytedance.frameworks.core.monitor.command.LogCommand;
import com.bytedance.frameworks.core.monitor.model.LogRecord;
import com.bytedance.frameworks.core.monitor.model.VersionInfo;
import com.bytedance.frameworks.core.monitor.report.MonitorReporter;
import com.bytedance.frameworks.core.monitor.report.ReportConfig;
import com.bytedance.frameworks.core.monitor.report.ReportResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The monitor's log store: keeps each log with its type and time, sends the ones marked for
 * sending to the urls of their channel (from the report config) in batches, and answers and
 * deletes logs by time range for cloud commands.
 */
public class LogDispatcher {

    /** The store's owner, flushed when a full batch is waiting. */
    public interface Flushable {
        void flush();
    }

    /**
     * Supplies the create time of new logs; a result of 0 or less falls back to the system clock.
     */
    public interface TimeProvider {
        long currentTime();
    }

    /**
     * Shared by every dispatcher; volatile so a provider set on one thread is seen by all the
     * others.
     */
    private static volatile TimeProvider timeProvider;

    private final Context context;
    private final Flushable owner;
    /**
     * Guarded by this, oldest first, because trimming removes from the front.
     */
    private final List<LogRecord> records = new ArrayList<>();
    private volatile boolean enabled = true;
    private long nextId;
    /**
     * Stays 0 until save is called; each later log carries the last saved id.
     */
    private long versionId;

    public LogDispatcher(Context context, Flushable owner) {
        this.context = context;
        this.owner = owner;
    }

    public static void setTimeProvider(TimeProvider provider) {
        timeProvider = provider;
    }

    private static long now() {
        // Read once into a local so a concurrent setTimeProvider cannot swap it between the null
        // check and the call.
        TimeProvider provider = timeProvider;
        long time = provider == null ? 0 : provider.currentTime();
        return time > 0 ? time : System.currentTimeMillis();
    }

    /** Keeps a log; send marks it for the next report. */
    public void addLog(String type, String data, boolean send) {
        int waiting;
        synchronized (this) {
            // Ids count up from 1 per dispatcher, in the order logs are added.
            records.add(new LogRecord(++nextId, type, versionId, data).setSampled(send).setCreateTime(now()));
            ReportConfig config = MonitorReporter.getConfig();
            long max = config == null ? 0 : config.getMaxSaveCount();
            // With a cap of 3 and a fourth log, the first-added log is dropped whether or not it
            // was marked for sending; a cap of 0 or less, or no config, keeps every log.
            while (max > 0 && records.size() > max) {
                records.remove(0);
            }
            // Counted under the lock, while the flush below runs without it, because flushing
            // sends over the network and would otherwise block addLog.
            waiting = countToSend();
        }
        ReportConfig config = MonitorReporter.getConfig();
        // The owner is flushed once a full batch is waiting; with onceMaxCount 0 or less every add
        // flushes.
        if (owner != null && config != null && waiting >= config.getOnceMaxCount()) {
            owner.flush();
        }
    }

    private int countToSend() {
        int count = 0;
        for (LogRecord record : records) {
            if (record.isSampled) {
                count++;
            }
        }
        return count;
    }

    /** The app's version the following logs belong to. */
    public synchronized void save(VersionInfo info) {
        if (info != null) {
            // An id of 0 or less is replaced by the current time and written back into info, so
            // the caller sees the id the logs get.
            if (info.id <= 0) {
                info.id = System.currentTimeMillis();
            }
            versionId = info.id;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void flush() {
        flushLogs();
    }

    /** Sends the logs marked for sending, a batch per channel; a sent batch leaves the store. */
    public void flushLogs() {
        ReportConfig config = MonitorReporter.getConfig();
        // When disabled or without config, nothing is sent and the logs stay.
        if (!enabled || config == null) {
            return;
        }
        List<String> channels = config.getChannels();
        if (channels == null) {
            return;
        }
        // Each channel gets its own batch of at most onceMaxCount logs, oldest first; a log whose
        // type maps to no listed channel stays until trimmed or deleted.
        for (String channel : channels) {
            List<LogRecord> batch = new ArrayList<>();
            // The batch is gathered under the lock, but sent outside it so addLog is not held up
            // by the network.
            synchronized (this) {
                for (LogRecord record : records) {
                    if (record.isSampled && channel.equals(config.getChannel(record.type))
                            && batch.size() < config.getOnceMaxCount()) {
                        batch.add(record);
                    }
                }
            }
            if (batch.isEmpty()) {
                continue;
            }
            // With the remove switch on, a batch is dropped even when no url took it. Logs already
            // trimmed in the meantime are simply not found.
            if (send(config, channel, batch) || config.isRemoveSwitchOn()) {
                synchronized (this) {
                    records.removeAll(batch);
                }
            }
        }
    }

    private boolean send(ReportConfig config, String channel, List<LogRecord> batch) {
        // A channel without urls counts as not sent.
        List<String> urls = config.getReportUrls(channel);
        if (urls == null) {
            return false;
        }
        JSONObject body = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            for (LogRecord record : batch) {
                data.put(toJson(record));
            }
            body.put("data", data);
            body.put("header", config.getCommonParams());
        } catch (JSONException e) {
            return false;
        }
        byte[] logs = body.toString().getBytes(Charset.forName("UTF-8"));
        for (String url : urls) {
            // The batch is named by its first log's id; urls are tried in order and the first 200
            // ends the send.
            ReportResult result = config.report(batch.get(0).id, url, logs, 1, null);
            if (result != null && result.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Data that parses as a JSON object is sent as that object, with these three fields
     * overwriting any keys of the same name; other data is wrapped under "data".
     */
    private static JSONObject toJson(LogRecord record) throws JSONException {
        JSONObject log;
        try {
            log = new JSONObject(record.data);
        } catch (Exception e) {
            log = new JSONObject().put("data", record.data);
        }
        log.put("log_type", record.type);
        log.put("log_id", record.id);
        log.put("timestamp", record.createTime);
        return log;
    }

    /**
     * Both bounds are inclusive. Keys are trimmed and compared exactly with the type, so "a, b"
     * matches type "b"; empty or null keys match every type.
     */
    private static boolean matches(LogRecord record, long from, long to, String keys) {
        if (record.createTime < from || record.createTime > to) {
            return false;
        }
        if (keys == null || keys.length() == 0) {
            return true;
        }
        for (String key : keys.split(",")) {
            if (key.trim().equals(record.type)) {
                return true;
            }
        }
        return false;
    }

    /** The logs of the given types (comma separated; all when empty) kept between the two times, as a JSON array. */
    public synchronized String buildReport(long from, long to, String keys) {
        JSONArray array = new JSONArray();
        for (LogRecord record : records) {
            if (matches(record, from, to, keys)) {
                try {
                    // A record that cannot be turned into JSON is left out of the report.
                    array.put(toJson(record));
                } catch (JSONException ignored) {
                }
            }
        }
        return array.toString();
    }

    /**
     * Removes exactly the records buildReport would return for the same arguments.
     */
    public synchronized void deleteLogs(long from, long to, String keys) {
        Iterator<LogRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            if (matches(iterator.next(), from, to, keys)) {
                iterator.remove();
            }
        }
    }

    public synchronized void runCommand(LogCommand command) {
        // Only CLEAR_LOCAL acts; null and other commands change nothing.
        if (command != null && command.type == LogCommand.CLEAR_LOCAL) {
            records.clear();
        }
    }
}
