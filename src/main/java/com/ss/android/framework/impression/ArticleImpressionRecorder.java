/*
 * Adapts the generic ImpressionManager so that each group's impressions are stored as a
 * ConfigEntry record, and adds the aliases that pages call. buildResult sends every group and its
 * JSON array through buildRecord, so the record shape is decided in one place that can be
 * overridden. Adding an impression first checks for a missing impression id and then defers to the
 * superclass. The resume and pause pairs forward to reattachAll and temporaryDetachAll.
 */
package com.ss.android.framework.impression;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionManager;
import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.impression.ImpressionVisibilityListener;
import com.bytedance.common.utility.Logger;
import com.ss.android.hotfix.ConfigEntry;

import java.util.List;

import org.json.JSONArray;

public class ArticleImpressionRecorder extends ImpressionManager<ConfigEntry> {


    /**
     * Delegates, so a subclass changes the record format by overriding buildRecord alone.
     */
    @Override
    protected ConfigEntry buildResult(ImpressionGroup group, JSONArray array) {
        return buildRecord(group, array);
    }

    private ArticleImpressionRecorder(int maxHistorySize) {
        super(maxHistorySize);
    }

    /**
     * Passes the largest int as the superclass history size, so this class sets no practical limit
     * of its own.
     */
    public ArticleImpressionRecorder() {
        this(Integer.MAX_VALUE);
    }

    /**
     * The group id goes into version, the name into name and the array unchanged into data; path
     * is the extra's toString, or null when the group has no extra.
     */
    protected ConfigEntry buildRecord(ImpressionGroup group, JSONArray value) {
        final ConfigEntry configEntry = new ConfigEntry();
        configEntry.version = group.getId();
        configEntry.name = group.getName();
        configEntry.data = value;
        configEntry.path = group.getExtra() != null ? group.getExtra().toString() : null;
        return configEntry;
    }

    @Override
    public void addImpressionWithFlag(ImpressionGroup group,
                                      ImpressionItem item, ImpressionView view, ImpressionCallback eventCallback, ImpressionVisibilityListener visibilityListener, boolean saveToRecord)
    {
        // A missing id is only reported, not thrown, so the impression is still added below.
        if (item.getImpressionId() == null) {
            Logger.report(new IllegalArgumentException("Impression id not set:" + item));
        }
        super.addImpressionWithFlag(group, item, view, eventCallback, visibilityListener, saveToRecord);
    }

    /** The names the pages use: resume and pause the trackers with the page, read and add impressions. */
    public void resume() {
        reattachAll();
    }

    /**
     * Same effect as resume, kept as a second name for callers.
     */
    public void resumeImpressions() {
        reattachAll();
    }

    public void pause() {
        temporaryDetachAll();
    }

    public void pauseImpressions() {
        temporaryDetachAll();
    }

    public List<ConfigEntry> getImpressionList() {
        return getImpressions();
    }

    public void bindImpression(ImpressionGroup group, ImpressionItem item, ImpressionView view) {
        addImpression(group, item, view);
    }
}
