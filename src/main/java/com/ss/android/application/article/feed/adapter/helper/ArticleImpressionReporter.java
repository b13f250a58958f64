/*
 * Finds, among the visible rows of a feed list, the panel card that shows the same panel as the
 * given cell, and rebinds it with impression event parameters. Those parameters merge the
 * impression helper, the panel's widget event, the cell's log extra and the article's log_pb.
 */
package com.ss.android.application.article.feed.adapter.helper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.card.FeedCardViewHolder;
import com.ss.android.application.article.feed.card.ListPanelViewHolder;
import com.ss.android.application.article.feed.card.PanelViewHolder;
import com.ss.android.application.article.panel.PanelData;
import com.ss.android.framework.statistic.event.AppLogEvent;

public class ArticleImpressionReporter {

	public static void reportVisibleImpressions(CellRef cell, RecyclerView recyclerView, AppLogEvent impressionHelper) {
		// A cell without a valid panel has nothing to match, so no parameters are built.
		if (!PanelData.isValid(cell.pgcInfo)) {
			return;
		}
		if (recyclerView == null) {
			return;
		}

		AppEvents.LogPbEvent paramsForImpression = new AppEvents.LogPbEvent();
		if (impressionHelper != null) {
			paramsForImpression.combineEvent(impressionHelper);
		}
		paramsForImpression.combineEvent(cell.pgcInfo.newWidgetEvent());
		paramsForImpression.combineJsonObject(cell.logExtra);
		if (cell.article != null) {
			paramsForImpression.mLogPb = cell.article.mLogPb;
		}

		// The visible range is read only from a LinearLayoutManager; under any other layout
		// manager the call ends with the parameters unused.
		if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
			return;
		}

		LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
		int firstPosition = layoutManager.findFirstVisibleItemPosition();
		int lastPosition = layoutManager.findLastVisibleItemPosition();

		for (int i = firstPosition; i <= lastPosition; i++) {
			// Positions with no laid-out holder give null, which fails the instanceof check and is
			// skipped.
			RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
			if (viewHolder instanceof FeedCardViewHolder.ImpressionViewHolder) {
				FeedCardViewHolder.ImpressionViewHolder cardViewHolder =
					(FeedCardViewHolder.ImpressionViewHolder) viewHolder;
				if (cardViewHolder.getItem() instanceof ListPanelViewHolder) {
					PanelViewHolder panelViewHolder =
						(PanelViewHolder) ((ListPanelViewHolder) cardViewHolder.getItem()).getPanelHolder();
					CellRef cellRef = panelViewHolder.cellRef;
					if (cellRef == null) {
						continue;
					}
					if (!cellRef.isPgcCell()) {
						continue;
					}
					PanelData anotherInfo = cellRef.pgcInfo;
					// Matches by panelId. Only the first matching visible holder is rebound, at
					// its own bind position, and the method returns there.
					if (PanelData.isValid(cell.pgcInfo) && anotherInfo.panelId == cell.pgcInfo.panelId) {
						panelViewHolder.bindCellRef(cellRef, panelViewHolder.bindPosition, paramsForImpression, true);
						return;
					}
				}
			}
		}
	}
}
