/*
 * Parses a raw feed item into an ImpressionCardModel with the host's parser and stores it on the
 * cell, returning true only when a parser exists and yields a model.
 */
package com.ss.android.application.feedbinding;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.buzz.feed.data.ImpressionCardModel;
import com.ss.android.buzz.hostapi.FeedCellParser;
import com.ss.android.buzz.hostapi.HostProvider;

import org.json.JSONObject;

public class FeedItemBinder {
    public static boolean bindListStyle(CellRef cellRef, JSONObject rawData) {
        FeedCellParser parser = HostProvider.Companion.getParser();
        if (parser != null) {
            // A list_style on the root item overrides the cell's own one
            JSONObject rootItem = rawData.optJSONObject("root_item");
            int listStyle = cellRef.listStyle;
            // optInt yields 0 if the root item's list_style is not a number.
            if (rootItem != null && rootItem.has("list_style")) {
                listStyle = rootItem.optInt("list_style");
            }
            final ImpressionCardModel itemData = parser.parseFeedItem(listStyle, rawData);
            // On a null result the cell keeps its previous buzzData.
            if (itemData != null) {
                cellRef.buzzData = itemData;
                return true;
            }
        }

        return false;
    }
}
