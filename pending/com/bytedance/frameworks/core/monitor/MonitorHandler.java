/*
 * Runs monitoring work on this handler's looper thread, choosing the work by message code. Code 1
 * builds the storage and recorder components. Every other handled code passes the message payload
 * to one of those components. Until a code-1 message has been handled, all components are null:
 * payload handlers do nothing, and the public query methods return an empty list, null or nothing.
 * Handlers check the payload type with instanceof before casting, so a missing or wrongly typed
 * obj is dropped without error.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.frameworks.core.monitor.model.LogRecord;
import com.bytedance.frameworks.core.monitor.model.MetricEvent;
import com.bytedance.frameworks.core.monitor.model.MonitorConfig;
import com.bytedance.frameworks.core.monitor.model.MonitorEvent;
import com.bytedance.frameworks.core.monitor.model.VersionInfo;

import java.util.Collections;
import java.util.List;

public class MonitorHandler extends Handler {
    /**
     * Written in the constructor and read later by initComponents on the looper thread; volatile
     * makes the constructor's writes visible there.
     */
    private volatile Context context;
    private volatile String cacheName;
    /**
     * Set only by initComponents and null before it runs, which is why most uses below check for
     * null first.
     */
    private ConfigManager configManager;
    private DataStore dataStore;
    private EntityRecorder entityRecorder;
    private EventRecorder eventRecorder;

    public MonitorHandler(Looper looper, Context context, String cacheName) {
        super(looper);
        this.context = context;
        this.cacheName = cacheName;
    }

    /**
     * Order matters: the data store is built first because every later component takes it, and the
     * event recorder is built last because it also needs the entity recorder.
     */
    private void initComponents() {
        this.dataStore = new DataStore(this.context, this.cacheName);
        this.entityRecorder = new EntityRecorder(this.context, this.dataStore);
        this.configManager = new ConfigManager(this.context, this.cacheName, this.dataStore);
        this.eventRecorder = new EventRecorder(this.dataStore, this.entityRecorder);
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        // Code 15 and any unlisted code are ignored, as is any message that arrives before code 1
        // has built the components.
        switch (msg.what) {
            case 1:
                initComponents();
                return;
            case 2:
                handleRecord(msg);
                return;
            case 3:
                handleAddEvent(msg);
                return;
            case 4:
                handleUpdateEvent(msg);
                return;
            case 5:
                handleMetric(msg);
                return;
            case 6:
                handleCleanEvent(msg);
                return;
            case 7:
                handleDeleteEvent(msg);
                return;
            case 8:
                handleFlush();
                return;
            case 9:
                handleSwitch(msg);
                return;
            case 10:
                handleLog(msg);
                return;
            case 11:
                handleConfig(msg);
                return;
            case 12:
                enableReporting();
                return;
            case 13:
                disableReporting();
                return;
            case 14:
                stopMonitor();
                return;
            case 15:
            default:
                return;
            case 16:
                handleTrim(msg);
                return;
        }
    }

    /**
     * Called directly rather than through a message, so it can run before initialization; it then
     * returns an empty list. The limit string is passed to the data store unchanged.
     */
    public List<LogRecord> queryLogs(long beginTime, long endTime, String channel, String limitValue) {
        if (this.dataStore == null) {
            return Collections.emptyList();
        }
        return this.dataStore.queryLogs(beginTime, endTime, channel, limitValue);
    }

    public void deleteLogs(long beginTime, long endTime, String channel) {
        if (this.dataStore == null) {
            return;
        }
        this.dataStore.deleteLogs(beginTime, endTime, channel);
    }

    public VersionInfo queryVersion(long logId) {
        if (this.dataStore == null) {
            return null;
        }
        return this.dataStore.queryVersion(logId);
    }

    private void handleRecord(Message msg) {
        if (this.entityRecorder != null && msg.obj != null && (msg.obj instanceof VersionInfo)) {
            this.entityRecorder.save((VersionInfo) msg.obj);
        }
    }

    private void handleAddEvent(Message msg) {
        if (this.eventRecorder != null && msg.obj != null && (msg.obj instanceof MonitorEvent)) {
            this.eventRecorder.add((MonitorEvent) msg.obj);
        }
    }

    private void handleUpdateEvent(Message msg) {
        if (this.eventRecorder != null && msg.obj != null && (msg.obj instanceof MonitorEvent)) {
            this.eventRecorder.update((MonitorEvent) msg.obj);
        }
    }

    private void handleDeleteEvent(Message msg) {
        if (this.eventRecorder != null && msg.obj != null && (msg.obj instanceof MonitorEvent)) {
            this.eventRecorder.delete((MonitorEvent) msg.obj);
        }
    }

    private void handleCleanEvent(Message msg) {
        if (this.eventRecorder != null && msg.obj != null && (msg.obj instanceof MonitorEvent)) {
            this.eventRecorder.clean((MonitorEvent) msg.obj);
        }
    }

    /**
     * Each of the two steps runs on its own, so the logs are still reset when no config manager
     * exists.
     */
    private void handleFlush() {
        if (this.configManager != null) {
            this.configManager.flush();
        }
        if (this.dataStore != null) {
            this.dataStore.resetLogs();
        }
    }

    private void handleSwitch(Message msg) {
        if (this.configManager != null && msg.obj != null && (msg.obj instanceof Boolean)) {
            this.configManager.setEnabled(((Boolean) msg.obj).booleanValue());
        }
    }

    /**
     * The entity recorder is not null-checked because initComponents assigns it before the event
     * recorder, so a non-null event recorder implies both exist. The timestamp is whole seconds:
     * for example, 1234567 ms becomes 1234.
     */
    private void handleLog(Message msg) {
        if (this.eventRecorder != null && msg.obj != null && (msg.obj instanceof LogRecord)) {
            LogRecord logRecord = (LogRecord) msg.obj;
            logRecord.timestamp = System.currentTimeMillis() / 1000;
            // tie the record to the version info currently stored by the entity recorder
            logRecord.id = this.entityRecorder.getCurrentVersionId();
            // An arg1 of exactly 1 selects the immediate path; any other value, including the
            // default 0, uses the normal add.
            if (msg.arg1 == 1) {
                this.eventRecorder.addImmediate(logRecord);
            } else {
                this.eventRecorder.add(logRecord);
            }
        }
    }

    private void handleConfig(Message msg) {
        if (this.configManager != null && msg.obj != null && (msg.obj instanceof MonitorConfig)) {
            this.configManager.saveConfig((MonitorConfig) msg.obj);
        }
    }

    private void enableReporting() {
        if (this.eventRecorder != null) {
            this.eventRecorder.setEnabled(true);
        }
    }

    /**
     * Flushes first and only then switches recording off, so the flush runs while the recorder is
     * still enabled.
     */
    private void disableReporting() {
        if (this.eventRecorder != null) {
            this.eventRecorder.flush();
            this.eventRecorder.setEnabled(false);
        }
    }

    private void stopMonitor() {
        if (this.configManager != null) {
            this.configManager.stop();
        }
    }

    /**
     * Uses only arg1 as the trim argument; obj is ignored, and an unset arg1 passes 0.
     */
    private void handleTrim(Message msg) {
        if (this.dataStore != null) {
            this.dataStore.trim(msg.arg1);
        }
    }

    /**
     * Metric events go to the same add method name as code 3, resolved by the payload's type.
     */
    private void handleMetric(Message msg) {
        if (this.eventRecorder != null && msg.obj != null && (msg.obj instanceof MetricEvent)) {
            this.eventRecorder.add((MetricEvent) msg.obj);
        }
    }
}
