/*
 * Events a feedback view holder sends to its adapter. DislikeAdapter forwards them unchanged to
 * its ItemActionListener.
 */
package com.ss.android.application.article.dislike.ui;

import com.ss.android.framework.statistic.event.ConfigState;

/**
 * Desc: callback for adapter
 */
public interface ItemEventListener {
     void onItemClick(ConfigState item, int pos);

     void onItemRemoved(ConfigState item, int pos);

     void onItemCountChanged(ConfigState item, int pos, int count);

     void onItemRangeChanged(ConfigState item, int posStart, int count);

}
