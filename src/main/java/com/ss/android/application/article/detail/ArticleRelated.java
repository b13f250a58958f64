/*
 * Article variant for related items that, after the base JSON parse, also reads log_extra and
 * gallery_mark; optString gives an empty string rather than null when either key is missing.
 */
package com.ss.android.application.article.detail;

import android.content.Context;

import com.ss.android.application.article.article.Article;

import java.util.Locale;

import org.json.JSONObject;

public class ArticleRelated extends Article {
    public String mGalleryLabel;
    public String mLogExtra;

    public ArticleRelated(long id, long itemId, int aggrType) {
        super(id, itemId, aggrType);
    }

    @Override
    public void updateFromJson(Context context, JSONObject obj, Locale locale) {
        super.updateFromJson(context, obj, locale);
        this.mLogExtra = obj.optString("log_extra");
        this.mGalleryLabel = obj.optString("gallery_mark");
    }
}
