/*
 * Adds an article list and an expand position to a Me list item. MeExpandHolder writes the expand
 * position when the user scrolls near the end of the thumbnail list.
 */
package com.ss.android.application.app.me.holder;

import com.ss.android.application.article.article.CellRef;

import java.util.ArrayList;
import java.util.List;

public class MeExpandItemModel extends MeItemModel {

    /**
     * The constructor copies the caller's articles into this list, so later changes to the
     * caller's list don't reach it.
     */
    List<CellRef> articles = new ArrayList();
    int expandPosition;

    public MeExpandItemModel(
            int iconResId,
            int textResId,
            int iconDrawableResId,
            boolean useVectorDrawable,
            List<CellRef> articles) {
        super(iconResId, textResId, iconDrawableResId, useVectorDrawable);

        expandPosition = 0;
        // A null list leaves the articles empty, and the expand position starts at 0.
        if (articles != null) {
            this.articles.addAll(articles);
        }
    }

    public void setExpandPosition(int position) {
        expandPosition = position;
    }

    public int getExpandPosition() {
        return expandPosition;
    }

}
