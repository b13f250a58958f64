/*
 * Builds a FeedResponse from a feed JSON object: the has_more flag plus one ScreenCell per entry
 * of the "data" array, copying text, ids, flags and the first large image URL. Any exception
 * during parsing makes parse return null rather than a partial response.
 */
package com.ss.android.lockscreen.http.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedResponse {

    public boolean hasMore;

    public List<ScreenCell> cells;

    public static FeedResponse parse(JSONObject json) {
        try {
            FeedResponse response = new FeedResponse();
            response.hasMore = json.optBoolean("has_more");
            // A missing or non-array "data" throws here, so the whole response comes back null.
            JSONArray cellArray = json.getJSONArray("data");
            response.cells = new ArrayList<>(cellArray.length());
            for (int i = 0; i < cellArray.length(); i++) {
                final JSONObject cellObj = cellArray.optJSONObject(i);
                ScreenCell cell = new ScreenCell();

                // A missing cell_type defaults to 1. Only 2 maps to LittleVideo; every other value
                // maps to Feed.
                int type = cellObj.optInt("cell_type", 1);
                if (type == 2) {
                    cell.type = ScreenCell.Type.LittleVideo;
                } else {
                    cell.type = ScreenCell.Type.Feed;
                }
                cell.title = cellObj.optString("title");
                cell.behotTime = cellObj.optLong("behot_time");
                // openUrl and articleUrl are both filled from "article_url".
                cell.openUrl = cellObj.optString("article_url");
                cell.groupId = cellObj.optLong("group_id");
                cell.itemId = cellObj.optLong("item_id");
                cell.hasVideo = cellObj.optBoolean("has_video");
                cell.articleUrl = cellObj.optString("article_url");
                cell.schemaUrl = cellObj.optString("schema_url");

                final JSONArray largeImageList = cellObj.optJSONArray("large_image_list");
                if (largeImageList != null && largeImageList.length() > 0) {
                    // Only the first image is used. A non-object first entry throws and fails the
                    // whole parse.
                    final JSONObject al = largeImageList.getJSONObject(0);
                    cell.imageUrl = al == null ? null : al.optString("url");
                }
                response.cells.add(cell);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
