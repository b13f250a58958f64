/*
 * Defines the app's analytics events and a few helpers that fill event parameter maps. The static
 * helpers copy values out of an EventParams context into an output map. All of them go through
 * addParamWithKey, which flags reserved keys, picks an untyped or typed lookup, and writes only
 * non-null results. Each nested class describes one event as Gson-annotated fields plus a
 * getTagName that names it. Related events share fields through inheritance chains such as
 * VideoBaseEvent or LoginBaseEvent. Static tables translate internal labels into reported strings,
 * and ViewTypeRegistry aliases ReportEvents constants so the share-view table can key on their
 * names.
 */
package com.ss.android.framework.statistic.event;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.framework.statistic.ReportEvents;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatEventParams {

    /**
     * Log tag used only by mapValue's debug message for a missing mapping.
     */
    public static final String TAG = "j";
    /**
     * Keys that callers are told not to look up directly through addParamWithKey. A hit is
     * reported, but the lookup is not blocked. The set is filled once when the class loads and
     * holds exactly three keys.
     */
    private static final androidx.collection.ArraySet<String> RESERVED_KEYS;

    static {
        RESERVED_KEYS = new androidx.collection.ArraySet<>();
        RESERVED_KEYS.add("click_by");
        RESERVED_KEYS.add("position");
        RESERVED_KEYS.add("source");
    }

    /**
     * Look up one param and put it into the given map.
     */
    public static void addParam(EventParams eventParams,
                                Map<String, Object> params,
                                String key,
                                int scopeFlag) {
        // Passes a null class, which makes addParamWithKey use the untyped scoped lookup, and uses
        // the same name for lookup and output. Example: key "enter_from" with scope 2 reads
        // "enter_from" and, if it is present, writes params["enter_from"].
        addParamByClass(eventParams, params, key, scopeFlag, null);
    }

    /**
     * Look up one param of the specified type and put it into the given map.
     */
    public static void addParamByClass(EventParams eventParams,
                                       Map<String, Object> params,
                                       String key,
                                       int scopeFlag,
                                       Class valueClass) {
        // Uses key as both the source and the target name, so the output map keeps the lookup key
        // unchanged. A non-null valueClass switches addParamWithKey to the typed lookup.
        addParamWithKey(eventParams, params, key, key, scopeFlag, valueClass);
    }

    /**
     * Look up one param, allowing the key to be renamed in the output map.
     */
    public static void addParamWithKey(EventParams eventParams,
                                       Map<String, Object> params,
                                       String keyFrom,
                                       String keyTo,
                                       int scopeFlag,
                                       Class valueClass) {

        // A reserved keyFrom is only reported, not rejected. The RuntimeException is created for
        // its stack trace, sent to Crashlytics as a non-fatal, and logged to logcat with an empty
        // tag. The method then looks the value up and writes it like any other key.
        if (RESERVED_KEYS.contains(keyFrom)) {
            RuntimeException e = new RuntimeException(
                    "NEVER USE " + keyFrom + " DIRECTLY, BECAUSE MANY EVENTS WANT IT.");
            Crashlytics.logException(e);
            Log.e("", "", e);
        }

        Object value;
        // Both lookups pass null as the default, so a missing key yields null rather than a
        // fallback value. scopeFlag is forwarded unchanged to whichever call runs.
        if (valueClass == null) {
            value = eventParams.getParamScopedDefault(keyFrom, null, scopeFlag);
        } else {
            value = eventParams.lookup(valueClass, keyFrom, null, scopeFlag);
        }

        // Only non-null values are written, so a missing param leaves any existing entry under
        // keyTo untouched. A found value replaces such an entry, because put overwrites.
        if (value != null) {
            params.put(keyTo, value);
        }
    }

    /**
     * Translates key through valueMapping and returns null when the key is absent, logging the
     * miss only when debug logging is on. containsKey is checked first so that an unknown key can
     * be logged. A key that is present with a null value also returns null, but silently. Example
     * with CategoryRefreshEvent.REFRESH_TYPE_NAMES: "Pull Down" gives "pull", while "Swipe" gives
     * null.
     */
    public static String mapValue(Map<String, String> valueMapping, String key) {
        if (valueMapping.containsKey(key)) {
            return valueMapping.get(key);
        } else if (Logger.isDebugEnabled()) {
            Logger.d(TAG, "Unknown mapping : " + key);
        }

        return null;
    }

    /**
     * Diagnostic event whose constructor captures a filtered stack trace as path and two video
     * display settings as extra. Callers fill adjustVolume, setMute and playInfo afterwards.
     * Because the stack is read in the constructor, path reflects where the event object is
     * created, not where it is later reported.
     */
    public static class VideoMuteTroubleShootingEvent extends BaseV3Event {
        @SerializedName("adjust_volume")
        public String adjustVolume;
        @SerializedName("path")
        public String path;
        @SerializedName("play_info")
        public PlayInfo playInfo;
        @SerializedName("set_mute")
        public String setMute;
        @SerializedName("extra")
        public String extra;

        public VideoMuteTroubleShootingEvent() {
            collectStackPath();
            // extra is a text snapshot of newVideoPlayMode and videoSoundEnable taken at
            // construction time, so later changes to those settings do not appear in it. A null
            // setting value prints as "null" through string concatenation.
            extra = "isNewVideoPlayMode: " + DisplaySettings.getInstance().newVideoPlayMode.getValue()
                    + ", enableVideoSound: " + DisplaySettings.getInstance().videoSoundEnable.getValue();
        }

        /**
         * Builds path from the current thread's stack. It skips the frames nearest this call,
         * every native frame, and every frame whose text contains one of the listed framework or
         * library substrings. Each kept frame is wrapped as " [frame] " with the
         * com.ss.android.application. prefix removed. Example:
         * "com.ss.android.application.feed.Holder.bind(Holder.java:42)" becomes "
         * [feed.Holder.bind(Holder.java:42)] ".
         */
        private void collectStackPath() {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Only a null or empty trace gives "No stack frame.". A trace of four or fewer frames,
            // or one in which every frame is filtered out, leaves path as an empty string instead.
            if (stackTrace != null && stackTrace.length != 0) {
                StringBuilder builder = new StringBuilder();
                // The first frames belong to the stack trace call and this event itself.
                for (int index = 4; index < stackTrace.length; index++) {
                    if (stackTrace[index] != null && !stackTrace[index].isNativeMethod()) {
                        String frame = stackTrace[index].toString();
                        // Each test looks for a substring anywhere in the frame text, including
                        // class, method and file name, so "rx." drops any frame containing those
                        // three characters, whatever package they occur in.
                        if (!frame.contains("com.android") && !frame.contains("DoubleTapListener")
                                && !frame.contains("Looper") && !frame.contains("Handler")
                                && !frame.contains("Observable") && !frame.contains("rx.")
                                && !frame.contains("android.view") && !frame.contains("android.os")
                                && !frame.contains("androidx.recyclerview") && !frame.contains("ActivityThread")) {
                            builder.append(" [");
                            // replace removes every occurrence of the prefix in the frame text,
                            // not only a leading one, and the frame's toString is computed a
                            // second time here.
                            builder.append(stackTrace[index].toString().replace("com.ss.android.application.", ""));
                            builder.append("] ");
                        }
                    }
                }
                path = builder.toString();
                // Returns early so the fallback text below applies only when no trace was
                // available.
                return;
            }
            path = "No stack frame.";
        }

        /**
         * Reduces the holder and container objects to their runtime class names, using "null" for
         * a missing one, and turns the three flags into "true" or "false", then delegates to
         * setPlayInfo. Example: (null, an object of class a.b.C, true, false, true) gives holder
         * "null", videoContainer "a.b.C", isGif "true", autoPlay "false", mute "true".
         */
        public void setPlayInfoFromObjects(Object holder, Object videoContainer, boolean isGif, boolean autoPlay,
                                           boolean mute) {
            setPlayInfo(holder != null ? holder.getClass().getName() : "null",
                    videoContainer != null ? videoContainer.getClass().getName() : "null",
                    "" + isGif, "" + autoPlay, "" + mute);
        }

        /**
         * Each call replaces any earlier playInfo with a new object. The parameter order is
         * holder, videoContainer, isGif, autoPlay, mute, and PlayInfo's constructor takes the same
         * order.
         */
        public void setPlayInfo(String holder, String videoContainer, String isGif, String autoPlay, String mute) {
            playInfo = new PlayInfo(holder, videoContainer, isGif, autoPlay, mute);
        }

        @Override
        public String getTagName() {
            return "video_mute_trouble_shooting";
        }

        /**
         * A non-static inner class, so each instance belongs to its enclosing event. All five
         * fields are strings, so the flags serialize as text rather than as JSON booleans.
         */
        class PlayInfo {
            @SerializedName("is_gif")
            String isGif;
            @SerializedName("holder")
            String holder;
            @SerializedName("video_container")
            String videoContainer;
            @SerializedName("auto_play")
            String autoPlay;
            @SerializedName("mute")
            String mute;

            PlayInfo(String holder, String videoContainer, String isGif, String autoPlay, String mute) {
                this.isGif = isGif;
                this.holder = holder;
                this.videoContainer = videoContainer;
                this.autoPlay = autoPlay;
                this.mute = mute;
            }
        }
    }

    /**
     * The two author counts and stageLevel are primitive ints, so they always hold a value, 0 when
     * never set, while the String fields can stay null.
     */
    public static class NewUserInfoCollectionResultEvent extends BaseV3Event {
        @SerializedName("active_followed_author_cnt")
        public int activeFollowedAuthorCount;
        @SerializedName("age")
        public String age;
        @SerializedName("choose")
        public String choose;
        @SerializedName("first_choose")
        public String firstChoose;
        @SerializedName("followed_author_cnt")
        public int followedAuthorCount;
        @SerializedName("followed_list")
        public String followedList;
        @SerializedName("gender")
        public String gender;
        @SerializedName("stage_level")
        public int stageLevel;

        @Override
        public String getTagName() {
            return "new_user_info_collection_result";
        }
    }

    public static class SettingPersonalizedAdsButtonClickEvent extends BaseV3Event {
        @SerializedName("button_click")
        public String mButtonClick;

        @Override
        public String getTagName() {
            return "setting_personalized_ads_button_click";
        }
    }

    public static class ScreenshotDetectorEvent extends BaseV3Event {
        @SerializedName("simple_class_name")
        public String mSimpleClassName;

        @Override
        public String getTagName() {
            return "screenshot_detector";
        }
    }

    /**
     * One class serves two events. isShow is false by default, which makes getTagName return the
     * click tag; setting it to true reports the same current_num and news_num fields under the
     * show tag.
     */
    public static class HotNewsCardEvent extends BaseV3Event {
        @SerializedName("current_num")
        public int mCurrentNum;
        @SerializedName("news_num")
        public int mNewsNum;
        public boolean isShow = false;

        @Override
        public String getTagName() {
            return isShow ? "hot_news_card_show" : "hot_news_card_click";
        }
    }

    public static class ClearSearchHistorySingleClickEvent extends BaseV3Event {
        @SerializedName("word_content")
        public String mWordContent;

        @Override
        public String getTagName() {
            return "clear_search_history_single_click";
        }
    }

    public static class ClearSearchHistoryClickEvent extends BaseV3Event {
        @SerializedName("choose")
        public String mChoose;

        @Override
        public String getTagName() {
            return "clear_search_history_click";
        }
    }

    /**
     * input_query and query are separate fields, each filled by the caller; nothing here derives
     * one from the other.
     */
    public static class SearchButtonClickEvent extends BaseV3Event {
        @SerializedName("button_type")
        public String mButtonType;
        @SerializedName("input_query")
        public String mInputQuery;
        @SerializedName("query")
        public String mQuery;

        @Override
        public String getTagName() {
            return "search_button_click";
        }
    }

    /**
     * with_inbox_word is an int field, so it serializes as a number rather than a boolean.
     */
    public static class SearchBarClickEvent extends BaseV3Event {
        @SerializedName("category_name")
        public String mCategoryName;
        @SerializedName("with_inbox_word")
        public int mHasWord;
        @SerializedName("view_tab")
        public String mViewTab;
        @SerializedName("word_content")
        public String mWordContent;

        @Override
        public String getTagName() {
            return "search_bar_click";
        }
    }

    /**
     * Extends the show event, so a click carries raw_query, word_cnt and word_list from
     * AssociateWordShowEvent plus its own rank and word_content, under a different tag.
     */
    public static class AssociateWordClickEvent extends AssociateWordShowEvent {
        @SerializedName("rank")
        public int mRank;
        @SerializedName("word_content")
        public String mWordContent;

        @Override
        public String getTagName() {
            return "associate_word_click";
        }
    }

    public static class AssociateWordShowEvent extends BaseV3Event {
        @SerializedName("raw_query")
        public String mRawQuery;
        @SerializedName("word_cnt")
        public int mWordCnt;
        @SerializedName("word_list")
        public String mWordList;

        @Override
        public String getTagName() {
            return "associate_word_show";
        }
    }

    /**
     * Declares no fields, so a click carries exactly the six show fields and differs from the show
     * event only in its tag.
     */
    public static class SearchWordClickEvent extends SearchWordShowEvent {
        @Override
        public String getTagName() {
            return "search_word_click";
        }
    }

    public static class SearchWordShowEvent extends BaseV3Event {
        @SerializedName("query")
        public String mQuery;
        @SerializedName("rank")
        public int mRank;
        @SerializedName("search_id")
        public String mSearchId;
        @SerializedName("search_source")
        public String mSearchSource;
        @SerializedName("word_content")
        public String mWordContent;
        @SerializedName("word_type")
        public String mWordType;

        @Override
        public String getTagName() {
            return "search_word_show";
        }
    }

    /**
     * item_num and module_rank are primitive ints and report 0 when not assigned.
     */
    public static class SearchModuleShowEvent extends BaseV3Event {
        @SerializedName("item_num")
        public int mItemNum;
        @SerializedName("item_type")
        public String mItemType;
        @SerializedName("module_rank")
        public int mModuleRank;
        @SerializedName("query")
        public String mQuery;
        @SerializedName("search_source")
        public String mSearchSource;

        @Override
        public String getTagName() {
            return "search_module_show";
        }
    }

    /**
     * No comparison happens here; the requested and returned group ids are whatever strings the
     * caller assigns, alongside an integer request_api.
     */
    public static class GidNotMatchEvent extends BaseV3Event {
        @SerializedName("request_api")
        public int mRequestApi;
        @SerializedName("request_group_id")
        public String mRequestGid;
        @SerializedName("response_group_id")
        public String mResponseGid;

        @Override
        public String getTagName() {
            return "gid_not_match";
        }
    }

    public static class GoDetailRetryEvent extends BaseV3Event {
        @SerializedName("article_class")
        public String mArticleClass;
        @SerializedName("article_sub_class")
        public String mArticleSubClass;
        @SerializedName("detail_mode")
        public String mDetailMode;
        @SerializedName("error_msg")
        public String mErrorMsg;

        @Override
        public String getTagName() {
            return "go_detail_retry";
        }
    }

    /**
     * click_by is serialized straight from this field. The reserved-key check in addParamWithKey
     * applies only to lookups through EventParams, not to fields set on an event object.
     */
    public static class VipButtonClickEvent extends BaseV3Event {
        @SerializedName("click_by")
        public String click_by;
        @SerializedName("owner")
        public String owner;
        @SerializedName("to_user_id")
        public String userId;
        @SerializedName("vip_type")
        public int vip_type;

        @Override
        public String getTagName() {
            return "vip_button_click";
        }
    }

    public static class SearchPageShowEvent extends BaseV3Event {
        @SerializedName("enter_type")
        public String mEnterType;

        @Override
        public String getTagName() {
            return "search_page_show";
        }
    }

    public static class SearchEvent extends BaseV3Event {
        @SerializedName("search_from")
        public String mSearchFrom;
        @SerializedName("search_query")
        public String mSearchQuery;
        @SerializedName("view_tab")
        public String mViewTab;

        @Override
        public String getTagName() {
            return "search";
        }
    }

    /**
     * The two elapsed times are boxed Long values that can stay null when not measured, while
     * mTimeCost is a primitive long that always has a value, 0 by default.
     */
    public static class FirstStreamRequestLogEvent extends BaseV3Event {
        @SerializedName("failure_cause")
        public String mFailureCause;
        @SerializedName("response_elapsed_time")
        public Long mResponseElapsedTime;
        @SerializedName("result")
        public String mResult;
        @SerializedName("start_elapsed_time")
        public Long mStartElapsedTime;
        @SerializedName("time_cost")
        public long mTimeCost;

        @Override
        public String getTagName() {
            return "first_stream_request_log";
        }
    }

    /**
     * mTimeAfterStart is a boxed Long and may be left null. Every other field is a string taken
     * exactly as the caller assigns it.
     */
    public static class DeferredAppLinkEvent extends BaseV3Event {
        @SerializedName("campaign_channel_id")
        public String mCompaignChannelId;
        @SerializedName("campaign_extra")
        public String mCompaignExtra;
        @SerializedName("campaign_group_id")
        public String mCompaignGroupid;
        @SerializedName("campaign_search_query")
        public String mCompaignSearchQuery;
        @SerializedName("open_url")
        public String mOpenUrl;
        @SerializedName("source")
        public String mSource;
        @SerializedName("status")
        public String mStatus;
        @SerializedName("time_after_start")
        public Long mTimeAfterStart;

        @Override
        public String getTagName() {
            return "deferred_app_link";
        }
    }

    public static class GenderSwitchEvent extends BaseV3Event {
        /**
         * Maps the integer codes 0, 1 and 2 to reported gender strings. Any other code has no
         * entry, so get returns null. The map is static, shared by all instances, and filled once
         * at class load.
         */
        public static final Map<Integer, String> GENDER_NAMES = new HashMap<>();
        @SerializedName("switch_to")
        public String mSwitchTo;
        @SerializedName("set_from")
        public String setFrom;

        static {
            GENDER_NAMES.put(0, "male");
            GENDER_NAMES.put(1, "female");
            GENDER_NAMES.put(2, "other");
        }

        @Override
        public String getTagName() {
            return "gender_switch";
        }
    }

    /**
     * withdrawn_reason is a primitive int, while withdrawn_type is a string.
     */
    public static class PgcWithdrawnReasonShowEvent extends BaseV3Event {
        @SerializedName("withdrawn_reason")
        public int mWithdrawnReason;
        @SerializedName("withdrawn_type")
        public String mWithdrawnType;

        @Override
        public String getTagName() {
            return "pgc_withdrawn_reason_show";
        }
    }

    public static class EnterCommentAreaEvent extends BaseV3Event {
        public EnterCommentAreaEvent(EventParams eventParams) {
        }

        @Override
        public String getTagName() {
            return "enter_comment_area";
        }
    }

    public static class CommentDetailExitEvent extends BaseV3Event {
        @SerializedName("by_comment_id")
        public long mByCommentId;
        @SerializedName("duration")
        public long mDuration;

        public CommentDetailExitEvent(EventParams eventParams) {
        }

        @Override
        public String getTagName() {
            return "comment_detail_exit";
        }
    }

    public static class EnterCommentDetailEvent extends BaseV3Event {
        @SerializedName("is_crawled")
        public int isCrawled;
        @SerializedName("by_comment_id")
        public long mByCommentId;

        public EnterCommentDetailEvent(EventParams eventParams) {
        }

        @Override
        public String getTagName() {
            return "enter_comment_detail";
        }
    }

    public static class ExploreMoreContentClickEvent extends BaseV3Event {
        @SerializedName("choose")
        public String mChoose;
        @SerializedName("view_tab")
        public String mViewTab;

        @Override
        public String getTagName() {
            return "explore_more_content_click";
        }
    }

    /**
     * The discovery events form a chain. DiscoveryChangeVideoClickEvent holds theme and view_tab,
     * and DiscoveryCardShowEvent adds impr_id. The card click, more click and hot-detail events
     * reuse those fields under their own tags, so EnterHotDetailEvent has no impr_id while
     * DiscoveryCardClickEvent does.
     */
    public static class EnterHotDetailEvent extends DiscoveryChangeVideoClickEvent {
        @Override
        public String getTagName() {
            return "enter_hot_detail";
        }
    }

    public static class DiscoveryCardClickEvent extends DiscoveryCardShowEvent {
        @Override
        public String getTagName() {
            return "discovery_card_click";
        }
    }

    public static class DiscoveryCardShowEvent extends DiscoveryChangeVideoClickEvent {
        @SerializedName("impr_id")
        public String mImprId;

        @Override
        public String getTagName() {
            return "discovery_card_show";
        }
    }

    public static class DiscoveryMoreClickEvent extends DiscoveryChangeVideoClickEvent {
        @Override
        public String getTagName() {
            return "discovery_more_click";
        }
    }

    public static class DiscoveryChangeVideoClickEvent extends BaseV3Event {
        @SerializedName("theme")
        public String mTheme;
        @SerializedName("view_tab")
        public String mViewTab;

        @Override
        public String getTagName() {
            return "discovery_change_video_click";
        }
    }

    /**
     * Extends LegacyEvent rather than BaseV3Event. The position field here is plain serialized
     * data and does not go through the reserved-key lookup.
     */
    public static class StreamExceptionEvent extends LegacyEvent {
        @SerializedName("extra")
        public String extraLog;
        @SerializedName("position")
        public String position;

        @Override
        public String getTagName() {
            return "stream_exception_event";
        }
    }

    public static class RtDislikeSubReasonSelectEvent extends LegacyEvent {
        @SerializedName("sub_reason")
        public String sub_reason;

        @Override
        public String getTagName() {
            return "rt_dislike_sub_reason_select";
        }
    }

    /**
     * Reports the same five fields as RecommendCardShowEvent; only the tag differs.
     */
    public static class RecommendCardDeleteEvent extends RecommendCardShowEvent {
        @Override
        public String getTagName() {
            return "recommend_card_delete";
        }
    }

    public static class RecommendCardShowEvent extends BaseV3Event {
        @SerializedName("card_type")
        public String mCardType;
        @SerializedName("category_name")
        public String mCategoryName;
        @SerializedName("enter_from")
        public String mEnterFrom;
        @SerializedName("impr_id")
        public String mImprId;
        /**
         * Boxed Long, so the user id can be left null, unlike the string fields, which default to
         * null anyway.
         */
        @SerializedName("user_id")
        public Long mUserId;

        @Override
        public String getTagName() {
            return "recommend_card_show";
        }
    }

    /**
     * HttpFailureEvent and HttpLogEvent declare no fields of their own. Whatever they carry comes
     * from LegacyEvent through HttpBaseEvent, and the two differ only in tag.
     */
    public static class HttpFailureEvent extends HttpBaseEvent {
        @Override
        public String getTagName() {
            return "http_failure";
        }
    }

    public static class HttpLogEvent extends HttpBaseEvent {
        @Override
        public String getTagName() {
            return "http_log";
        }
    }

    public static abstract class HttpBaseEvent extends LegacyEvent {
    }

    /**
     * click_by here is a serialized field set directly on the event, not a key looked up through
     * addParam.
     */
    public static class EnterDownloadPageListEvent extends BaseV3Event {
        @SerializedName("click_by")
        public String mClickBy;
        @SerializedName("network")
        public String mNetwork;

        @Override
        public String getTagName() {
            return "enter_download_page_list";
        }
    }

    public static class DownloadResultEvent extends BaseV3Event {
        @SerializedName("result")
        public String mResult;

        @Override
        public String getTagName() {
            return "download_result";
        }
    }

    public static class RtDownloadEvent extends BaseV3Event {
        @SerializedName("network")
        public String mNetwork;
        @SerializedName("position")
        public String mPosition;

        @Override
        public String getTagName() {
            return "rt_download";
        }
    }

    /**
     * The stage durations and the total are separate primitive longs; nothing here checks that the
     * stages add up to duration_total.
     */
    public static class NativeTransCodeEvent extends BaseV3Event {
        @SerializedName("duration_total")
        public long mDuration;
        @SerializedName("duration_download_web")
        public long mDurationDownloadWeb;
        @SerializedName("duration_get_content_from_db")
        public long mDurationGetContentFromDB;
        @SerializedName("duration_trans_code")
        public long mDurationTransCode;
        @SerializedName("failure_type")
        public String mFailureType;
        @SerializedName("load_type")
        public String mLoadType;
        @SerializedName("position")
        public String mPosition;
        @SerializedName("result")
        public String mResult;
        @SerializedName("script_error_message")
        public String mScriptExecuteFailureMsg;

        @Override
        public String getTagName() {
            return "native_trans_code";
        }
    }

    /**
     * The total is serialized under "size", as are the totals of TrafficOccupyEvent and RamEvent,
     * so that JSON name alone does not say which quantity it holds. The constructor takes total,
     * data and cache, in that order.
     */
    public static class DiskSizeEvent extends BaseV3Event {
        @SerializedName("size")
        public long mStorageUsedTotal;
        @SerializedName("storage_used_data")
        public long mStorageUsedData;
        @SerializedName("storage_used_cache")
        public long mStorageUsedCache;

        public DiskSizeEvent(long mStorageUsedTotal, long mStorageUsedData, long mStorageUsedCache) {
            this.mStorageUsedTotal = mStorageUsedTotal;
            this.mStorageUsedData = mStorageUsedData;
            this.mStorageUsedCache = mStorageUsedCache;
        }

        @Override
        public String getTagName() {
            return "disk_size";
        }
    }

    /**
     * Constructor arguments are the total, Wi-Fi, mobile and type, in that order. Values are
     * stored as given, with no check that the Wi-Fi and mobile amounts add up to the total.
     */
    public static class TrafficOccupyEvent extends BaseV3Event {
        @SerializedName("size")
        public long mTrafficUsedTotal;
        @SerializedName("traffic_used_wifi")
        public long mTrafficUsedWIFI;
        @SerializedName("traffic_used_mobile")
        public long mTrafficUsedMobile;
        @SerializedName("traffic_type")
        public String mTrafficType;

        public TrafficOccupyEvent(long mTrafficUsedTotal, long mTrafficUsedWIFI, long mTrafficUsedMobile,
                                  String mTrafficType) {
            this.mTrafficUsedTotal = mTrafficUsedTotal;
            this.mTrafficUsedWIFI = mTrafficUsedWIFI;
            this.mTrafficUsedMobile = mTrafficUsedMobile;
            this.mTrafficType = mTrafficType;
        }

        @Override
        public String getTagName() {
            return "traffic_occupy";
        }
    }

    public static class RamEvent extends BaseV3Event {
        @SerializedName("size")
        public long mMemoryUsed;
        @SerializedName("memory_type")
        public String mMemoryType;

        /**
         * Stores the amount under "size" and the kind of memory as a free-form string.
         */
        public RamEvent(long mMemoryUsed, String mMemoryType) {
            this.mMemoryUsed = mMemoryUsed;
            this.mMemoryType = mMemoryType;
        }

        @Override
        public String getTagName() {
            return "ram";
        }
    }

    /**
     * Carries the frame rate twice: as a double under "fps" and as an int under "fpsValue".
     * Callers set the two independently, and nothing here keeps them in step.
     */
    public static abstract class FpsBaseEvent extends BaseV3Event {
        @SerializedName("fps")
        public double mFps;

        @SerializedName("fpsValue")
        public int mFpsInt;
    }

    public static class DetailFpsEvent extends FpsBaseEvent {
        @Override
        public String getTagName() {
            return "detail_fps";
        }
    }

    public static class FeedFpsEvent extends FpsBaseEvent {
        @Override
        public String getTagName() {
            return "feed_fps";
        }
    }

    public static class PushClickDurationEvent extends BaseV3Event {
        @SerializedName("to_dom_ready")
        public long mToDomReady;
        @SerializedName("duration")
        public long mDuration;
        @SerializedName("article_class")
        public String mArticleClass;

        @Override
        public String getTagName() {
            return "push_click_duration";
        }
    }

    public static class RefreshResultEvent extends BaseV3Event {
        /**
         * RefreshTiming has no SerializedName annotations, and no field of RefreshResultEvent
         * holds one.
         */
        public static class RefreshTiming {
            public long startTime;
            public long endTime;
            public long costTime;
            public String label;
        }

        @SerializedName("result")
        public String mResult;
        @SerializedName("category_name")
        public String mCategoryName;
        @SerializedName("category_parameter")
        public String mCategoryParameter;
        /**
         * duration and total_duration are independent primitive longs filled by the caller.
         */
        @SerializedName("duration")
        public long mDuration;
        @SerializedName("failure_type")
        public String mFailureType;
        @SerializedName("refresh_category")
        public String mRefreshCategory;
        @SerializedName("total_duration")
        public long mTotalDuration;

        @Override
        public String getTagName() {
            return "refresh_result";
        }
    }

    /**
     * Five separate primitive durations. None is derived from another here, so duration need not
     * equal the sum of the stage fields.
     */
    public static class ColdAppLaunchDurationEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "cold_app_launch_duration";
        }

        @SerializedName("duration")
        public long duration;

        @SerializedName("application_to_splash")
        public long applicationToSplash;

        @SerializedName("splash_to_feed")
        public long splashToFeed;

        @SerializedName("create_to_resume")
        public long createToResume;

        @SerializedName("resume_to_feed")
        public long resumeToFeed;
    }

    public static class ApplogInitLocaleEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "applog_init_locale";
        }

        @SerializedName("position")
        public String position;
        /**
         * The app locale and the applog locale are separate strings; position records where the
         * check was made.
         */
        @SerializedName("app_locale")
        public String mApplocale;
        @SerializedName("applog_locale")
        public String mApploglocale;
    }

    public static class CommentImpressionEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "comment_impression";
        }
    }

    public static class UserPortraitNameChangeClickEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "user_portrait_name_change_click";
        }

        /**
         * The two is_change flags are ints, not booleans, so they serialize as numbers.
         */
        @SerializedName("is_change_portrait")
        public int isChangeAvatar;
        @SerializedName("is_change_name")
        public int isChangeName;
        @SerializedName("position")
        public String position;
        @SerializedName("click_by")
        public String clickby;
    }

    public static class MeProfileTabEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "me_profile_tab";
        }

        @SerializedName("tab_name")
        public String tab_name;

        @SerializedName("enter_method")
        public String enter_method;
    }

    public static class ActivityOnStartCrashTrackerEvent extends BaseV3Event {

        @Override
        public String getTagName() {
            return "activity_on_start_crash_tracker";
        }

        @SerializedName("activity_class")
        public String mActivityName;

        @SerializedName("fragment_class")
        public String mFragmentName;

        /**
         * A primitive boolean, so it always serializes as true or false, never as null.
         */
        @SerializedName("save_instance_state")
        public boolean mSaveInstanceState;
    }

    /**
     * The V3 counterpart of StayPageLinkLegacyEvent, with the same tag and the same serialized
     * names. StayPageLinkLegacyEvent.toV3 fills it from a legacy instance, with the time values
     * multiplied by 1000.
     */
    public static class StayPageLinkEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "stay_page_link";
        }

        @SerializedName("stay_time_all")
        public int mStayTimeAll;

        @SerializedName("link_cnt")
        public int mLinkCnt;

        @SerializedName("group_id_first")
        public String mGroupIdFirst;

        @SerializedName("link_list")
        public List<StayPageLinkItem> mLinkList;
    }

    /**
     * Extends AbstractEvent and converts itself into a StayPageLinkEvent through toV3, leaving its
     * own fields unchanged.
     */
    public static class StayPageLinkLegacyEvent extends AbstractEvent {
        @Override
        public String getTagName() {
            return "stay_page_link";
        }

        @SerializedName("stay_time_all")
        public int mStayTimeAll;

        @SerializedName("link_cnt")
        public int mLinkCnt;

        @SerializedName("group_id_first")
        public String mGroupIdFirst;

        @SerializedName("link_list")
        public List<StayPageLinkItem> mLinkList;

        /**
         * Builds the V3 event. The group id and link count are copied as they are; mStayTimeAll
         * and each item's mStayTime are multiplied by 1000, and the legacy object is stored as
         * mOriginEvent. Example: mStayTimeAll 12 and one item with mStayTime 3 give 12000 and
         * 3000. mLinkList must be non-null, because its size is read before the loop.
         */
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StayPageLinkEvent v3Event = new StayPageLinkEvent();
            v3Event.mGroupIdFirst = mGroupIdFirst;
            v3Event.mStayTimeAll = mStayTimeAll * 1000;
            v3Event.mLinkCnt = mLinkCnt;
            // Items are copied before scaling so that the legacy event's own list still holds the
            // unscaled times after conversion. The new list is presized to the source size.
            v3Event.mLinkList = new ArrayList<>(mLinkList.size());
            for (StayPageLinkItem item : mLinkList) {
                StayPageLinkItem newItem = new StayPageLinkItem(item);
                v3Event.mLinkList.add(newItem);
                // Scaling after add still updates the listed item, because the list holds a
                // reference to the same object.
                newItem.mStayTime *= 1000;
            }
            // Links the V3 event back to the legacy event it came from, through the inherited
            // mOriginEvent field.
            v3Event.mOriginEvent = this;
            return v3Event;
        }

    }

    /**
     * Element type for the link_list of both stay-page events. stay_time is a long, and
     * link_position is a primitive int that defaults to 0.
     */
    public static class StayPageLinkItem {
        @SerializedName("group_id")
        public String mGroupId;
        @SerializedName("item_id")
        public String mItemId;
        @SerializedName("enter_from")
        public String mEnterFrom;
        @SerializedName("category_name")
        public String mCategoryName;
        @SerializedName("stay_time")
        public long mStayTime;
        @SerializedName("log_pb")
        public String mLogPb;
        @SerializedName("article_class")
        public String mArticleClass;
        @SerializedName("video_type")
        public String mVideoType;
        @SerializedName("article_sub_class")
        public String mArticleSubClass;
        @SerializedName("link_position")
        public int mLinkPosition;
        @SerializedName("impr_id")
        public String mImprId;

        /**
         * Copies all eleven fields one by one. The strings are shared, which is harmless because
         * strings cannot change, and the primitives are copied by value. A field added to this
         * class must also be added here, or toV3 will drop it.
         */
        public StayPageLinkItem(StayPageLinkItem item) {
            this.mArticleClass = item.mArticleClass;
            this.mArticleSubClass = item.mArticleSubClass;
            this.mGroupId = item.mGroupId;
            this.mItemId = item.mItemId;
            this.mEnterFrom = item.mEnterFrom;
            this.mCategoryName = item.mCategoryName;
            this.mStayTime = item.mStayTime;
            this.mLogPb = item.mLogPb;
            this.mVideoType = item.mVideoType;
            this.mLinkPosition = item.mLinkPosition;
            this.mImprId = item.mImprId;
        }

        /**
         * An explicit no-argument constructor is required because declaring the copy constructor
         * removes Java's implicit default one.
         */
        public StayPageLinkItem() {

        }
    }

    public static class FeedbackPostResultEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "feedback_post_result";
        }

        @SerializedName("position")
        public String position;

        @SerializedName("result")
        public String result;

    }

    public static class FeedMoreClickEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "feed_more_click";
        }

        @SerializedName("class_name")
        public String mSimpleClassName;
        @SerializedName("group_id")
        public String mGroupId;

        /**
         * Builds the event and reports it at once. The numeric group id is sent as its decimal
         * string; for example, 6612345 becomes "6612345".
         */
        public static void sendFeedMoreClick(String simpleClassName, long groupId) {
            FeedMoreClickEvent event = new FeedMoreClickEvent();
            event.mSimpleClassName = simpleClassName;
            event.mGroupId = String.valueOf(groupId);
            EventReporter.reportEvent(event);
        }

    }

    public static class HomepageMoreClickEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "homepage_more_click";
        }

        @SerializedName("group_id")
        public String mGroupId;

        /**
         * Same pattern as sendFeedMoreClick, with only the group id set before reporting.
         */
        public static void sendHomepageMoreClick(long groupId) {
            HomepageMoreClickEvent event = new HomepageMoreClickEvent();
            event.mGroupId = String.valueOf(groupId);
            EventReporter.reportEvent(event);
        }
    }

    /**
     * Inherits both FeedMoreClickEvent fields, but sendHomepageFeedbackClick sets only mGroupId,
     * so class_name stays null. The parent's static sendFeedMoreClick can still be called through
     * this class name, but it builds and reports a plain FeedMoreClickEvent, not this type.
     */
    public static class HomepageMoreFeedbackClickEvent extends FeedMoreClickEvent {

        @Override
        public String getTagName() {
            return "homepage_more_feedback_click";
        }

        public static void sendHomepageFeedbackClick(long groupId) {
            HomepageMoreFeedbackClickEvent event = new HomepageMoreFeedbackClickEvent();
            event.mGroupId = String.valueOf(groupId);
            EventReporter.reportEvent(event);
        }

    }

    /**
     * As with HomepageMoreFeedbackClickEvent, the helper below sets only the group id, so the
     * inherited class_name field is left null.
     */
    public static class FeedMoreFeedbackClickEvent extends FeedMoreClickEvent {

        @Override
        public String getTagName() {
            return "feed_more_feedback_click";
        }

        public static void sendFeedFeedbackClick(long groupId) {
            FeedMoreFeedbackClickEvent feedFeedbackClickEvent = new FeedMoreFeedbackClickEvent();
            feedFeedbackClickEvent.mGroupId = String.valueOf(groupId);
            EventReporter.reportEvent(feedFeedbackClickEvent);
        }

    }

    public static class EnterWriteFeedbackPageEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "enter_write_feedback_page";
        }

        @SerializedName("position")
        public String position;

    }

    public static class ArticleCommentIconClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "article_comment_icon_click";
        }

        @SerializedName("position")
        public String position;

        @SerializedName("enter_from")
        public String enter_from;
    }

    public static class StoriesRedPointOverEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "stories_red_point_over";
        }
    }

    public static class StoriesRedPointShowEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "stories_red_point_show";
        }
    }

    public static class StoriesTabGuideOverEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "stories_tab_guide_over";
        }

        @SerializedName("position")
        public String position;
    }

    public static class StoriesTabGuideShowEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "stories_tab_guide_show";
        }
    }

    /**
     * interests_count is a boxed Integer and can stay null, while stage_level is a primitive int
     * that reports 0 when not set.
     */
    public static class AlertClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "alert_click";
        }

        @SerializedName("stage_level")
        public int mStageLevel;

        @SerializedName("alert_id")
        public String mAlertId;

        @SerializedName("choose")
        public String choose;

        @SerializedName("interests_choose")
        public String interest_choose;

        @SerializedName("interests_count")
        public Integer interests_count;

    }

    /**
     * The followed and unfollowed lists in these two alert events are single strings; any joining
     * of ids is up to the caller.
     */
    public static class AlertRecoverAllDefaultFollowedEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "alert_recover_all_default_followed";
        }

        @SerializedName("followed_list")
        public String mFollowList;
    }

    public static class AlertCancelAllDefaultFollowedEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "alert_cancel_all_default_followed";
        }

        @SerializedName("unfollowed_list")
        public String mUnFollowList;
    }

    public static class AlertShowEvent extends BaseV3Event {

        @Override
        public String getTagName() {
            return "alert_show";
        }

        @SerializedName("stage_level")
        public int mStageLevel;

        @SerializedName("alert_type")
        public String mAlertType;

        @SerializedName("alert_id")
        public String mAlertId;

    }

    /**
     * Group ids are primitive longs, so they report 0 when not set, while the impression ids are
     * strings.
     */
    public static class DoubleListVideoGestureEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "double_list_video_gesture";
        }

        @SerializedName("to_impr_id")
        public String mToImprId;

        @SerializedName("to_group_id")
        public long mToGroupId;

        @SerializedName("from_impr_id")
        public String mFromImprId;

        @SerializedName("from_group_id")
        public long mFromGroupId;

        @SerializedName("swipe_by")
        public String mSwipeBy;
    }

    public static class DoubleListVideoSwipeGuideDismissEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "double_list_video_swipe_guide_dismiss";
        }

        @SerializedName("tab")
        public String mTab;

        @SerializedName("dismiss_by")
        public String mDismissBy;
    }

    public static class BackPreviousPageEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "back_previous_page";
        }

        @SerializedName("return_method")
        public String mReturnMethod;
    }

    public static class VideoSwipeGestureGuideDismissEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "video_swipe_gesture_guide_dismiss";
        }

        @SerializedName("dismiss_by")
        public String mDismissBy;

        @SerializedName("tab")
        public String mTab;
    }

    public static class VideoSwipeGestureGuideShowEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "video_swipe_gesture_guide_show";
        }

        @SerializedName("tab")
        public String mTab;
    }

    public static class InvitationPageActivityIntroClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "invitation_page_activity_intro_click";
        }
    }


    public static class GetEarningsEntranceClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "get_earnings_entrance_click";
        }

        @SerializedName("page_type")
        public String mPageType;
    }


    public static class DashboardBannerClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "dashboard_banner_click";
        }

        @SerializedName("position")
        public String mPosition;
    }

    public static class DashboardEntranceClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "dashboard_entrance_click";
        }
    }

    /**
     * mToUserID is a primitive long and reports 0 when not assigned. click_by and position are
     * serialized fields here, not EventParams lookups.
     */
    public static class EnterHomepageEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "enter_homepage";
        }

        @SerializedName("owner")
        public String mOwner;
        @SerializedName("position")
        public String mPosition;
        @SerializedName("click_by")
        public String mClickBy;
        @SerializedName("to_user_id")
        public long mToUserID;
    }

    public static class BlankPageGuideLinkShowEvent extends LegacyEvent {
        @SerializedName("position")
        public String position;

        @Override
        public String getTagName() {
            return "blank_page_guide_link_show";
        }
    }

    public static class HistoryEditIconClickEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "history_edit_icon_click";
        }
    }

    public static class DeleteHistoryEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "delete_history";
        }

        @SerializedName("position")
        public String position;

        @SerializedName("count")
        public int count;
    }

    public static class EnterLikesPageListEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "enter_likes_page_list";
        }

        /**
         * The Java field is called enter_by but serializes under "click_by". Gson uses the
         * annotation, so renaming the field does not change the payload.
         */
        @SerializedName("click_by")
        public String enter_by;
    }

    public static class EnterHistoryPageListEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "enter_history_page_list";
        }

        /**
         * Same field-to-key renaming as in EnterLikesPageListEvent: enter_by is sent as
         * "click_by".
         */
        @SerializedName("click_by")
        public String enter_by;
    }


    public static class DoubleClickEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "double_click";
        }
    }

    public static class UgcMeTabBubbleClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "ugc_me_tab_bubble_click";
        }
    }

    public static class UgcEntranceClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "ugc_entrance_click";
        }

        @SerializedName("publish_type")
        public String publishType;
    }

    public static class NotifySettingsEnterEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "notify_settings_enter";
        }
    }

    public static class NotifyEntranceClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "notify_entrance_click";
        }

        @SerializedName("impr_id")
        public String mImprId;

        @SerializedName("enter_by")
        public String mEnterBy;

        /**
         * login_status is a primitive int, while the badge count is kept as a string.
         */
        @SerializedName("login_status")
        public int mLoginStatus;

        @SerializedName("notify_entrance_badge_count")
        public String mNotifyEntranceBadgeCount;

    }

    public static class NotifyBubbleClickEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "notify_bubble_click";
        }

        @SerializedName("alert_type")
        public String alert_type;
    }

    public static class NotifyBubbleShowEvent extends LegacyEvent {
        @Override
        public String getTagName() {
            return "notify_bubble_show";
        }

        @SerializedName("alert_type")
        public String alert_type;
    }

    /**
     * Base for the login events: six serialized fields, plus four context params copied out of
     * EventParams when the event is constructed. The constructor builds that map with
     * collectCommonParams and passes it to the inherited combineMapV3. With a null EventParams the
     * step is skipped entirely.
     */
    static public abstract class LoginBaseEvent extends BaseV3Event {

        @SerializedName("login_from")
        public String mLoginFrom;
        @SerializedName("group_id")
        public String mGroupId;
        @SerializedName("item_id")
        public String mItemId;
        @SerializedName("article_class")
        public String mArticleClass;
        @SerializedName("category_name")
        public String mCategoryName;
        @SerializedName("article_sub_class")
        public String mArticleSubClass;


        /**
         * collectCommonParams is overridable and runs inside this constructor. An override in a
         * subclass therefore executes before that subclass's own field initializers have run, so
         * it must not depend on subclass fields.
         */
        public LoginBaseEvent(EventParams eventParams) {
            if (eventParams != null) {
                Map<String, Object> output = collectCommonParams(eventParams, null);
                combineMapV3(output);
            }
        }

        /**
         * Fills output, creating an insertion-ordered LinkedHashMap when null is passed, so keys
         * appear in the order they are added. A null eventParams returns the map unchanged, or the
         * new empty one. Each of the four keys is looked up with scope flag 2 and added only when
         * present. Example: if only "page" is set, output becomes a one-entry map keyed "page".
         */
        public Map<String, Object> collectCommonParams(EventParams eventParams, Map<String, Object> output) {
            if (output == null) {
                output = new LinkedHashMap<>();
            }

            if (eventParams == null) {
                return output;
            }

            // Each call goes through addParamWithKey with the same name on both sides and the
            // untyped lookup. None of these four keys is in RESERVED_KEYS, so no exception is
            // logged.
            addParam(eventParams, output, "enter_from", 2);
            addParam(eventParams, output, "oppo", 2);
            addParam(eventParams, output, "page", 2);
            addParam(eventParams, output, "section", 2);

            return output;
        }
    }

    public static class LoginResultEvent extends LoginBaseEvent {
        @Override
        public String getTagName() {
            return "login_result";
        }

        @SerializedName("login_type")
        public String mLoginType;

        @SerializedName("result")
        public String mLoginResult;

        /**
         * The durations and the error code are boxed, so a failed or partial login can leave them
         * null.
         */
        @SerializedName("token_duration")
        public Long mTokenDuration;

        @SerializedName("api_duration")
        public Long mApiDuration;

        @SerializedName("error_step")
        public String mStep;

        @SerializedName("error_code")
        public Integer mErrorCode;

        @SerializedName("error_string")
        public String mErrorString;

        public LoginResultEvent(EventParams eventParams) {
            super(eventParams);
        }

        /**
         * Debug summary, with Chinese labels, of the result, platform, step, error string and the
         * two durations. Null fields print as "null".
         */
        @Override
        public String toString() {
            return "登陆结束，结果：" + mLoginResult
                    + " 登陆平台：" + mLoginType
                    + " 登陆阶段：" + mStep
                    + " 登陆错误码：" + mErrorString
                    + " TOKEN耗时：" + mTokenDuration
                    + " API耗时：" + mApiDuration;
        }
    }


    public static class LoginClickEvent extends LoginBaseEvent {
        @Override
        public String getTagName() {
            return "login_click";
        }

        @SerializedName("login_type")
        public String mLoginType;

        /**
         * Only forwards to LoginBaseEvent so that the common params are collected; mLoginType is
         * set by the caller afterwards.
         */
        public LoginClickEvent(EventParams eventParams) {
            super(eventParams);
        }
    }

    public static class LoginShowEvent extends LoginBaseEvent {
        @Override
        public String getTagName() {
            return "login_show";
        }

        public LoginShowEvent(EventParams eventParams) {
            super(eventParams);
        }
    }

    public static class FloatingTipShowEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "floating_tip_show";
        }
    }

    public static class NotifyItemShowEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "notify_item_show";
        }
    }

    public static class NotifyItemClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "notify_item_click";
        }
    }

    public static class StreamLoadmoreV1Event extends BaseV3Event {
        @Override
        public String getTagName() {
            return "stream_loadmore_v1";
        }
    }

    public static class StayTabEvent extends BaseV3Event {

        @Override
        public String getTagName() {
            return "stay_tab";
        }

        /**
         * All three fields are boxed and can be left null; duration is kept in mStayTime.
         */
        @SerializedName("duration")
        public Long mStayTime;

        @SerializedName("with_tips")
        public Integer mWithTips;

        @SerializedName("with_alert")
        public Integer mWithAlert;

    }

    /**
     * Shared base for the video events: three player and cache fields, boxed or strings so they
     * can be left null. Subclasses add their own measurements and a tag.
     */
    public static abstract class VideoBaseEvent extends BaseV3Event {
        @SerializedName("video_cache_size")
        public Integer mVideoCacheSize;

        @SerializedName("video_player_type")
        public String mVideoPlayerType;

        @SerializedName("video_cache_switch")
        public String mVideoCacheSwitch;
    }

    /**
     * Adds bitrate, loop count, percent and duration. Of the video events declared here, only
     * VideoAutoOverEvent extends it, so the others do not carry these four fields.
     */
    public static abstract class VideoProgressBaseEvent extends VideoBaseEvent {
        @SerializedName("current_bitrate")
        public Integer mCurrentBitrate;

        @SerializedName("looping_count")
        public Integer mLoopingCount;

        @SerializedName("percent")
        public Integer mPercent;

        @SerializedName("duration")
        public Long mDuration;
    }

    public static class VideoAutoOverEvent extends VideoProgressBaseEvent {
        @Override
        public String getTagName() {
            return "video_auto_over";
        }
    }


    public static class VideoAutoPlayEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_auto_play";
        }

        @SerializedName("pre_leech_hit")
        public String mPreLeechHit;
    }

    public static class EnterTabEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "enter_tab";
        }

        @SerializedName("with_tips")
        public Integer mWithTips;

        @SerializedName("with_alert")
        public Integer mWithAlert;
    }

    public static class VideoDegradeEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_degrade";
        }

        @SerializedName("auto_degrade")
        public int mAutoCount;

        @SerializedName("manual_degrade")
        public int mManualCount;
    }

    /**
     * VideoClarityShowEvent, VideoDefinitionEvent and VideoClaritySelectEvent each declare their
     * own mBitrateNum under "num" rather than sharing one through a base class.
     */
    public static class VideoClarityShowEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_clarity_show";
        }

        @SerializedName("num")
        public int mBitrateNum;
    }


    public static class VideoDefinitionEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_definition";
        }

        @SerializedName("num")
        public int mBitrateNum;

        @SerializedName("definition_action")
        public String mDefinitionAction;

        @SerializedName("definition")
        public String mDefinition;
    }

    public static class VideoClaritySelectEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_clarity_select";
        }

        @SerializedName("num")
        public int mBitrateNum;

        @SerializedName("definition")
        public String mDefinition;
    }


    public static class VideoErrorEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_error";
        }

        /**
         * A boxed Float, so an error before any playback position is known can leave it null;
         * successive_degrade is likewise boxed.
         */
        @SerializedName("video_end_position")
        public Float mVideoEndPosition;

        @SerializedName("error_code")
        public String mErrorCode;

        @SerializedName("error_subcode")
        public String mErrorSubcode;

        @SerializedName("video_url")
        public String mVideoUrl;

        @SerializedName("successive_degrade")
        public Integer mSuccessiveDegrade;
    }

    public static class VideoCancelEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_cancel";
        }

        @SerializedName("video_load_time")
        public Double mVideoLoadTime;

        @SerializedName("video_ready_time")
        public Double mVideoReadyTime;
    }


    public static class VideoStallUniqueEvent extends VideoBaseEvent {

        @Override
        public String getTagName() {
            return "video_stall_unique";
        }

        @SerializedName("stall_count")
        public int mStallCount;

        @SerializedName("stall_count_by_seek")
        public int mStallCountBySeek;

        @SerializedName("stall_count_by_last_position")
        public int mStallCountByLastPosition;

        /**
         * Summary with Chinese labels that prints only mStallCount and mStallCountBySeek.
         */
        @Override
        public String toString() {
            return "自然卡顿次数: " + mStallCount
                    + " 滑动卡顿次数:" + mStallCountBySeek + " ";
        }
    }

    public static class VideoLoadEvent extends VideoBaseEvent {

        @Override
        public String getTagName() {
            return "video_load";
        }

        @SerializedName("video_ready_time")
        public Double mVideoReadyTime;

        @SerializedName("video_load_time")
        public Double mVideoLoadTime;

        @SerializedName("current_speed")
        public Double mCurrentSpeed;

        @SerializedName("remain_length")
        public Integer mRemainLength;

        @SerializedName("hit_cache")
        public Boolean mHitCache;

        /**
         * Summary with Chinese labels of the ready time, load time, current speed and cache hit.
         * Any null boxed value prints as "null".
         */
        @Override
        public String toString() {
            return "视屏加载, 点击到播放时间为：" + mVideoReadyTime
                    + " 解码时间为：" + mVideoLoadTime
                    + " 当前码率: " + mCurrentSpeed
                    + " 是否命中缓存: " + mHitCache;
        }


    }

    public static class VideoFullscreenExitEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_fullscreen_exit";
        }

        @SerializedName("duration")
        public long mDuration;

        @SerializedName("fullscreen_duration")
        public long mFullscreenDuration;

        @SerializedName("video_play_mode")
        public String mVideoPlayMode;

    }

    public static class VideoFullscreenEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_fullscreen";
        }

        @SerializedName("video_play_mode")
        public String mVideoPlayMode;

    }

    public static class VideoVolumeEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_volume";
        }
    }

    public static class VideoSeekEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_seek";
        }
    }

    public static class VideoStallEvent extends VideoBaseEvent {
        @Override
        public String getTagName() {
            return "video_stall";
        }

        @SerializedName("current_speed")
        public Double mCurrentSpeed;

        @SerializedName("buffer_type")
        public Integer mBufferType;

        @SerializedName("stall_duration")
        public Double mStallDuration;

        @SerializedName("stall_time")
        public Long mStallTime;

        @SerializedName("stall_result")
        public String mStallResult;

        @SerializedName("by_seek")
        public Integer mBySeek;

        /**
         * Summary with Chinese labels of the current speed, stall time and stall duration; buffer
         * type, stall result and by_seek are not printed.
         */
        @Override
        public String toString() {
            return "视屏卡顿了，当前码率:" + mCurrentSpeed
                    + " 卡顿次数: " + mStallTime
                    + " 卡顿时长:" + mStallDuration;
        }


    }

    /**
     * source and position are serialized fields set directly on the event; the reserved-key check
     * in addParamWithKey does not touch them.
     */
    static public abstract class MediaBaseEvent extends BaseV3Event {
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("source")
        public String mSource;
        @SerializedName("position")
        public String mPosition;
    }

    public static class RtUnfollowEvent extends MediaBaseEvent {
        @Override
        public String getTagName() {
            return "rt_unfollow";
        }

        @SerializedName("media_name")
        public String mMediaName;
    }

    /**
     * Neither GifStallEvent nor GifLoadEvent extends this class. Both extend BaseV3Event directly,
     * so neither carries these three fields.
     */
    static public abstract class GifBaseEvent extends BaseV3Event {
        @SerializedName("percent")
        public Long mPercent;
        @SerializedName("looping_count")
        public Integer mLoopingCount;
        @SerializedName("gif_play_duration")
        public Long mGifPlayDuration;
    }

    public static class GifStallEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "gif_stall";
        }

        @SerializedName("stall_result")
        public String mStallResult;

        @SerializedName("stall_duration")
        public Double mStallDuration;

        @SerializedName("stall_time")
        public Long mStallTime;

        /**
         * Boxed Boolean here, while VideoStallEvent uses an Integer for the same "by_seek" key, so
         * the JSON type of that key differs between the two events.
         */
        @SerializedName("by_seek")
        public Boolean mBySeek;
    }


    public static class GifLoadEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "gif_load";
        }

        @SerializedName("gif_duration")
        public Double mGifDuration;

        @SerializedName("gif_ready_time")
        public Double mGifReadyTime;

        @SerializedName("gif_load_time")
        public Double mGifLoadTime;

        @SerializedName("remain_length")
        public Integer mRemainLength;

        @SerializedName("hit_cache")
        public Boolean mHitCache;
    }


    public static class RtCancelBuryEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "rt_cancel_bury";
        }
    }

    public static class RtCancelLikeEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "rt_cancel_like";
        }

        @SerializedName("count")
        public int count;
    }

    public static class ArticleCommentTypedEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "article_comment_typed";
        }

        @SerializedName("login_status")
        public Integer mLogin;

        /**
         * Serialized under "Level" with a capital L, a different JSON key from the lowercase
         * "level" in CommentPostIconClickEvent and CommentBaseEvent.
         */
        @SerializedName("Level")
        public Integer mLevel;

        @SerializedName("position")
        public String mPosition;
    }

    public static class CommentPostIconClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "comment_post_icon_click";
        }

        @SerializedName("position")
        public String mPosition;

        @SerializedName("post_type")
        public String mPostType;

        @SerializedName("login_status")
        public Integer mLogin;

        @SerializedName("level")
        public Integer mLevel;
    }

    /**
     * Inherits comment_id, comment_type, topic_id and level from CommentBaseEvent and adds crawl,
     * reply-target and hot-comment flags as ints.
     */
    public static class RtCommentPostCommentEvent extends CommentBaseEvent {
        @Override
        public String getTagName() {
            return "rt_comment_post_comment";
        }

        @SerializedName("is_crawled")
        public int isCrawled;

        @SerializedName("to_comment_id")
        public String toCommentId;

        @SerializedName("to_hot_comment")
        public int isToHotComment;
    }

    public static class RtCommentLikeEvent extends CommentBaseEvent {
        @Override
        public String getTagName() {
            return "rt_comment_like";
        }

        @SerializedName("is_crawled")
        public int isCrawled;

        @SerializedName("is_hot_comment")
        public int isHotComment;
    }

    /**
     * Shared comment fields. level is a primitive int, so every subclass reports it, 0 when not
     * set.
     */
    public static abstract class CommentBaseEvent extends BaseV3Event {
        @SerializedName("comment_id")
        public String commentId;
        @SerializedName("comment_type")
        public String commentType;
        @SerializedName("topic_id")
        public String topicId;
        @SerializedName("level")
        public int level;
    }


    public static class EditProfilePhotoEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "edit_profile_photo";
        }

        @SerializedName("result")
        public String result;
        @SerializedName("log_extra")
        public String logextra;
    }


    public static class EditNameEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "edit_name";
        }

        @SerializedName("result")
        public String result;
        @SerializedName("log_extra")
        public String logextra;
    }


    public static class EnterProfileModifyPageEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "enter_profile_modify_page";
        }

    }

    public static class EnterEditPageEvent extends LegacyEvent {

        @Override
        public String getTagName() {
            return "enter_edit_page";
        }

    }

    /**
     * Declares no getTagName, so it reports under the parent's "rt_report" tag, with user and
     * media ids added.
     */
    public static class RtReportMediaEvent extends RtReportEvent {
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("media_id")
        public String mMediaId;
    }

    public static class RtReportEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "rt_report";
        }

        @SerializedName("article_report_reasons")
        public String mArticleReportReason;

        @SerializedName("report_type")
        public String mReportType;

        @SerializedName("submit_type")
        public String mSubmitType;

        /**
         * topic_id and impr_id are primitive longs here and report 0 when not set, while
         * comment_id is a string.
         */
        @SerializedName("topic_id")
        public long topicId;

        @SerializedName("comment_id")
        public String commentId;

        @SerializedName("impr_id")
        public long imprId;

    }

    /**
     * Reuses the parent's tag and all of its fields, adding only topic_id.
     */
    public static class ShareResultTopicEvent extends ShareToPlatformResultEvent {
        @SerializedName("topic_id")
        public String mTopicId;
    }

    public static class ShareResultUserEvent extends ShareToPlatformResultEvent {
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("media_id")
        public String mMediaId;

        @SerializedName("homepage_type")
        public String mHomePageType;
    }

    /**
     * Besides its own fields, holds three static translation tables for platform, view and result
     * labels. Their Map<String, String> type fits mapValue. All three are filled once when the
     * class loads.
     */
    static public class ShareToPlatformResultEvent extends BaseV3Event {
        public static final Map<String, String> SHARE_PLATFORM_NAMES = new HashMap<>();
        public static final Map<String, String> SHARE_VIEW_NAMES = new HashMap<>();
        public static final Map<String, String> SHARE_RESULT_NAMES = new HashMap<>();

        static {
            // Most platform entries map to themselves. Only "fb_messenger" becomes
            // "facebook_messenger" and "whatsapp_status" becomes "whatsappstatus". A platform
            // missing from the table maps to null through mapValue.
            SHARE_PLATFORM_NAMES.put("facebook", "facebook");
            SHARE_PLATFORM_NAMES.put("twitter", "twitter");
            SHARE_PLATFORM_NAMES.put("line", "line");
            SHARE_PLATFORM_NAMES.put("whatsapp", "whatsapp");
            SHARE_PLATFORM_NAMES.put("system", "system");
            SHARE_PLATFORM_NAMES.put("fb_messenger", "facebook_messenger");
            SHARE_PLATFORM_NAMES.put("message", "message");
            SHARE_PLATFORM_NAMES.put("email", "email");
            SHARE_PLATFORM_NAMES.put("kakaostory", "kakaostory");
            SHARE_PLATFORM_NAMES.put("kakaotalk", "kakaotalk");
            SHARE_PLATFORM_NAMES.put("facebookstory", "facebookstory");
            SHARE_PLATFORM_NAMES.put("band", "band");
            SHARE_PLATFORM_NAMES.put("whatsappapk", "whatsappapk");
            SHARE_PLATFORM_NAMES.put("whatsapp_status", "whatsappstatus");

            // Keyed by each ViewType's getName result, so lookups use the view's name, not the
            // ViewType object. If two ViewTypes return the same name, the later put overwrites the
            // earlier entry.
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.TOOL_BAR.getName(), "tool_bar");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.NATANT_VIEW_BUTTON.getName(), "natant_view_button");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.NATANT_VIEW.getName(), "natant_view");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.NAVIGATION_BAR.getName(), "navigation_bar");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.TOOL_BAR_BUTTON.getName(), "tool_bar_button");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.VIDEO_ENDED_BUTTON_VIEW.getName(),
                    "video_ended_button_view");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.VIDEO_ENDED_VIEW.getName(), "video_ended_view");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.GIF_LIST.getName(), "gif_list");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.IMMERSIVE_VIDEO_LIST.getName(),
                    "immersive_video_list");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.FULL_SCREEN.getName(), "full_screen");
            // The VIDEO_ENDED_BUTTON_VIEW and VIDEO_ENDED_BUTTON_VIEW_ALT names both report as
            // "video_ended_button_view". Below, VIDEO_LIST and VIDEO_LIST_ALT both report as
            // "video_list".
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.VIDEO_ENDED_BUTTON_VIEW_ALT.getName(),
                    "video_ended_button_view");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.MY_POSTS.getName(), "my_posts");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.VIDEO_LIST.getName(), "video_list");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.VIDEO_LIST_ALT.getName(), "video_list");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.HOMEPAGE.getName(), "homepage");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.SYSTEM_SHARE_DIALOG.getName(), "system_share_dialog");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.VIDEO_PLAY_BLAST_SHOW.getName(), "video_play_blast_show");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.VIDEO_FULLSCREEN_TOOLBAR_BUTTON.getName(),
                    "video_fullscreen_toolbar_button");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.DETAIL_IMAGE.getName(), "detail_image");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.DETAIL_IMAGE_IMMERSIVE.getName(),
                    "detail_image_immersive");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.DETAIL_IMAGE_IMMERSIVE_BUTTON.getName(),
                    "detail_image_immersive_button");


            SHARE_VIEW_NAMES.put(ViewTypeRegistry.TOP_VIEW_BUTTON.getName(), "top_view_button");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.INVITE_REWARD.getName(), "invite_reward");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.INVITE_BAR.getName(), "invite_bar");
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.SHARE_TO_FRIEND_BTN.getName(), "share_to_friend_btn");

            // From here on, each view name maps to itself, so these views are reported verbatim. A
            // change to this block should be mirrored in the VERBATIM_POSITION constants of
            // ViewTypeRegistry.
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.BUZZ_TOPIC_DETAIL_TITLE_BAR.getName(),
                    ViewTypeRegistry.BUZZ_TOPIC_DETAIL_TITLE_BAR.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.BUZZ_TOPIC_DETAIL_MORE.getName(),
                    ViewTypeRegistry.BUZZ_TOPIC_DETAIL_MORE.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.BUZZ_CARD_TOOL_BAR.getName(),
                    ViewTypeRegistry.BUZZ_CARD_TOOL_BAR.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.BUZZ_CARD_MORE.getName(),
                    ViewTypeRegistry.BUZZ_CARD_MORE.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.LIKE_CARD_TOOL_BAR.getName(),
                    ViewTypeRegistry.LIKE_CARD_TOOL_BAR.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.FAVORITE_CARD_TOOL_BAR.getName(),
                    ViewTypeRegistry.FAVORITE_CARD_TOOL_BAR.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.BUZZ_CARD_MORE_3.getName(),
                    ViewTypeRegistry.BUZZ_CARD_MORE_3.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.BUZZ_CARD_MORE_5.getName(),
                    ViewTypeRegistry.BUZZ_CARD_MORE_5.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.BUZZ_CARD_MORE_BANNER.getName(),
                    ViewTypeRegistry.BUZZ_CARD_MORE_BANNER.getName());
            SHARE_VIEW_NAMES.put(ViewTypeRegistry.NAVIGATION_BAR_BANNER.getName(),
                    ViewTypeRegistry.NAVIGATION_BAR_BANNER.getName());

            // The result table is an identity mapping of the three outcomes; any other result maps
            // to null.
            SHARE_RESULT_NAMES.put("cancel", "cancel");
            SHARE_RESULT_NAMES.put("success", "success");
            SHARE_RESULT_NAMES.put("fail", "fail");
        }

        @Override
        public String getTagName() {
            return "rt_share_to_platform_result";
        }

        @SerializedName("result")
        public String mResult;

        @SerializedName("platform")
        public String mSharePlatform;

        /**
         * is_link and is_silent are primitive ints, so they report 0 when not set, while
         * fake_group_real_share is boxed and may be null.
         */
        @SerializedName("is_link")
        public int mIsLink;

        @SerializedName("position")
        public String mSharePosition;

        @SerializedName("system_share_channel")
        public String mSystemShareChannel;

        @SerializedName("fake_group_real_share")
        public Integer mFakeGroupRealShare;

        @SerializedName("is_silent")
        public int mIsSilent;

    }


    /**
     * Adds topic_id to its parent's fields and reports under whatever tag that parent returns.
     */
    public static class ShareResultTopicEventRt extends EventNames.RtShareToPlatformEvent {
        @SerializedName("topic_id")
        public String mTopicId;
    }

    public static class RtShareUserEventRt extends EventNames.RtShareToPlatformEvent {
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("media_id")
        public String mMediaId;

        @SerializedName("homepage_type")
        public String mHomePageType;
    }

    /**
     * Lets one event type report under a caller-chosen tag while keeping the parent's fields.
     */
    public static class CustomTagEvent extends EventNames.RtShareToPlatformEvent {
        String tagOverride;

        public void setTagOverride(String tagOverride) {
            this.tagOverride = tagOverride;
        }

        /**
         * A non-empty tagOverride wins; null or "" falls back to the parent's tag. Example:
         * setTagOverride("x_share") reports as "x_share", and a later setTagOverride("") restores
         * the parent's tag.
         */
        @Override
        public String getTagName() {
            if (!TextUtils.isEmpty(tagOverride)) {
                return tagOverride;
            }

            return super.getTagName();
        }
    }

    public static class ShareIconExposedEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "share_icon_exposed";
        }

        @SerializedName("exposed")
        public int mExposed;

        @SerializedName("position")
        public String mPosition;

        @SerializedName("exposed_type")
        public int mExposedType;

    }

    public static class SilentSharePermissionClickEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "silent_share_permission_click";
        }

        @SerializedName("is_authorize_permission")
        public int mIsAuthPermission;
    }

    /**
     * Keeps every field of its parent and changes only the tag.
     */
    public static class RtUnfavouriteEvent extends EventNames.RtFavouriteEvent {
        @Override
        public String getTagName() {
            return "rt_unfavourite";
        }
    }

    public static class CategoryRefreshEvent extends BaseV3Event {
        /**
         * Translates display labels of refresh triggers into reported tokens. Example: "Click
         * Refresh" becomes "enter_auto" and "Click Tip" becomes "floating_tip". "Back Key Pressed"
         * appears here and in EnterCategoryEvent's table with the same token.
         */
        public static final Map<String, String> REFRESH_TYPE_NAMES = new HashMap<>();

        static {
            REFRESH_TYPE_NAMES.put("Click Category", "click");
            REFRESH_TYPE_NAMES.put("Pull Down", "pull");
            REFRESH_TYPE_NAMES.put("Auto", "auto");
            REFRESH_TYPE_NAMES.put("Click Refresh", "enter_auto");
            REFRESH_TYPE_NAMES.put("Load More", "loadmore");
            REFRESH_TYPE_NAMES.put("Click Tab", "tab");
            REFRESH_TYPE_NAMES.put("Click Last Read", "last_read");
            REFRESH_TYPE_NAMES.put("Click Tip", "floating_tip");
            REFRESH_TYPE_NAMES.put("Back Key Pressed", "back_key_pressed");
            REFRESH_TYPE_NAMES.put("blank_page_guide", "blank_page_guide");
        }

        @Override
        public String getTagName() {
            return "category_refresh";
        }

        @SerializedName("refresh_type")
        public String mRefreshType;

    }

    public static class StayCategoryEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "stay_category";
        }

        /**
         * is_sub_category is an int flag, and duration is a boxed Long that may be left null.
         */
        @SerializedName("is_sub_category")
        public int isSubCategory;

        @SerializedName("enter_type")
        public String mEnterType;

        @SerializedName("duration")
        public Long mDuration;
    }

    public static class EnterCategoryEvent extends BaseV3Event {
        /**
         * Translates enter-type labels into reported tokens; the table is static and filled once
         * at class load.
         */
        public static final Map<String, String> ENTER_TYPE_NAMES = new HashMap<>();

        static {
            ENTER_TYPE_NAMES.put("Swipe", "swipe");
            ENTER_TYPE_NAMES.put("Select Tab", "select_tab");
            ENTER_TYPE_NAMES.put("Resume", "resume");
            ENTER_TYPE_NAMES.put("Click", "click");
            ENTER_TYPE_NAMES.put("Navigation", "navigation");
            ENTER_TYPE_NAMES.put("Back Key Pressed", "back_key_pressed");
            ENTER_TYPE_NAMES.put("Account Changed", "account_changed");
            ENTER_TYPE_NAMES.put("Launch", "launch");
            ENTER_TYPE_NAMES.put("Auto", "auto");
        }

        /**
         * A direct get, so an unknown or null label returns null and, unlike mapValue, nothing is
         * logged. Example: "Select Tab" gives "select_tab".
         */
        public static String mapEnterType(String enterType) {
            return ENTER_TYPE_NAMES.get(enterType);
        }

        @Override
        public String getTagName() {
            return "enter_category";
        }

        @SerializedName("is_sub_category")
        public int isSubCategory;

        @SerializedName("enter_type")
        public String mEnterType;

        @SerializedName("with_tips")
        public Integer mWithTips;

    }

    public static class LaunchLogEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            return "launch_log";
        }

        /**
         * Maps launch method keys to reported names, for example "share_page_link" to
         * "click_scheme_default". Read by setLaunchMethod.
         */
        public static final Map<String, String> LAUNCH_METHOD_NAMES = new HashMap<>();

        static {
            LAUNCH_METHOD_NAMES.put("enter_launch", "enter_launch");
            LAUNCH_METHOD_NAMES.put("click_news_notify", "click_push_news_notify");
            LAUNCH_METHOD_NAMES.put("deep_link", "click_wap_deep_link_default");
            LAUNCH_METHOD_NAMES.put("share_page_link", "click_scheme_default");
            LAUNCH_METHOD_NAMES.put("click_lock_screen", "click_lock_screen");
            LAUNCH_METHOD_NAMES.put("app_indexing", "app_indexing");
        }

        @SerializedName("launch_method")
        public String mLaunchMethod;

        /**
         * Null, empty and unmapped names all become "default". The second isEmpty check also turns
         * a mapped "" into "default". Example: "deep_link" gives "click_wap_deep_link_default",
         * while the label "Deep Link", which is not a key, gives "default".
         */
        public void setLaunchMethod(String eventName) {
            String result = "default";
            if (!TextUtils.isEmpty(eventName)) {
                result = LAUNCH_METHOD_NAMES.get(eventName);
                if (TextUtils.isEmpty(result)) {
                    result = "default";
                }
            }

            this.mLaunchMethod = result;
        }

    }

    public static class EnterLaunchEvent extends BaseV3Event {
        /**
         * Translates launch labels into method keys. Six of its values, such as "deep_link", are
         * also keys of LaunchLogEvent.LAUNCH_METHOD_NAMES, so passing one to setLaunchMethod maps
         * it further. The other three (system search result, dynamic link and app shortcut) have
         * no entry there and become "default".
         */
        public static final Map<String, String> CLICK_LAUNCH_NAMES = new HashMap<>();
        public static final Map<String, String> LAND_PAGE_NAMES = new HashMap<>();

        static {
            CLICK_LAUNCH_NAMES.put("Click App", "enter_launch");
            CLICK_LAUNCH_NAMES.put("Click Notification", "click_news_notify");
            CLICK_LAUNCH_NAMES.put("Click System Search Result",
                    "click_system_search_result");
            CLICK_LAUNCH_NAMES.put("Deep Link", "deep_link");
            CLICK_LAUNCH_NAMES.put("Share Page Link", "share_page_link");
            CLICK_LAUNCH_NAMES.put("click_lock_screen", "click_lock_screen");
            CLICK_LAUNCH_NAMES.put("App Indexing", "app_indexing");
            CLICK_LAUNCH_NAMES.put("Dynamic Link", "dynamic_link");
            CLICK_LAUNCH_NAMES.put("App Shortcut", "app_shortcut");
        }

        @Override
        public String getTagName() {
            return "enter_launch";
        }

        @SerializedName("launch_method")
        public String mLaunchMethod;

        @SerializedName("land_page")
        public String mLandPage;

        /**
         * A primitive int, so it reports 0 when not assigned.
         */
        @SerializedName("badge_number")
        public int mBadgeNumber;

    }

    /**
     * Gives the share and view code one place to name ViewType values. Each field refers to a
     * ReportEvents.EventName constant rather than creating an instance, so identity comparisons
     * through either name match. Several registry names differ from the constant they point at
     * (INVITE_BAR, for example, is INVITE_PAGE_MORE), so the right-hand side, not the field name,
     * decides which view is meant.
     */
    public static class ViewTypeRegistry {
        public static final ViewType RESERVED = ReportEvents.EventName.RESERVED;

        public static final ViewType NAVIGATION_BAR = ReportEvents.EventName.NAVIGATION_BAR;
        public static final ViewType NAVIGATION_BAR_ALT = ReportEvents.EventName.NAVIGATION_BAR_ALT;
        public static final ViewType NAVIGATION_BAR_TOOL = ReportEvents.EventName.NAVIGATION_BAR_TOOL;

        public static final ViewType NATANT_VIEW = ReportEvents.EventName.NATANT_VIEW;
        public static final ViewType TOOL_BAR = ReportEvents.EventName.TOOL_BAR;
        public static final ViewType VIDEO_LIST = ReportEvents.EventName.VIDEO_LIST;
        public static final ViewType GIF_LIST = ReportEvents.EventName.GIF_LIST;
        public static final ViewType MY_POSTS = ReportEvents.EventName.MY_POSTS;
        public static final ViewType VIDEO_ENDED_BUTTON_VIEW_ALT = ReportEvents.EventName.VIDEO_ENDED_BUTTON_VIEW;
        public static final ViewType VIDEO_ENDED_BUTTON_VIEW = ReportEvents.EventName.VIDEO_ENDED_BUTTON_VIEW_ALT;
        public static final ViewType VIDEO_ENDED_VIEW = ReportEvents.EventName.VIDEO_ENDED_VIEW;

        public static final ViewType IMMERSIVE_VIDEO_LIST = ReportEvents.EventName.IMMERSIVE_VIDEO_LIST;
        public static final ViewType TOOL_BAR_BUTTON = ReportEvents.EventName.TOOL_BAR_BUTTON;
        public static final ViewType NATANT_VIEW_BUTTON = ReportEvents.EventName.NATANT_VIEW_BUTTON;
        public static final ViewType FULL_SCREEN = ReportEvents.EventName.FULL_SCREEN;
        public static final ViewType VIDEO_LIST_ALT = ReportEvents.EventName.INVITATION_PAGE;
        public static final ViewType SYSTEM_SHARE_DIALOG = ReportEvents.EventName.SYSTEM_SHARE_DIALOG;
        public static final ViewType VIDEO_PLAY_BLAST_SHOW = ReportEvents.EventName.VIDEO_PLAY_BLAST_SHOW;
        public static final ViewType VIDEO_FULLSCREEN_TOOLBAR_BUTTON = ReportEvents.EventName.VIDEO_FULL_SCREEN_TOOLBAR_BUTTON;
        public static final ViewType HOMEPAGE = ReportEvents.EventName.HOME_PAGE;
        public static final ViewType TOP_VIEW_BUTTON = ReportEvents.EventName.TOP_VIEW_BUTTON;

        public static final ViewType DETAIL_IMAGE = ReportEvents.EventName.DETAIL_IMAGE;
        public static final ViewType DETAIL_IMAGE_IMMERSIVE = ReportEvents.EventName.DETAIL_IMAGE_IMMERSIVE;
        public static final ViewType DETAIL_IMAGE_IMMERSIVE_BUTTON = ReportEvents.EventName.DETAIL_IMAGE_IMMERSIVE_BUTTON;

        public static final ViewType INVITE_REWARD = ReportEvents.EventName.INVITE_REWARD;
        public static final ViewType INVITE_BAR = ReportEvents.EventName.INVITE_PAGE_MORE;
        public static final ViewType SHARE_TO_FRIEND_BTN = ReportEvents.EventName.SHARE_TO_FRIEND_BUTTON;

        public static final ViewType BUZZ_TOPIC_DETAIL_TITLE_BAR = ReportEvents.EventName.BUZZ_TOPIC_DETAIL_TITLE_BAR;
        public static final ViewType BUZZ_TOPIC_DETAIL_MORE = ReportEvents.EventName.BUZZ_TOPIC_DETAIL_MORE;
        public static final ViewType LIKE_CARD_TOOL_BAR = ReportEvents.EventName.LIKE_CARD_TOOL_BAR;
        public static final ViewType FAVORITE_CARD_TOOL_BAR = ReportEvents.EventName.FAVORITE_CARD_TOOL_BAR;
        public static final ViewType BUZZ_CARD_TOOL_BAR = ReportEvents.EventName.BUZZ_CARD_TOOL_BAR;
        public static final ViewType BUZZ_CARD_MORE = ReportEvents.EventName.BUZZ_CARD_MORE;
        public static final ViewType BUZZ_CARD_MORE_2 = ReportEvents.EventName.BUZZ_CARD_MORE_2;
        public static final ViewType MY_HOMEPAGE_POST = ReportEvents.EventName.MY_HOMEPAGE_POST;
        public static final ViewType BUZZ_CARD_MORE_3 = ReportEvents.EventName.BUZZ_CARD_MORE_3;
        public static final ViewType BUZZ_CARD_MORE_5 = ReportEvents.EventName.BUZZ_CARD_MORE_5;
        public static final ViewType BUZZ_CARD_MORE_4 = ReportEvents.EventName.BUZZ_CARD_MORE_4;
        public static final ViewType BUZZ_CARD_MORE_BANNER = ReportEvents.EventName.BUZZ_CARD_MORE_BANNER;
        public static final ViewType NAVIGATION_BAR_BANNER = ReportEvents.EventName.NAVIGATION_BAR_BANNER;
        public static final ViewType WEB_VIEW = ReportEvents.EventName.WEB_VIEW;
        public static final ViewType HOMEPAGE_LIST = ReportEvents.EventName.HOMEPAGE_LIST;

        /** The views reported under their own name, in the order the share-view table lists them. */
        public static final ViewType VERBATIM_POSITION_FIRST = BUZZ_TOPIC_DETAIL_TITLE_BAR;
        /**
         * Like the field above, each of these aliases an earlier registry field, so it is the same
         * object as its named counterpart and carries the same getName result used as a key in
         * SHARE_VIEW_NAMES.
         */
        public static final ViewType VERBATIM_POSITION_SECOND = BUZZ_TOPIC_DETAIL_MORE;
        public static final ViewType VERBATIM_POSITION_THIRD = BUZZ_CARD_TOOL_BAR;
        public static final ViewType VERBATIM_POSITION_FOURTH = BUZZ_CARD_MORE;
        public static final ViewType VERBATIM_POSITION_FIFTH = LIKE_CARD_TOOL_BAR;
        public static final ViewType VERBATIM_POSITION_SIXTH = FAVORITE_CARD_TOOL_BAR;
        public static final ViewType VERBATIM_POSITION_SEVENTH = BUZZ_CARD_MORE_3;
        public static final ViewType VERBATIM_POSITION_EIGHTH = BUZZ_CARD_MORE_5;
        public static final ViewType VERBATIM_POSITION_NINTH = BUZZ_CARD_MORE_BANNER;
        public static final ViewType VERBATIM_POSITION_TENTH = NAVIGATION_BAR_BANNER;

    }

}
