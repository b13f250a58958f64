/*
 * Background job that downloads a panel cell's template and/or data and reports the outcome to a
 * Handler. The static fetch methods need a PGC cell whose PanelData passes isValid. They update
 * that PanelData in place and, given a store, write it into the cell's extra map with
 * prepareExtraData before saving the cell. run posts message 10 on success or 11 on failure, with
 * the CellRef as the message object.
 */
package com.ss.android.application.article.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanelThread extends AbsApiThread {
    private Handler handler;
    private CellRef category;
    private Context appContext;
    private boolean fetchTemplateAndData;

    public PanelThread(Context context, CellRef category, Handler handler, boolean fetchTemplateAndData) {
        // Keeps the application context rather than the caller's, so the job does not hold on to
        // an Activity.
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.category = category;
        this.fetchTemplateAndData = fetchTemplateAndData;
    }

    @Override
    public void run() {
        ArticleStore store = ArticleStore.getInstance();

        boolean success = false;
        if (fetchTemplateAndData) {
            // fetch template and data
            success = fetchPanelTemplate(store, this.category) && fetchPanelData(store, this.category);
        } else {
            // fetch only data
            success = fetchPanelData(store, this.category);
        }

        // message what: 10 on success, 11 on failure
        int messageType = 10;
        if (!success) {
            messageType = 11;
        }

        // Without a handler, the result is dropped after the fetch.
        if (handler != null) {
            Message msg = handler.obtainMessage(messageType, this.category);
            handler.sendMessage(msg);
        }
    }

    /**
     * Downloads JSON from dataUrl, tags it with the panel id and the cell's category, and stores
     * it as pgcInfo.data. With a store present, the flag, dataCopied and timestamp are updated and
     * the cell saved even on failure. A failure therefore restarts the refresh timer with dataFlag
     * false, and needsRefresh still returns true.
     */
    public static boolean fetchPanelData(ArticleStore store, CellRef cellRef) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("PanelThread", "fetch panel data");
        }
        if (cellRef == null || !cellRef.isPgcCell()) {
            return false;
        }

        PanelData extraData = cellRef.pgcInfo;

        if (!PanelData.isValid(extraData)) {
            return false;
        }

        String dataUrl = extraData.dataUrl;

        boolean success = false;
        try {
            String dataStr = NetApiClient.getInstance().getPlain(dataUrl);
            // An empty body leaves success false and keeps the previous data object.
            if (!StringUtils.isEmpty(dataStr)) {
                JSONObject dataObj = new JSONObject(dataStr);
                dataObj.put("id", extraData.panelId);
                dataObj.put("category", cellRef.category);
                extraData.data = dataObj;
                success = true;
                Logger.debug("PanelThread", "get dataObj-->" + extraData.data.toString());
            }
        } catch (Exception e) {
            Logger.error("PanelThread", "exception when get panel data : " + e.toString());
        }

        if (store != null) {
            try {
                extraData.dataFlag = success;
                extraData.dataCopied = false;
                Logger.debug("PanelThread", "panel.dataFlag-->" + extraData.dataFlag);
                extraData.lastTimestamp = System.currentTimeMillis();
                // false keeps the freshly fetched data and its flag in the stored map.
                PanelData.prepareExtraData(cellRef, false);
                store.saveCellRef(cellRef);
                Logger.info("PanelThread", "getPanelData, saveCategoryOther! dataFlag=" + cellRef.pgcInfo.dataFlag);
            } catch (Exception e) {
            }
        }

        return success;
    }

    /**
     * Expects a JSON body that isApiSuccess accepts, with a "data" object holding template_html
     * and optionally local_scripts, template_md5 and base_url. Each early return skips saving the
     * cell.
     */
    public static boolean fetchPanelTemplate(ArticleStore store, CellRef cellRef) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("PanelThread", "fetch panel html");
        }
        if (cellRef == null || !cellRef.isPgcCell()) {
            return false;
        }

        PanelData extraData = cellRef.pgcInfo;

        if (!PanelData.isValid(extraData)) {
            return false;
        }

        String htmlUrl = extraData.templateUrl;

        boolean success = false;
        String htmlStr;
        try {
            htmlStr = NetApiClient.getInstance().getPlain(htmlUrl);
            if (StringUtils.isEmpty(htmlStr)) {
                return false;
            }
            JSONObject bodyObj = new JSONObject(htmlStr);
            if (!isApiSuccess(bodyObj)) {
                Logger.debug("PanelThread", "get panel template html error: " + bodyObj);
                return false;
            }

            JSONObject htmlObj = bodyObj.getJSONObject("data");
            if (htmlObj == null) {
                return false;
            }

            // collect local scripts info
            JSONArray scripts = htmlObj.optJSONArray("local_scripts");
            if (scripts != null) {
                extraData.localScripts.clear();
                for (int i = 0; i < scripts.length(); i++) {
                    extraData.localScripts.add(scripts.optString(i));
                }
            }

            extraData.templateHtml = htmlObj.optString("template_html");

            // inject scripts code to html
            injectScripts(extraData);

            // collect md5 and other info
            extraData.templateMd5 = htmlObj.optString("template_md5");
            extraData.baseUrl = htmlObj.optString("base_url");

            // Success requires non-empty HTML after injection.
            success = !StringUtils.isEmpty(extraData.templateHtml);
        } catch (Exception e) {
            Logger.error("PanelThread", "exception when get panel template html : " + e.toString());
            success = false;
        }

        if (success && store != null) {
            // The stored data is cleared when the template is new. The stored map gets empty data
            // and data_flag "false", while the in-memory dataFlag keeps its value.
            extraData.data = null;
            extraData.templateEmpty = false;
            PanelData.prepareExtraData(cellRef, true);
            store.saveCellRef(cellRef);
            Logger.info("PanelThread", "getPanelTemplate, saveCategoryOther! dataFlag=" + cellRef.pgcInfo.dataFlag);
        }

        return success;
    }

    /**
     * Replaces every "<!--{GLOBAL_CONFIG}-->" with a script setting window.globalConfig.dayMode to
     * 1. Every "<!--{LOCAL_SCRIPTS}-->" becomes one script tag per local script name under the
     * article asset folder. For example, ["a.js", "b.js"] yields two tags, each followed by a
     * newline. With no scripts the placeholder is left as is.
     */
    private static void injectScripts(PanelData panel) {
        if (!PanelData.isValid(panel)) {
            return;
        }

        if (StringUtils.isEmpty(panel.templateHtml)) {
            return;
        }

        // 1. replace the mode (day mode is always 1)
        AppSettings.getInstance();
        String globalConfigTpl = "<script type=\"text/javascript\">\n" +
                "    window.globalConfig = {\n" +
                "        dayMode: " + "1" + "\n" +
                "    };\n" +
                "</script>";
        StringBuilder builder = new StringBuilder(globalConfigTpl);
        panel.templateHtml = panel.templateHtml.replace("<!--{GLOBAL_CONFIG}-->", builder.toString());

        // 2. inject scripts
        String scriptTpl = "<script type=\"text/javascript\" src=\"file:///android_asset/article/FILENAME\"></script>";
        builder = new StringBuilder();
        for (int i = 0; i < panel.localScripts.size(); i++) {
            builder.append(scriptTpl.replace("FILENAME", panel.localScripts.get(i)));
            builder.append("\n");
        }
        if (!StringUtils.isEmpty(builder.toString())) {
            panel.templateHtml = panel.templateHtml.replace("<!--{LOCAL_SCRIPTS}-->", builder.toString());
        }
    }
}
