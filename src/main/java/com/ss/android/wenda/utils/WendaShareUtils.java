package com.ss.android.wenda.utils;

import android.text.TextUtils;

import com.ss.android.application.article.article.Article;
import com.ss.android.wenda.model.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WendaShareUtils {

    /**
     * The API's api_param (a JSON object's text) with the page's enter_from and source set; an
     * empty or broken api_param starts a new object, an empty enterFrom is left out.
     */
    public static String buildApiParam(String apiParam, String enterFrom, String source) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(apiParam)) {
            try {
                json = new JSONObject(apiParam);
            } catch (JSONException e) {
                // A broken apiParam is dropped whole, along with any keys it held.
                json = null;
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(enterFrom)) {
                // Replaces any enter_from already in apiParam.
                json.put("enter_from", enterFrom);
            }
            // Set even when empty; a null source removes any source apiParam held.
            json.put("source", source);
        } catch (JSONException e) {
            // put with a non-null key and a string does not throw
        }
        return json.toString();
    }

    /** The article the share sheet and share channels take for a Q&A item: its group and share data. */
    public static Article buildShareArticle(long groupId, ShareInfo shareData) {
        // groupId fills both id fields; with null shareData the article has no share URL, title,
        // abstract or image.
        Article article = new Article(groupId, groupId, 0);
        if (shareData != null) {
            article.mShareUrl = shareData.share_url;
            article.mTitle = shareData.title;
            article.mAbstract = shareData.content;
            article.shareImageUrl = shareData.image_url;
        }
        return article;
    }
}
