/*
 * Adapts the generic share helper to a feed cell. The caller binds a cell and an anchor view. When
 * the base helper asks for its dislike dialog, the request goes to the feed adapter with that cell
 * and view instead.
 */
package com.ss.android.application.article.share;

import android.content.Context;
import android.view.View;

import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.page.AbsActivity;

public class ArticleShareAction extends ArticleShareHelper {

    protected CellRef article2;
    protected View anchorView;
    private ArticleItemActionCallback feedAdapter;

    public ArticleShareAction(AbsActivity context, EventParams p, ItemActionManager t, int scene, ArticleItemActionCallback adapter) {
        super(context, p, t, scene);
        feedAdapter = adapter;
    }

    /**
     * Must run before the dislike path, because the forwarded event carries article2; the cell's
     * article also goes to the base helper.
     */
    public void bindArticle(CellRef ref) {
        article2 = ref;

        setArticle(ref.article);
    }

    public void setAnchorView(View anchor) {
        anchorView = anchor;
    }

    @Override
    protected void showDislikeDialog(Context context) {

        // With no adapter, the dislike request is dropped without effect.
        if (feedAdapter != null) {
            feedAdapter.onCellEventPositioned(article2, anchorView, 0, null);
        }
    }
}
