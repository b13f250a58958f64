/*
 * Maps a feed cell to an ArticleListAdapter view type, first by its cellType. For cellType 0 it
 * uses a display style that ArticleStyleHelper derives from the list index and the ad and article
 * display styles. Topic recommendation cells of type 82 get their own type only when they carry a
 * TopicRecommendModel extension. Any unmatched value falls back to VIEW_TYPE_1. Resolving a type 0
 * cell also stores its display style in cell.position.
 */
package com.ss.android.application.article.feed.adapter.helper;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.buzz.feed.topicrecommend.model.TopicRecommendModel;

public class FeedItemViewTypeResolver {

    /**
     * cell must not be null, since cellType is read before any check.
     */
    public static int resolveViewType(CellRef cell, int index, int adDisplayStyle,
                                      int articleDisplayStyle) {
        int viewType = ArticleListAdapter.VIEW_TYPE_1;
        // cellType 4 gives VIEW_TYPE_3, while a cellType with no case, such as 7, keeps
        // VIEW_TYPE_1.
        switch (cell.cellType) {
            case 82:
                viewType = resolveTopicViewType(cell);
                break;
            case 0:
                viewType = resolveDefaultViewType(cell, index, adDisplayStyle,
                    articleDisplayStyle);
                break;
            case 4:
                viewType = ArticleListAdapter.VIEW_TYPE_3;
                break;
            case 5:
                viewType = ArticleListAdapter.VIEW_TYPE_4;
                break;
            case 11:
                viewType = ArticleListAdapter.VIEW_TYPE_9;
                break;
            case 50:
                viewType = ArticleListAdapter.VIEW_TYPE_10;
                break;
            case 70:
                viewType = ArticleListAdapter.VIEW_TYPE_12;
                break;
            case 90:
                viewType = ArticleListAdapter.VIEW_TYPE_13;
                break;
            case 21:
                viewType = ArticleListAdapter.VIEW_TYPE_28;
                break;
            case 30:
                viewType = ArticleListAdapter.VIEW_TYPE_11;
                break;
            case -1:
                viewType = ArticleListAdapter.VIEW_TYPE_21;
                break;

        }
        return viewType;
    }

    private static int resolveDefaultViewType(CellRef cell, int index, int adDisplayStyle, int articleDisplayStyle) {
        int viewType = ArticleListAdapter.VIEW_TYPE_1;
        if (cell == null) {
            return viewType;
        }
        // index and both style arguments are passed through unchanged; only ArticleStyleHelper
        // interprets them.
        int displayStyle = ArticleStyleHelper.resolveDisplayStyle(index, cell, adDisplayStyle, articleDisplayStyle);
        // Side effect: cell.position is overwritten with the chosen style on every resolve.
        cell.position = displayStyle;
        // An unlisted style, such as 7, stays VIEW_TYPE_1.
        switch (displayStyle) {
            case 4:
                viewType = ArticleListAdapter.VIEW_TYPE_2;
                break;
            case 8:
                viewType = ArticleListAdapter.VIEW_TYPE_6;
                break;
            case 6:
                viewType = ArticleListAdapter.VIEW_TYPE_15;
                break;
            // Styles 5 and 16 share a layout, so a type 0 cell whose style resolves to 16 gets
            // VIEW_TYPE_14.
            case 5:
            case 16:
                viewType = ArticleListAdapter.VIEW_TYPE_14;
                break;
            case 11:
                viewType = ArticleListAdapter.VIEW_TYPE_16;
                break;
            case 12:
                viewType = ArticleListAdapter.VIEW_TYPE_7;
                break;
            case 13:
                viewType = ArticleListAdapter.VIEW_TYPE_8;
                break;
            case 2:
                viewType = ArticleListAdapter.VIEW_TYPE_17;
                break;
            case 1:
                viewType = ArticleListAdapter.VIEW_TYPE_18;
                break;
            case 0:
                viewType = ArticleListAdapter.VIEW_TYPE_19;
                break;
            case 3:
                viewType = ArticleListAdapter.VIEW_TYPE_20;
                break;
            case 46:
                viewType = ArticleListAdapter.VIEW_TYPE_22;
                break;
            case 19:
                viewType = ArticleListAdapter.VIEW_TYPE_23;
                break;
            case 20:
                viewType = ArticleListAdapter.VIEW_TYPE_24;
                break;
            case 21:
                viewType = ArticleListAdapter.VIEW_TYPE_26;
                break;
            case 22:
                viewType = ArticleListAdapter.VIEW_TYPE_27;
                break;
            case 25:
                viewType = ArticleListAdapter.VIEW_TYPE_30;
                break;
            case 23:
                viewType = ArticleListAdapter.VIEW_TYPE_29;
                break;
        }
        return viewType;
    }

    private static int resolveTopicViewType(CellRef cell) {
        int viewType = ArticleListAdapter.VIEW_TYPE_1;
        if (cell == null) {
            return viewType;
        }
        // Without the extension the cell falls back to VIEW_TYPE_1 instead of the topic layout.
        TopicRecommendModel model = cell.getExtension(TopicRecommendModel.class);
        if (model == null) {
            return viewType;
        }
        viewType = ArticleListAdapter.VIEW_TYPE_25;
        return viewType;
    }
}
