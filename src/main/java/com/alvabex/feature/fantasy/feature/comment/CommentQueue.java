package com.alvabex.feature.fantasy.feature.comment;

import com.alvabex.feature.fantasy.model.CommentItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Comments waiting to be shown, oldest first; past its capacity the oldest are dropped.
 */
public class CommentQueue {

    private final int capacity;
    private final LinkedList<CommentItem> items = new LinkedList<>();
    private long lastTimestamp;

    public CommentQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(CommentItem comment) {
        items.addLast(comment);
        lastTimestamp = Math.max(lastTimestamp, comment.timestamp);
        while (items.size() > capacity) {
            items.removeFirst();
        }
    }

    /** Takes up to count of the oldest comments out of the queue. */
    public synchronized List<CommentItem> poll(int count) {
        List<CommentItem> batch = new ArrayList<>();
        while (batch.size() < count && !items.isEmpty()) {
            batch.add(items.removeFirst());
        }
        return batch;
    }

    /** Time of the newest comment ever queued, 0 before the first. */
    public synchronized long getLastTimestamp() {
        return lastTimestamp;
    }
}
