/*
 * Shared holder of report reason lists, each rebuilt on every getter call from an option list
 * supplied by AppData or DisplaySettings. Each load clears its target list and fills it with fresh
 * copies whose flag starts false and whose level depends on the type. The getters return the
 * stored list itself, so callers see later reloads and resets in the same object. reset empties
 * the lists and the pending content; CommentReportManager and ReportSubmitThread both call it.
 */
package com.ss.android.application.article.report;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.display.DisplaySettings;

import java.util.ArrayList;
import java.util.List;

public class ReportItemStore {
    /**
     * Read once when the store is created and reused by the comment, detail, feed and reply loads.
     */
    private AppData config = AppData.getInstance();
    private static ReportItemStore instance = null;
    private List<ReportItem> detailItems = new ArrayList<>();
    private List<ReportItem> commentItems = new ArrayList<>();
    private List<ReportItem> replyItems = new ArrayList<>();
    private List<ReportItem> adItems = new ArrayList<>();
    private List<ReportItem> feedItems = new ArrayList<>();
    private List<ReportItem> shareItems = new ArrayList<>();
    private List<ReportItem> dislikeItems = new ArrayList<>();
    private List<ReportItem> reportItems = new ArrayList<>();
    private String pendingContent = null;

    /**
     * Created on first use; the same instance is returned afterwards.
     */
    public static ReportItemStore getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ReportItemStore();
        return instance;
    }


    /**
     * Copies each option rather than reusing it, so setting flag or level here never changes the
     * list held by AppData; type 14 gets level 2 and every other type level 5.
     */
    private void loadDetailItems() {
        detailItems.clear();
        List<ReportItem> res = config.getReportOptionList();
        boolean flag = false;
        int i = 0;
        while (i < res.size()) {
            ReportItem newItem = new ReportItem();
            if (res.get(i).type == 14) {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(2);
            } else {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(5);
            }
            detailItems.add(newItem);
            i++;
        }
    }


    /**
     * Fills detailItems from the same option list as loadDetailItems, so the feed and detail
     * getters hand back one shared list.
     */
    private void loadFeedItems() {
        detailItems.clear();
        List<ReportItem> res = config.getReportOptionList();
        boolean flag = false;
        int i = 0;
        while (i < res.size()) {
            ReportItem newItem = new ReportItem();
            if (res.get(i).type == 14) {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(2);
            } else {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(5);
            }
            detailItems.add(newItem);
            i++;
        }
    }

    /**
     * Builds from the feed options in DisplaySettings and stores the result in reportItems, the
     * list getAdItems returns.
     */
    private void loadAdItems() {
        reportItems.clear();
        List<ReportItem> res = DisplaySettings.getInstance().getReportFeedOptions();
        boolean flag = false;
        int i = 0;
        while (i < res.size()) {
            ReportItem newItem = new ReportItem();
            if (res.get(i).type == 14) {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(2);
            } else {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(5);
            }
            reportItems.add(newItem);
            i++;
        }
    }


    /**
     * Same copy and level rule as loadDetailItems, applied to the comment option list.
     */
    private void loadCommentItems() {
        commentItems.clear();
        List<ReportItem> res = config.getReportCommentList();
        boolean flag = false;
        int i = 0;
        while (i < res.size()) {
            ReportItem newItem = new ReportItem();
            if (res.get(i).type == 14) {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(2);
            } else {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(5);
            }
            commentItems.add(newItem);
            i++;
        }
    }


    /**
     * Reply items come from the user profile option list, with the same copy and level rule.
     */
    private void loadReplyItems() {
        replyItems.clear();
        List<ReportItem> res = config.getReportUserProfileList();
        boolean flag = false;
        int i = 0;
        while (i < res.size()) {
            ReportItem newItem = new ReportItem();
            if (res.get(i).type == 14) {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(2);
            } else {
                newItem.content = res.get(i).content;
                newItem.type = res.get(i).type;
                newItem.setFlag(flag);
                newItem.setLevel(5);
            }
            replyItems.add(newItem);
            i++;
        }
    }


    /**
     * Empties the lists in place; lists handed out earlier are the same objects, so callers
     * holding them see them empty.
     */
    public void reset() {
        feedItems.clear();
        adItems.clear();
        detailItems.clear();
        shareItems.clear();
        commentItems.clear();
        dislikeItems.clear();
        replyItems.clear();
        pendingContent = null;
    }

    /**
     * Each getter reloads before returning, so flags set on items from an earlier call are lost on
     * the next call.
     */
    public List<ReportItem> getReplyItems() {
        loadReplyItems();
        return replyItems;
    }

    public List<ReportItem> getDetailItems() {
        loadDetailItems();
        return detailItems;
    }

    public List<ReportItem> getAdItems() {
        loadAdItems();
        return reportItems;
    }

    public List<ReportItem> getFeedItems() {
        loadFeedItems();
        return detailItems;
    }

    public List<ReportItem> getCommentItems() {
        loadCommentItems();
        return commentItems;
    }


    /**
     * Maps items to their type ids in order, keeping duplicates: types 3, 3 and 7 give [3, 3, 7].
     * Null or empty input returns null rather than an empty list.
     */
    public static List<Integer> toTypeIds(List<ReportItem> reportItems) {
        if (reportItems == null || reportItems.size() <= 0) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        for (ReportItem item : reportItems) {
            result.add(item.type);
        }
        return result;
    }
}
