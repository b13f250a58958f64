package com.ss.android.wenda.detail;

import android.util.LruCache;

import com.ss.android.wenda.model.detail.AnswerDetailData;

/** The answers the page loaded lately, by group id, so reopening one needs no request. */
public class AnswerDetailCache {
    private static final AnswerDetailCache instance = new AnswerDetailCache();

    /**
     * Holds at most 16 answers; putting a 17th drops the least recently used one.
     */
    private final LruCache<String, AnswerDetailData> answers = new LruCache<>(16);

    public interface Callback {
        /** The cached answer, or null when it is not cached. */
        void onAnswerData(AnswerDetailData data);
    }

    public static AnswerDetailCache getInstance() {
        return instance;
    }

    public void loadAnswer(String groupId, Callback callback) {
        // The callback runs at once on the caller's thread. A null group id reads as not cached.
        callback.onAnswerData(groupId == null ? null : answers.get(groupId));
    }

    public void putAnswer(AnswerDetailData data, String groupId) {
        if (data != null && groupId != null) {
            answers.put(groupId, data);
        }
    }
}
