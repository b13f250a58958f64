/*
 * Connects an article's hot comments to impression reporting. buildHotCommentsJson wraps the
 * article's comment JSON array under the "hot_comments_for_impression" key. reportHotComments
 * later removes that array from an impression record and reports one comment impression event per
 * element. Identifiers are read from either a title-case key with spaces or a snake_case key, and
 * stay times given in seconds are converted to whole milliseconds. The return value reflects only
 * the last element processed.
 */
package com.ss.android.framework.impression;

import android.text.TextUtils;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.buzz.BzImage;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentImpressionUtils {
    /**
     * Returns null when the article string is empty or does not parse as a JSON array; otherwise
     * returns text of the form {"hot_comments_for_impression":[...]}.
     */
    public static String buildHotCommentsJson(Article article) {
        String mGodCommentStr = article.mGodCommentStr;
        if (TextUtils.isEmpty(mGodCommentStr)) {
            return null;
        }

        try {
            JSONArray json2Array = new JSONArray(mGodCommentStr);
            JSONObject json2Object = new JSONObject();
            json2Object.put("hot_comments_for_impression", json2Array);
            return json2Object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * @return 1 if the last reported comment is a hot comment, otherwise 0
     */
    public static int reportHotComments(JSONObject impression) {
        boolean isHotCommentsValid = false;
        if (impression.has("hot_comments_for_impression")) {
            try {
                // Removing the array, rather than only reading it, changes the caller's object
                // even when the method later returns 0; a value that is not a JSONArray falls
                // through to the final return 0.
                Object commentsObj = impression.remove("hot_comments_for_impression");
                if (commentsObj instanceof JSONArray) {
                    JSONArray hotCommentsArray = (JSONArray) commentsObj;
                    String category = null;
                    // Group id, item id and aggr type are all required; if any is missing the
                    // method returns 0 and sends no events, although the array has already been
                    // removed.
                    if (impression.has("Group ID")) {
                        category = impression.getString("Group ID");
                    } else if (impression.has("group_id")) {
                        category = impression.getString("group_id");
                    } else {
                        return 0;
                    }

                    String item_id = null;
                    if (impression.has("Item ID")) {
                        item_id = impression.getString("Item ID");
                    } else if (impression.has("item_id")) {
                        item_id = impression.getString("item_id");
                    } else {
                        return 0;
                    }

                    String aggr_type = null;
                    if (impression.has("Aggr Type")) {
                        aggr_type = impression.getString("Aggr Type");
                    } else if (impression.has("aggr_type")) {
                        aggr_type = impression.getString("aggr_type");
                    } else {
                        return 0;
                    }

                    String max_duration = null;
                    // Example: "Max Stay Time" 2.5 becomes "2500"; the int cast drops any
                    // fractional milliseconds.
                    if (impression.has("Max Stay Time")) {
                        max_duration =
                                String.valueOf((int) (impression.getDouble("Max Stay Time") * 1000));
                    } else if (impression.has("max_duration")) {
                        max_duration = impression.getString("max_duration");
                    }

                    String duration = null;
                    if (impression.has("Stay Time")) {
                        duration = String.valueOf((int) (impression.getDouble("Stay Time") * 1000));
                    } else if (impression.has("duration")) {
                        duration = impression.getString("duration");
                    }

                    // Defaults to "0" when absent, so every event carries a topic id.
                    String extTopicId = "0";
                    if (impression.has("topic_id")) {
                        extTopicId = impression.getString("topic_id");
                    }

                    // Optional; when absent the event gets an empty string instead.
                    String extImprId = null;
                    if (impression.has("Impr ID")) {
                        extImprId = impression.getString("Impr ID");
                    } else if (impression.has("impr_id")) {
                        extImprId = impression.getString("impr_id");
                    }

                    isHotCommentsValid = false;
                    final int len = hotCommentsArray.length();
                    // Sends one event per element; getJSONObject throws on an element that is not
                    // an object, which ends the loop after events for the earlier elements have
                    // already been sent.
                    for (int i = 0; i < len; i++) {
                        JSONObject commentJsonObj = hotCommentsArray.getJSONObject(i);
                        CommentItem item = new CommentItem();
                        item.parseFromJson(commentJsonObj);
                        JSONObject extraObj = new JSONObject();
                        extraObj.put("comment_position", "channel");
                        extraObj.put("comment_type", "comment");
                        extraObj.put("comment_id", String.valueOf(item.mId));
                        extraObj.put("to_comment_id", String.valueOf(item.mReplyId));
                        // A root comment id is added only when the reply id is positive.
                        if (item.mReplyId > 0) {
                            extraObj.put("root_comment_id", String.valueOf(item.mReplyId));
                        }
                        // The flag is overwritten on every pass, so [hot, not hot] returns 0 and
                        // [not hot, hot] returns 1; an empty array returns 0.
                        if (item.isHotComment()) {
                            extraObj.put("is_hot_comment", "1");
                            isHotCommentsValid = true;
                        } else {
                            extraObj.put("is_hot_comment", "0");
                            isHotCommentsValid = false;
                        }
                        extraObj.put("is_crawled", String.valueOf(item.isCrawled));

                        extraObj.put("group_id", category);
                        extraObj.put("item_id", item_id);
                        extraObj.put("aggr_type", aggr_type);
                        extraObj.put("impr_id", extImprId == null ? "" : extImprId);

                        // Only the first image decides the media type.
                        if (item.mImageList != null && item.mImageList.size() > 0 && item.mImageList.get(0) != null) {
                            BzImage img = item.mImageList.get(0);
                            extraObj.put("with_media", 1);
                            extraObj.put("with_media_type", img.isGif() ? "gif" : "local_img");
                        } else {
                            extraObj.put("with_media", 0);
                        }

                        if (extTopicId != null) {
                            extraObj.put("topic_id", extTopicId);
                        }

                        if (max_duration != null) {
                            extraObj.put("max_duration", max_duration);
                        }

                        if (duration != null) {
                            extraObj.put("duration", duration);
                        }

                        StatEventParams.CommentImpressionEvent event = new StatEventParams.CommentImpressionEvent();
                        event.combineJsonObjectV3(extraObj);
                        EventReporter.reportEvent(event);
                    }
                    return isHotCommentsValid ? 1 : 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON failure, returns the flag as set by the last element processed before
                // the failure.
                return isHotCommentsValid ? 1 : 0;
            }
        }

        return  0;
    }
}
