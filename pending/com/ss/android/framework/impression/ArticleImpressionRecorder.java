package com.ss.android.framework.impression;

import com.bytedance.article.common.impression.BaseImpressionManager;
import com.bytedance.article.common.impression.ImpressionEventCallback;
import com.bytedance.article.common.impression.ImpressionGroupInfo;
import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.impression.ImpressionVisibilityListener;
import com.bytedance.common.utility.Logger2;
import com.ss.android.hotfix.ConfigEntry;

import org.json.JSONArray;

public class ArticleImpressionRecorder extends BaseImpressionManager {


    @Override
    protected Object buildResult(ImpressionGroupInfo group, JSONArray array) {
        return buildRecord(group, array);
    }

    /**
     * The public constructor passes Integer.MAX_VALUE, so no smaller limit is ever set here.
     */
    private ArticleImpressionRecorder(int maxHistorySize) {
        super(maxHistorySize);
    }

    public ArticleImpressionRecorder() {
        this(Integer.MAX_VALUE);
    }

    protected ConfigEntry buildRecord(ImpressionGroupInfo group, JSONArray value) {
        final ConfigEntry configEntry = new ConfigEntry();
        configEntry.version = group.getId();
        configEntry.name = group.getName();
        configEntry.data = value;
        // Extra is turned into a string for path; it is null when the group has no extra.
        configEntry.path = group.getExtra() != null ? group.getExtra().toString() : null;
        return configEntry;
    }

    @Override
    public void addImpressionWithFlag(ImpressionGroupInfo group,
                                      ImpressionItem item, ImpressionView view, ImpressionEventCallback eventCallback, ImpressionVisibilityListener visibilityListener, boolean saveToRecord)
    {
        // A missing id is only reported; the impression is still added.
        if (item.getImpressionId() == null) {
            Logger2.report(new IllegalArgumentException("Impression id not set:" + item));
        }
        super.addImpressionWithFlag(group, item, view, eventCallback, visibilityListener, saveToRecord);
    }


}
