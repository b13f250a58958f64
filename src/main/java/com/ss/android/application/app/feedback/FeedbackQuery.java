package com.ss.android.application.app.feedback;

import java.util.List;

/**
 * One request of the feedback fetch task: what to load (queryType 1 all, 2 and 3 newer, 4 newer then
 * older, 5 the store only), its paging bounds and seq, and, once done, the items it found.
 */
public class FeedbackQuery {
    public String appKey;
    public long minId;
    public long maxId;
    public int count;
    public long seq;
    public int queryType;
    /**
     * hasMore, items and defaultItems stay false or null until the task fills them in.
     */
    public boolean hasMore;
    public List<FeedItem> items;
    public List<FeedItem> defaultItems;

    /**
     * This form leaves seq and queryType at 0, which is none of the listed query types.
     */
    public FeedbackQuery(String appKey, long minId, long maxId, int count) {
        this.appKey = appKey;
        this.minId = minId;
        this.maxId = maxId;
        this.count = count;
    }

    public FeedbackQuery(String appKey, long minId, long maxId, int count, long seq, int queryType) {
        this(appKey, minId, maxId, count);
        this.seq = seq;
        this.queryType = queryType;
    }
}
