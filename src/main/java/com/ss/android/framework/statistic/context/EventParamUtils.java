/*
 * Builds ordered maps of event-logging parameters from an EventParams object, and writes item,
 * article and comment fields into an EventParams for later reads. The public builders each combine
 * small helper groups (item fields, category, related ids, topic rank, push, cause) that copy
 * chosen keys into one shared LinkedHashMap, sometimes under a new name. Because every group
 * writes into that same map, the order of calls decides which value wins when two groups write the
 * same name. It also decides whether categoryParams sees an enter_from that is already in the map.
 * Every copy goes through the private putParam overloads, which skip missing values, or through
 * putJsonParams, which spreads the entries of a JSON string into the map; the add methods work the
 * other way, setting or removing keys on the EventParams itself.
 */
package com.ss.android.framework.statistic.context;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.uilib.base.page.AbsActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventParamUtils {

    /**
     * Writes both ids as strings: comment_id from the comment's own mId and to_comment_id from its
     * mReplyId. A null comment changes nothing, so any earlier values of both keys stay.
     */
    public static void addCommentIds(EventParams item,
                                     CommentItem param) {
        if (param != null) {
            item.putString("comment_id", String.valueOf(param.mId));
            item.putString("to_comment_id", String.valueOf(param.mReplyId));
        }
    }

    /**
     * Unlike addCommentIds, to_comment_id here takes the comment's own mId, which marks that
     * comment as the target; comment_id is left untouched, and a null comment changes nothing.
     */
    public static void addToCommentId(EventParams item,
                                      CommentItem param) {
        if (param != null) {
            item.putString("to_comment_id", String.valueOf(param.mId));
        }
    }

    /**
     * Copies the comment position and id fields. Like most builders here, a null map is replaced
     * by a new LinkedHashMap and a null ev returns the map unchanged, so the result is never null.
     */
    public static Map<String, Object> commentParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "comment_view_position","comment_position", 2);
        putParam(ev, retValue, "comment_id", 2);
        putParam(ev, retValue, "to_comment_id", 2);
        // Example: if ev holds comment_write_position 3, the map gets position 3, while
        // comment_view_position is stored under comment_position.
        putParam(ev, retValue, "comment_write_position", "position", 2);
        return retValue;
    }

    /**
     * A subset of commentParams: only the view position, stored as comment_position, and
     * to_comment_id.
     */
    public static Map<String, Object> commentPositionParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "comment_view_position", "comment_position", 2);
        putParam(ev, retValue, "to_comment_id", 2);
        return retValue;
    }

    /**
     * Copies launch_method and land_page under their own names; either one is left out when ev has
     * no value for it.
     */
    public static Map<String, Object> launchParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "launch_method", 2);
        putParam(ev, retValue, "land_page", 2);
        return retValue;
    }

    /**
     * Category fields come first, then enter_type and with_tips. Nothing here writes enter_from,
     * so categoryParams skips category_name and view_tab only when the caller's map already holds
     * enter_from equal to click_related.
     */
    public static Map<String, Object> enterTypeParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        putParam(ev, retValue, "enter_type", 2);
        putParam(ev, retValue,"with_tips" ,2);
        return retValue;
    }

    /**
     * Writes the same keys in the same order as enterTypeParams.
     */
    public static Map<String, Object> enterTipsParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        putParam(ev, retValue, "enter_type", 2);
        putParam(ev, retValue, "with_tips", 2);
        return retValue;
    }

    /**
     * Category fields, plus refresh_type under its own name.
     */
    public static Map<String, Object> refreshParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        putParam(ev, retValue, "refresh_type", 2);
        return retValue;
    }

    /**
     * Runs categoryParams before itemCommonParams, so the click_related check sees only an
     * enter_from that the caller put in the map; related ids and content_type are added after the
     * item fields.
     */
    public static Map<String, Object> contentParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        relatedParams(ev, retValue);
        putParam(ev, retValue, "content_type", 2);
        return retValue;
    }

    /**
     * Item fields go in first, so an enter_from of click_related copied by itemCommonParams makes
     * categoryParams skip category_name and view_tab. Example: if ev holds enter_from
     * click_related and category_name news, the map gets enter_from but no category_name.
     * topicRankParams then writes topic_id again from the same key that categoryParams already
     * read.
     */
    public static Map<String, Object> basicInfoParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        relatedParams(ev, retValue);
        topicRankParams(ev, retValue);
        return retValue;
    }

    /**
     * Spreads the JSON object stored as a string under log_extra into retValue, where its entries
     * can overwrite keys already in the map. It returns the map it was given; parse errors are
     * caught and reported inside putJsonParams.
     */
    public static Map<String, Object> logExtraParams(EventParams ev, Map<String, Object> retValue) {
        putJsonParams(ev, retValue, "log_extra", 2);
        return retValue;
    }

    /**
     * Item and category fields, then favor_position stored as position.
     */
    public static Map<String, Object> favorParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        putParam(ev, retValue, "favor_position", "position", 2);
        return retValue;
    }

    public static Map<String, Object> favorParamsAlias(EventParams ev, Map<String, Object> retValue) {
        return favorParams(ev, retValue);
    }

    /**
     * Item and category fields, then share_type and platform under their own names.
     */
    public static Map<String, Object> shareParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        putParam(ev, retValue, "share_type", 2);
        putParam(ev, retValue, "platform", 2);
        return retValue;
    }

    /**
     * After itemCommonParams, impr_id is read again without a type class, and it overwrites the
     * String-typed lookup made there whenever ev has a value. report_position is stored as
     * position.
     */
    public static Map<String, Object> reportParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        putParam(ev, retValue, "comment_view_position", "comment_position", 2);
        putParam(ev, retValue, "impr_id", "impr_id", 2);
        putParam(ev, retValue, "topic_id", "topic_id", 2);
        putParam(ev, retValue, "user_id", "user_id", 2);
        putParam(ev, retValue, "report_position","position", 2);
        return retValue;
    }

    /**
     * Category fields come before item fields, so the click_related skip depends only on an
     * enter_from that is already in the caller's map.
     */
    public static Map<String, Object> baseParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * Combines comment, category and item fields. The two puts at the end read the same keys that
     * commentParams read, so position and comment_position end with the same values.
     */
    private static Map<String, Object> commentWriteParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        commentParams(ev, retValue);
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        putParam(ev, retValue, "comment_write_position", "position", 2);
        putParam(ev, retValue, "comment_view_position", "comment_position", 2);
        return retValue;
    }

    /**
     * Starts from commentPositionParams, so only to_comment_id is copied here and not comment_id.
     * position and comment_position are added at the end.
     */
    public static Map<String, Object> commentDetailParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        commentPositionParams(ev, retValue);
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        putParam(ev, retValue, "comment_write_position", "position", 2);
        putParam(ev, retValue, "comment_view_position", "comment_position", 2);
        return retValue;
    }

    public static Map<String, Object> commentWriteParamsCopy(EventParams ev, Map<String, Object> retValue) {
        return commentWriteParams(ev, retValue);
    }

    /**
     * Besides category and item fields, it stores comment_stay_duration as duration and copies
     * both comment counts under their own names.
     */
    public static Map<String, Object> commentStayParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        putParam(ev, retValue, "comment_view_position", "comment_position", 2);
        putParam(ev, retValue, "comment_write_position", "position", 2);
        putParam(ev, retValue, "comment_stay_duration", "duration", 2);
        putParam(ev, retValue, "article_comment_impr_count", 2);
        putParam(ev, retValue, "article_comment_count", 2);
        return retValue;
    }

    /**
     * with_media and with_media_type go through the three-argument putParam, which reads them the
     * same way as the other keys. Category fields run before item fields here.
     */
    public static Map<String, Object> commentMediaParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "comment_view_position", "comment_position", 2);
        putParam(ev, retValue, "comment_id", 2);
        putParam(ev, retValue, "to_comment_id", 2);
        putParam(ev, retValue, "with_media");
        putParam(ev, retValue, "with_media_type");
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * Comment fields first, then category and item fields; comment_write_position ends up stored
     * as position.
     */
    public static Map<String, Object> basicItemParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        commentParams(ev, retValue);
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * Category, item and topic rank fields. topic_id is written by both categoryParams and
     * topicRankParams from the same key.
     */
    public static Map<String, Object> topicParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        topicRankParams(ev, retValue);
        return retValue;
    }

    /**
     * Same keys in the same order as baseParams.
     */
    public static Map<String, Object> categoryItemParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * enterFromParams puts enter_from into the map before categoryParams runs, so an enter_from of
     * click_related drops category_name and view_tab. itemCommonParams then reads enter_from again
     * as a String.
     */
    public static Map<String, Object> downloadParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        enterFromParams(ev, retValue);
        categoryParams(ev, retValue);
        itemCommonParams(ev, retValue);
        putParam(ev, retValue, "download_position", "position", 2);
        return retValue;
    }

    /**
     * Item fields, then the push group. The push group copies the push_log_pb JSON entries last,
     * so they win over any earlier key of the same name.
     */
    public static Map<String, Object> pushParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        pushCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * Same as pushParams, plus filter_type.
     */
    public static Map<String, Object> pushFilterParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        pushCommonParams(ev, retValue);
        putParam(ev, retValue, "filter_type", 2);
        return retValue;
    }

    /**
     * Same keys in the same order as pushParams.
     */
    public static Map<String, Object> pushMessageParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        pushCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * Same keys in the same order as pushParams and pushMessageParams.
     */
    public static Map<String, Object> pushNotifyParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        pushCommonParams(ev, retValue);
        return retValue;
    }

    public static Map<String, Object> pushAlertParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        pushCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * Same as pushParams; causeParams then adds cause and at under their own names.
     */
    public static Map<String, Object> pushCauseParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        pushCommonParams(ev, retValue);
        causeParams(ev, retValue);
        return retValue;
    }

    /**
     * Only the category group: category_name and view_tab unless the click_related check applies,
     * then is_fullscreen and topic_id.
     */
    public static Map<String, Object> categoryOnlyParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        return retValue;
    }

    /**
     * Category keys, then the log_extra JSON entries, which overwrite any category key of the same
     * name. categoryParams runs twice but reads the same keys against the same enter_from both
     * times, so the values do not change.
     */
    public static Map<String, Object> categoryLogParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryOnlyParams(ev, retValue);
        categoryParams(ev, retValue);
        logExtraParams(ev, retValue);
        return retValue;
    }

    /**
     * Writes the same keys in the same order as categoryLogParams.
     */
    public static Map<String, Object> categoryLogAltParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryOnlyParams(ev, retValue);
        categoryParams(ev, retValue);
        logExtraParams(ev, retValue);
        return retValue;
    }

    /**
     * Item fields come before category fields, so the click_related skip can apply.
     */
    public static Map<String, Object> itemCategoryParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        return retValue;
    }

    /**
     * Item and category fields, then action_position stored as position.
     */
    public static Map<String, Object> actionParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        putParam(ev, retValue, "action_position", "position", 2);
        return retValue;
    }

    /**
     * Stores video_position as position and article_video_duration under gif_duration.
     */
    public static Map<String, Object> videoParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        putParam(ev, retValue, "video_position", "position", 2);
        putParam(ev, retValue, "article_video_duration", "gif_duration", 2);
        return retValue;
    }

    /**
     * Adds nothing to videoParams beyond its own null handling.
     */
    public static Map<String, Object> videoParamsAlias(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        videoParams(ev, retValue);
        return retValue;
    }

    /**
     * Unlike videoParams, article_video_duration keeps its own name here. The other video keys are
     * copied as named, and any key that ev lacks is skipped.
     */
    public static Map<String, Object> videoDetailParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        itemCommonParams(ev, retValue);
        categoryParams(ev, retValue);
        putParam(ev, retValue, "video_position", "position", 2);
        putParam(ev, retValue, "video_site", 2);
        putParam(ev, retValue, "media_player_type", 2);
        putParam(ev, retValue, "rd_video_codec", 2);
        putParam(ev, retValue, "article_video_duration", 2);
        putParam(ev, retValue, "video_player_type", 2);
        putParam(ev, retValue, "multiple_url_count", 2);
        return retValue;
    }

    public static Map<String, Object> videoDetailAlias(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        videoDetailParams(ev, retValue);
        return retValue;
    }

    public static Map<String, Object> videoDetailCopy(EventParams ev, Map<String, Object> retValue) {
        return videoDetailAlias(ev, retValue);
    }

    /**
     * All videoDetailParams keys, then is_auto_fullscreen and video_play_mode.
     */
    public static Map<String, Object> fullscreenVideoParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        videoDetailParams(ev, retValue);
        putParam(ev, retValue, "is_auto_fullscreen", 2);
        putParam(ev, retValue, "video_play_mode", 2);
        return retValue;
    }

    /**
     * Same keys as videoDetailParams.
     */
    public static Map<String, Object> videoPlayParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        videoDetailParams(ev, retValue);
        return retValue;
    }

    /**
     * Same keys as videoDetailParams.
     */
    public static Map<String, Object> videoOtherParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        videoDetailParams(ev, retValue);
        return retValue;
    }

    public static Map<String, Object> videoCopyParams(EventParams ev, Map<String, Object> retValue) {
        return videoDetailParams(ev, retValue);
    }

    public static Map<String, Object> videoAltParams(EventParams ev, Map<String, Object> retValue) {
        return videoDetailParams(ev, retValue);
    }

    public static Map<String, Object> videoDetailAltParams(EventParams ev, Map<String, Object> retValue) {
        return videoDetailAlias(ev, retValue);
    }

    /**
     * category_name is copied directly rather than through categoryParams, so it is kept even when
     * enter_from is click_related. follow_source is stored as source.
     */
    public static Map<String, Object> followParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "media_id", 2);
        putParam(ev, retValue, "follow_source", "source", 2);
        putParam(ev, retValue, "topic_id", 2);
        putParam(ev, retValue, "category_name", 2);
        putParam(ev, retValue, "login_status", 2);
        itemCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * enter_from is first read with no type class, then itemCommonParams reads it again as a
     * String and overwrites it whenever ev has a value. click_by and position come from
     * enter_profile_click_by and enter_profile_position.
     */
    public static Map<String, Object> profileParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "media_id", 2);
        putParam(ev, retValue, "topic_id", 2);
        putParam(ev, retValue, "enter_from", 2);
        putParam(ev, retValue, "enter_profile_click_by", "click_by", 2);
        putParam(ev, retValue, "enter_profile_position", "position", 2);
        itemCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * Category fields, plus tab_from under its own name.
     */
    public static Map<String, Object> tabParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        categoryParams(ev, retValue);
        putParam(ev, retValue, "tab_from", 2);
        return retValue;
    }

    public static Map<String, Object> tabParamsAlias(EventParams ev, Map<String, Object> retValue) {
        return tabParams(ev, retValue);
    }

    /**
     * Only settings_position, stored as position.
     */
    public static Map<String, Object> settingsParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "settings_position", "position", 2);
        return retValue;
    }

    /**
     * Copies five keys, with double_click_position stored as position; no item or category group
     * is added.
     */
    public static Map<String, Object> doubleClickParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "double_click_result", 2);
        putParam(ev, retValue, "double_click_position", "position", 2);
        putParam(ev, retValue, "article_class", 2);
        putParam(ev, retValue, "article_sub_class", 2);
        putParam(ev, retValue, "is_fullscreen", 2);
        return retValue;
    }

    /**
     * Writes the item's ids as longs, or removes them when info is null. A null extraParams does
     * nothing at all.
     */
    public static void addItemIdInfo(EventParams extraParams, ItemIdInfo info) {
        if (extraParams == null) {
            return;
        }
        if (info != null) {
            extraParams.putLong("group_id", info.mGroupId);
            extraParams.putLong("item_id", info.mItemId);
        } else {
            extraParams.removeParam("group_id");
            extraParams.removeParam("item_id");
        }

        // isInstance is false for null, so a null info also takes the removal branch below and
        // clears every article field.
        if (Article.class.isInstance(info)) {
            Article article = (Article) info;
            // media_id is stored as a string, while group_id and item_id are stored as longs.
            extraParams.putString("media_id", String.valueOf(article.mMediaId));
            extraParams.putString("media_name", article.mSource);

            extraParams.putString("article_class", article.mArticleClass);
            extraParams.putString("article_sub_class", article.mArticleSubClass);

            extraParams.putString("impr_id", article.mImprId);
            extraParams.putString("log_pb", article.mLogPb);

            // The video duration is multiplied by 1000 and cast, which drops the fraction.
            // Example: 12.3456 gives 12345. Without a video, video_duration is removed.
            if (article.mVideo != null) {
                long duration = (long) (article.mVideo.duration * 1000.0);
                extraParams.putLong("video_duration", duration);
            } else {
                extraParams.removeParam("video_duration");
            }

            // topic_id is the whole topic list joined into one string by joinTopicIds.
            extraParams.putString("topic_id", EventParamsKt.joinTopicIds(article.mTopicList));

            // with_hot_comment is an int flag: 1 when hasGodComments returns true, otherwise 0.
            extraParams.putInt("with_hot_comment", article.hasGodComments() ? 1 : 0);

        } else {
            // Removes the same nine keys that the Article branch writes, so no value left by an
            // earlier article stays in extraParams.
            extraParams.removeParam("media_id");
            extraParams.removeParam("media_name");

            extraParams.removeParam("article_class");
            extraParams.removeParam("article_sub_class");

            extraParams.removeParam("impr_id");
            extraParams.removeParam("log_pb");

            extraParams.removeParam("video_duration");
            extraParams.removeParam("topic_id");

            extraParams.removeParam("with_hot_comment");
        }
    }

    /** The names callers use for addItemIdInfo, with an article. */
    public static void putArticleParams(EventParams extraParams, ItemIdInfo info) {
        addItemIdInfo(extraParams, info);
    }

    public static void putArticle(EventParams extraParams, ItemIdInfo info) {
        addItemIdInfo(extraParams, info);
    }

    public static void addArticleParams(EventParams extraParams, ItemIdInfo info) {
        addItemIdInfo(extraParams, info);
    }

    public static void fillArticleParams(EventParams extraParams, ItemIdInfo info) {
        addItemIdInfo(extraParams, info);
    }

    public static void addArticleInfo(EventParams extraParams, ItemIdInfo info) {
        addItemIdInfo(extraParams, info);
    }

    public static void addArticleIds(EventParams extraParams, ItemIdInfo info) {
        addItemIdInfo(extraParams, info);
    }

    /** The names callers use for addRelatedItemIdInfo, with the parent article. */
    public static void fillParentArticleParams(EventParams extraParams, ItemIdInfo info) {
        addRelatedItemIdInfo(extraParams, info);
    }

    public static void putParentArticleParams(EventParams extraParams, ItemIdInfo info) {
        addRelatedItemIdInfo(extraParams, info);
    }

    /** The names callers use for shareParams, baseParams and doubleClickParams. */
    public static Map<String, Object> articleShareParams(EventParams ev, Map<String, Object> retValue) {
        return shareParams(ev, retValue);
    }

    public static Map<String, Object> buildBaseParams(EventParams ev, Map<String, Object> retValue) {
        return baseParams(ev, retValue);
    }

    /**
     * Returns only the double-click keys that doubleClickParams copies.
     */
    public static Map<String, Object> toParamMap(EventParams ev, Map<String, Object> retValue) {
        return doubleClickParams(ev, retValue);
    }

    /**
     * Sets related_group_id and related_item_id as longs from info, or removes both when info is
     * null. relatedParams later copies these two keys into maps.
     */
    public static void addRelatedItemIdInfo(EventParams extraParams, ItemIdInfo info) {
        if (extraParams == null) {
            return;
        }
        if (info == null) {
            extraParams.removeParam("related_group_id");
            extraParams.removeParam("related_item_id");
        } else {
            extraParams.putLong("related_group_id", info.mGroupId);
            extraParams.putLong("related_item_id", info.mItemId);
        }
    }

    /**
     * Copies the fields most builders share. impr_id, group_id, item_id, media_id, enter_from and
     * media_label go through a String-typed lookup; log_pb, with_hot_comment and the class fields
     * use the untyped read.
     */
    public static Map<String, Object> itemCommonParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "log_pb", 2);
        putParam(ev, retValue, "impr_id", 2, String.class);
        putParam(ev, retValue, "group_id", 2, String.class);
        putParam(ev, retValue, "item_id", 2, String.class);
        // Reposts report their own class as article_class, plus the root article's details.
        Object result = ev.getParamScoped("is_repost_article_class", 2);
        if (result instanceof Boolean && (Boolean) result) {
            putParam(ev, retValue, "repost_article_class", "article_class", 2);
            putParam(ev, retValue, "root_article_class", 2);
            putParam(ev, retValue, "root_gid", 2);
            putParam(ev, retValue, "repost_level", 2);
        } else {
            putParam(ev, retValue, "article_class", 2);
        }
        putParam(ev, retValue, "article_sub_class", 2);
        putParam(ev, retValue, "media_id", 2, String.class);
        putParam(ev, retValue, "enter_from", 2, String.class);
        putParam(ev, retValue, "with_hot_comment");
        // The value read from media_label is stored under the key ##__jsonString_media_label, not
        // under media_label.
        putParam(ev, retValue, "media_label", "##__jsonString_media_label", 2, String.class);
        return retValue;
    }

    /**
     * Copies the related ids that addRelatedItemIdInfo sets on an EventParams.
     */
    private static Map<String, Object> relatedParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "related_group_id", 2);
        putParam(ev, retValue, "related_item_id", 2);
        return retValue;
    }

    /**
     * Copies topic_id, show_part and rank under their own names.
     */
    private static Map<String, Object> topicRankParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "topic_id", 2);
        putParam(ev, retValue, "show_part", 2);
        putParam(ev, retValue, "rank", 2);
        return retValue;
    }

    /**
     * Reads enter_from from the map being built, not from ev, so the result depends on which
     * groups ran earlier. is_fullscreen and topic_id are copied in every case.
     */
    public static Map<String, Object> categoryParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        // Category and tab are skipped for items entered from the related list.
        if (!("click_related".equals(retValue.get("enter_from")))) {
            putParam(ev, retValue, "category_name", 2);
            putParam(ev, retValue, "view_tab", 2);
        }
        putParam(ev, retValue, "is_fullscreen", 2);
        putParam(ev, retValue, "topic_id", 2);
        return retValue;
    }

    /**
     * Copies enter_from with the untyped read. downloadParams calls it first so that
     * categoryParams can see the value.
     */
    private static Map<String, Object> enterFromParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "enter_from", 2);
        return retValue;
    }

    /**
     * Push fields under their own names, then the push_log_pb JSON entries, which can overwrite
     * any of those fields with the same name.
     */
    private static Map<String, Object> pushCommonParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "message_id", 2);
        putParam(ev, retValue, "is_local_push", 2);
        putParam(ev, retValue, "is_delay_show", 2);
        putParam(ev, retValue, "screen_islandscape", 2);
        putParam(ev, retValue, "screen_status", 2);
        putParam(ev, retValue, "has_image_url", 2);
        putParam(ev, retValue, "has_image", 2);
        putParam(ev, retValue, "media_play", 2);

        putParam(ev, retValue, "push_article_class", 2);
        putParam(ev, retValue, "push_article_type", 2);

        putJsonParams(ev, retValue, "push_log_pb", 2);
        return retValue;
    }

    private static Map<String, Object> causeParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "cause", 2);
        putParam(ev, retValue, "at", 2);
        return retValue;
    }

    /**
     * category_name is copied directly, ahead of the item fields and without the click_related
     * check; login_from is copied as named.
     */
    public static Map<String, Object> loginParams(EventParams ev, Map<String, Object> retValue) {
        if (retValue == null) {
            retValue = new LinkedHashMap<>();
        }
        if (ev == null) {
            return retValue;
        }
        putParam(ev, retValue, "login_from", 2);
        putParam(ev, retValue, "category_name", 2);
        itemCommonParams(ev, retValue);
        return retValue;
    }

    /**
     * The shorter overloads all pass type 2 and a null type class unless one is given, and they
     * use the key as the alias.
     */
    private static void putParam(EventParams ev, Map<String, Object> retValue, String key) {
        putParam(ev, retValue, key, 2);
    }

    private static void putParam(EventParams ev, Map<String, Object> retValue, String key, int type) {
        putParam(ev, retValue, key, type, null);
    }

    private static void putParam(EventParams ev, Map<String, Object> retValue, String key, int type, Class typeClass) {
        putParam(ev, retValue, key, key, type, typeClass);
    }

    private static void putParam(EventParams ev, Map<String, Object> retValue, String key, String alias, int type) {
        putParam(ev, retValue, key, alias, type, null);
    }

    /**
     * Reads key from ev and stores it under alias only when the result is non-null, so a missing
     * value leaves any entry already under alias in place. With a type class the read goes through
     * lookup, otherwise through getParamScopedDefault, both with a null default. ev and retValue
     * must be non-null; every caller checks ev and creates the map first.
     */
    private static void putParam(EventParams ev, Map<String, Object> retValue, String key, String alias, int type, Class typeClass) {
        Object value = null;
        if (typeClass == null) {
            value = ev.getParamScopedDefault(key, null, type);
            if (value != null) {
                retValue.put(alias, value);
            }
        } else {
            value = ev.lookup(typeClass, key, null, type);
            if (value != null) {
                retValue.put(alias, value);
            }
        }
    }

    /**
     * Adds an int extra of 0 under event_param_key only when context is an AbsActivity; any other
     * context, or null, leaves the intent unchanged.
     */
    public static void putEventParamKey(Intent i, Context context) {
        if (AbsActivity.class.isInstance(context)) {
            i.putExtra("event_param_key", 0);
        }
    }

    /**
     * Same rule as the Intent overload, written into a Bundle.
     */
    public static void putEventParamKey(Bundle bundle, Context context) {
        if (AbsActivity.class.isInstance(context)) {
            bundle.putInt("event_param_key", 0);
        }
    }

    // Copies every entry of the JSON object string stored under key into the map.
    private static void putJsonParams(EventParams ev, Map<String, Object> retValue, String key, int type) {
        try {
            Object pushLogPb = ev.getParamScoped(key, type);
            // Only a non-empty String is parsed; a missing value or a value of another type adds
            // nothing.
            if (pushLogPb instanceof String && !TextUtils.isEmpty((String) pushLogPb)) {
                // The whole string is parsed before any entry is copied, so malformed JSON adds
                // nothing and its exception is caught below.
                JSONObject jsonObject = new JSONObject((String) pushLogPb);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String iKey = keys.next();
                    // opt keeps each value as parsed, nested objects and arrays included, and
                    // replaces any map entry of the same name. Example: push_log_pb holding
                    // {"message_id":"7"} replaces the message_id copied earlier.
                    retValue.put(iKey, jsonObject.opt(iKey));
                }
            }
        } catch (Throwable e) {
            // Any Throwable is reported to CrashReporter instead of being thrown, so the builder
            // returns normally.
            CrashReporter.logException(e);
        }
    }

    /**
     * Always builds a new map rather than taking one from the caller; a null ev gives an empty
     * map. view_tab is copied as named, and ugc_enter_click_by is stored as click_by.
     */
    public static Map<String, Object> viewTabParams(EventParams ev) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        if (ev == null) {
            return params;
        }

        putParam(ev, params, "view_tab", 2);
        putParam(ev, params, "ugc_enter_click_by", "click_by", 2);

        return params;
    }
}
