/*
 * Describes one web-rendered panel cell: its id, height, data and template URLs, template HTML and
 * last fetched data. extractFields reads these from stored JSON, and prepareExtraData writes them
 * back into a CellRef's extra-data map under the same keys. isValid gates every fetch in
 * PanelThread, needsRefresh decides whether the data is stale, and copyFrom shares template and
 * data between instances.
 */
package com.ss.android.application.article.panel;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanelData {
    public long panelId;
    public int cellHeight;
    public String dataCallback;
    public String eventName;
    public String dataUrl;
    public boolean delete;
    public int refreshInterval;

    public String templateUrl;
    public List<String> localScripts;
    public String templateMd5 = "";
    public String templateHtml = "";

    public boolean templateEmpty = false;

    // ----------------- data that will change -----------------
    public JSONObject data = new JSONObject();
    /**
     * Marked volatile because PanelThread updates it from its background fetch. It is true only
     * after a successful data fetch.
     */
    public volatile boolean dataFlag;
    public long lastTimestamp;

    // ----------------- action -----------------
    public String baseUrl;

    // ----------------- intermediate vars -----------------
    public JSONObject extraJson;
    /**
     * Set by copyFrom and cleared by a fresh data fetch; while set, needsRefresh always returns
     * true.
     */
    public boolean dataCopied;

    public PanelData() {
        localScripts = new ArrayList<>();
    }

    /**
     * With dataFieldOnly set, stops after the scalar fields and leaves scripts, template, data,
     * flag and timestamp untouched. Any exception is logged, and fields assigned before it keep
     * their new values.
     */
    public void extractFields(JSONObject extras, boolean dataFieldOnly) {
        try {
            long panelId = extras.optLong("id");
            this.panelId = panelId;
            this.cellHeight = extras.optInt("cell_height");
            this.dataCallback = extras.optString("data_callback");
            this.eventName = extras.optString("event_name");
            this.dataUrl = extras.optString("data_url");
            this.delete = extras.optBoolean("delete");
            // Clamped to at least 10, so a missing value of 0 becomes 10. needsRefresh treats it
            // as seconds.
            this.refreshInterval = Math.max(extras.optInt("refresh_interval"), 10);
            this.templateMd5 = extras.optString("template_md5");
            this.templateUrl = extras.optString("template_url");

            if (dataFieldOnly) {
                return;
            }

            JSONArray scripts = extras.optJSONArray("local_scripts");
            if (scripts != null) {
                this.localScripts.clear();
                for (int i = 0; i < scripts.length(); i++) {
                    this.localScripts.add(scripts.optString(i));
                }
            }
            this.templateHtml = extras.optString("template_html");
            this.templateEmpty = StringUtils.isEmpty(this.templateHtml);
            // optJSONObject yields null when the key is missing or not an object, so data can
            // become null.
            this.data = extras.optJSONObject("data");
            // The flag is stored as text, and Boolean.valueOf is true only for "true", ignoring
            // case.
            this.dataFlag = Boolean.valueOf(extras.optString("data_flag"));
            Logger.debug("Panel", "extract dataFlag from db, dataFlag-->" + this.dataFlag);
            String lastTimestamp = extras.optString("last_timestamp");
            if (!StringUtils.isEmpty(lastTimestamp)) {
                // Non-numeric text throws and is caught below. Zero or negative values keep the
                // previous timestamp.
                long lastTimestampLong = Long.valueOf(lastTimestamp);
                if (lastTimestampLong > 0) {
                    this.lastTimestamp = lastTimestampLong;
                }
            }
        } catch (Exception e) {
            Logger.error("Panel", "exception in extractFields " + e.toString());
        }
    }

    /**
     * Accepts a panel only with a positive id and height, at least one of callback or event name,
     * valid data and template URLs, and a non-empty md5.
     */
    public static boolean isValid(PanelData panel) {
        if (panel == null) {
            return false;
        }

        // check id
        if (panel.panelId <= 0) {
            return false;
        }

        // check height
        if (panel.cellHeight <= 0) {
            return false;
        }

        // check callback name
        if (StringUtils.isEmpty(panel.dataCallback) && StringUtils.isEmpty(panel.eventName)) {
            return false;
        }

        // check urls
        if (!IntentHelper.isValidUrl(panel.dataUrl) || !IntentHelper.isValidUrl(panel.templateUrl)) {
            return false;
        }

        if (StringUtils.isEmpty(panel.templateMd5)) {
            return false;
        }

        return true;
    }

    /**
     * With interval 10 and last fetch at t, at t+9000 ms only a false dataFlag or dataCopied gives
     * true; at t+10000 ms the age check alone gives true.
     */
    public boolean needsRefresh() {
        boolean result = !dataFlag
                || refreshInterval * 1000L <= System.currentTimeMillis() - lastTimestamp
                || this.dataCopied;

        return result;
    }

    public static void copyFrom(PanelData dst, PanelData src) {
        if (dst == null || src == null) {
            return;
        }

        dst.templateHtml = src.templateHtml;
        // The template is flagged empty when the copied HTML is empty or the two md5 strings
        // differ.
        dst.templateEmpty = StringUtils.isEmpty(dst.templateHtml) || !src.templateMd5.equals(dst.templateMd5);
        dst.dataFlag = src.dataFlag;
        dst.dataCopied = true;
        // The same JSONObject instance is shared between both panels, not duplicated.
        dst.data = src.data;
        dst.lastTimestamp = src.lastTimestamp;
    }

    /**
     * Writes pgcInfo into the cell's extra map under the keys extractFields reads, with the
     * timestamp and flag as strings to match its parsing. cleanData stores empty data and "false",
     * so a later reload has dataFlag false.
     */
    public static void prepareExtraData(CellRef cellRef, boolean cleanData) {
        Map<String, Object> o = new HashMap<>();
        o.put("cell_height", cellRef.pgcInfo.cellHeight);
        o.put("data_callback", cellRef.pgcInfo.dataCallback);
        o.put("event_name", cellRef.pgcInfo.eventName);
        o.put("data_url", cellRef.pgcInfo.dataUrl);
        o.put("delete", cellRef.pgcInfo.delete);
        o.put("refresh_interval", cellRef.pgcInfo.refreshInterval);

        // html
        o.put("template_url", cellRef.pgcInfo.templateUrl);
        o.put("local_scripts", cellRef.pgcInfo.localScripts);
        o.put("template_md5", cellRef.pgcInfo.templateMd5);
        o.put("base_url", cellRef.pgcInfo.baseUrl);

        o.put("template_html", cellRef.pgcInfo.templateHtml);

        // data
        o.put("last_timestamp", String.valueOf(cellRef.pgcInfo.lastTimestamp));

        if (cleanData) {
            o.put("data", "");
            o.put("data_flag", "false");
        } else {
            o.put("data", cellRef.pgcInfo.data != null ? cellRef.pgcInfo.data : "");

            o.put("data_flag", String.valueOf(cellRef.pgcInfo.dataFlag));
        }

        CellRef.appendExtraDataMap(cellRef, o);
        Logger.verbose("Panel", "prepareExtraData called, data_flag-->" + cellRef.pgcInfo.dataFlag + ", cleanData-->" + cleanData);
    }

    public AppLogEvent newWidgetEvent() {
        AppEvents.WidgetEvent event = new AppEvents.WidgetEvent();
        event.mWidgetId = this.panelId;

        return event;
    }
}
