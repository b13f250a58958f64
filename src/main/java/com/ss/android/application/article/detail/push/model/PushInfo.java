/*
 * Tracks whether a detail page was opened from a push notification and carries that push's data
 * onto the article and its statistics events. restore must run first: it reads the from-push flag
 * from the arguments bundle and, only when the flag is set, records the group id and impression id
 * in the items map. applyToArticle and applyToStatistic do nothing until the flag is true. Once it
 * is, they mark the article, fill an empty impression id, and merge the push extra JSON into an
 * event.
 */
package com.ss.android.application.article.detail.push.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.event.AbstractEvent;

import java.util.HashMap;
import java.util.Map;

public class PushInfo {

    private boolean fromPush = false;
    private String pushExtra;

    public Map<Long, PushItem> items = new HashMap<>();

    public static class PushItem {
        public String imprId;
        public long groupId;
    }

    public void restore(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        fromPush = arguments.getBoolean("from_notification", false);
        if (!fromPush) {
            return;
        }

        readExtras(arguments);
    }

    private void readExtras(Bundle arguments) {
        pushExtra = arguments.getString("message_push_extra");
        long itemId = arguments.getLong("group_id", 0);

        // A missing impr_id reads as 0, so the stored id becomes the string "0".
        String imprId = String.valueOf(arguments.getLong("impr_id", 0));
        PushItem pushItem;
        pushItem = getOrCreateItem(itemId);
        pushItem.imprId = imprId;
        pushItem.groupId = itemId;
    }

    public void applyToArticle(Article article) {
        if (!isFromPush()) {
            return;
        }
        if (article == null) {
            return;
        }

        // If no item was restored for this group id, a blank one is created, so an empty mImprId
        // is set to null.
        PushItem pushItem = getOrCreateItem(article.mGroupId);

        article.mFromPush = true;
        if (TextUtils.isEmpty(article.mImprId)) {
            article.mImprId = pushItem.imprId;
        }
    }

    public void applyToStatistic(AbstractEvent abstractEvent) {
        if (abstractEvent == null || !isFromPush()) {
            return;
        }
        if (!TextUtils.isEmpty(pushExtra)) {
            abstractEvent.combineJsonObject(pushExtra);
        }
    }

    public boolean isFromPush() {
        return fromPush;
    }

    public synchronized void putItem(long groupId, PushItem item) {
        if (item == null) {
            return;
        }
        items.put(groupId, item);
    }

    public PushItem getItem(long groupId) {
        return items.get(groupId);
    }

    public PushItem getOrCreateItem(long groupId) {
        PushItem item = getItem(groupId);

        if (item == null) {
            item = new PushItem();
            putItem(groupId, item);
        }

        return item;
    }

}
