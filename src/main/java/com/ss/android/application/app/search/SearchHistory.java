/*
 * Keeps recent search queries newest-first in memory and persists them to the private "sp_search"
 * preferences under "history" as one joined string. The constructor loads the list; add, remove
 * and clear change only the in-memory list, so nothing is written until saveHistory is called.
 */
package com.ss.android.application.app.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistory {
    private SharedPreferences preferences;
    private List<String> history = new ArrayList<>();
    private static final String TAG = "a";

    public SearchHistory(Context context) {
        preferences = context.getSharedPreferences("sp_search", Context.MODE_PRIVATE);
        loadHistory();
    }
    private void loadHistory() {
        String keywords = preferences.getString("history", "");
        history = parseHistory(keywords);
    }

    public void saveHistory() {
        SharedPreferences.Editor editor = preferences.edit();
        String strHistory = serializeHistory(history);
        editor.putString("history", strHistory);
        editor.apply();
    }

    /**
     * Returns the live list, so callers see later changes to the same instance.
     */
    public List<String> getHistory() {
        return history;
    }

    public List<String> removeHistory(String query) {
        history.remove(query);
        return history;
    }

    public void clearHistory() {
        history.clear();
    }

    /**
     * An existing query is moved to the front rather than duplicated, and a new one is inserted at
     * index 0, so the list stays newest-first.
     */
    public List<String> addHistory(String query) {
        if (history.contains(query)) {
            history.remove(query);
        }
        history.add(0, query);
        return history;
    }

    // Joins at most 100 entries with the "@&" separator
    private String serializeHistory(List<String> history) {
        StringBuilder serialization = new StringBuilder();

        // Only the first 100 entries, the newest, are written; for example entries ["cat", "dog"]
        // become "cat@&dog", with no separator after the last.
        int length = Math.min(history.size(), 100);
        for (int i = 0; i < length; i++) {
            serialization.append(history.get(i));
            if (i < length - 1) {
                serialization.append("@&");
            }
        }
        return serialization.toString();
    }

    private List<String> parseHistory(String serialization) {
        List<String> histories = new ArrayList<>();
        if (StringUtils.isEmpty(serialization)) {
            return histories;
        }
        List<String> splitHistories = Arrays.asList(serialization.split("@&"));
        histories = new ArrayList<String>(splitHistories);
        return histories;
    }
}
