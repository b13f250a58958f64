/*
 * Defines the app's analytics events, one static nested class per event. Each event's public
 * fields carry Gson @SerializedName keys, and getTagName gives the event's name. Classes that
 * override toV3 turn the event into a BaseV3Event. They create the target event and typically
 * merge in a map that an EventParamUtils helper builds from the caller's EventParams. They then
 * copy or convert their own fields, for example seconds to milliseconds, lowercasing, or lookups
 * through StatEventParams.mapValue, and most point mOriginEvent back at the source event. Callers
 * fill the public and transient fields before calling toV3, because the conversion reads them and
 * unboxes or dereferences several boxed fields.
 */
package com.ss.android.application.app.event;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.notify.stats.NotifyStatEvents;
import com.ss.android.application.app.schema.CampaignSchemaHelper;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.EventNames;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.Map;

/**
 * Every event is a static nested class, so each one is created on its own as new
 * AppEvents.SomeEvent() and needs no outer instance; AppEvents itself only groups them under the
 * StatisticEvents hierarchy.
 */
public class AppEvents extends StatisticEvents {
    /**
     * Carries no fields of its own; the tag name is the only thing that sets it apart from other
     * events.
     */
    public static class ActivityLinkClick extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Activity Link Click";
        }
    }
    /**
     * Device identifiers and install channel are written under the quoted keys; with no toV3
     * override, no V3 form is built in this class.
     */
    public static class AppFirstActive extends AbstractEvent {

        @SerializedName("Android Id")
        public String androidId;
        @SerializedName("Channel")
        public String channel;
        @SerializedName("Google Ad Id")
        public String googleAdId;

        @Override
        public String getTagName() {
            return "App First Active";
        }
    }

    /**
     * The two labels are sent as reported; the share menu label is normally set through
     * setShareMenuType rather than assigned directly.
     */
    public static class ArticleMenuClick extends AbstractEvent {

        @SerializedName("Share Menu Type")
        public String mShareMenuType;
        @SerializedName("View Section")
        public String mViewSection;

        /**
         * Maps the numeric menu type to a label: 2 gives "Profile", 0 gives "More", and any other
         * value, such as 1 or -1, falls to "JustShare". Each case returns at once and the default
         * is last, so no branch overwrites an earlier label.
         */
        public void setShareMenuType(int shareMenuType) {
            switch (shareMenuType) {
                case 2:
                    mShareMenuType = "Profile";
                    return;
                case 0:
                    mShareMenuType = "More";
                    return;
                default:
                    mShareMenuType = "JustShare";
            }
        }

        @Override
        public String getTagName() {
            return "Article Menu Click";
        }
    }

    /**
     * Keeps the stay time as the raw Double under "Stay Time"; unlike ArticleDetailStay, no V3
     * conversion scales it here.
     */
    public static class ArticleDetailNatantStay extends AbstractEvent {

        @SerializedName("Stay Time")
        public Double mStayTime;

        @Override
        public String getTagName() {
            return "Article Detail Natant Stay";
        }
    }

    /**
     * Detail-page stay event whose V3 form is a stay-page event with the time converted to
     * milliseconds.
     */
    public static class ArticleDetailStay extends AbstractEvent {
        @SerializedName("Stay Time")
        public Double mStayTime;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return toV3Stay(eventParams);
        }

        public EventNames.StayPageEvent toV3Stay(EventParams eventParams) {
            EventNames.StayPageEvent stayEvent = new EventNames.StayPageEvent();
            // Category and item params are merged before the stay time and back link are set on
            // the new event.
            stayEvent.combineMapV3(EventParamUtils.categoryItemParams(eventParams, null));
            // Converts seconds to whole milliseconds, and the long cast drops the fraction: 2.5
            // gives 2500 and 1.2349 gives 1234. mStayTime must be set first, because unboxing a
            // null Double here throws.
            stayEvent.mStayTime = (long) (mStayTime * 1000);
            stayEvent.mOriginEvent = this;
            return stayEvent;
        }

        @Override
        public String getTagName() {
            return "Article Detail Stay";
        }
    }

    /**
     * Entry into an article detail page; the entry position is fixed when the event is
     * constructed.
     */
    public static class ArticleDetailEnter extends AbstractEvent {
        @SerializedName(value = "position")
        String mPosition;
        /**
         * Reads detail_content_enter_position once from eventParams, so eventParams must be
         * non-null. An empty or missing position falls back to "content", and a value such as
         * "related" is kept as is.
         */
        public ArticleDetailEnter(EventParams eventParams) {
            final String position = eventParams.getParam(String.class, "detail_content_enter_position");
            mPosition = TextUtils.isEmpty(position) ? "content" : position;
        }


        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Builds the go-detail event from the basic info params plus the position captured in
            // the constructor; eventParams is not read again for the position.
            EventNames.GoDetailEvent goDetailEvent = new EventNames.GoDetailEvent();
            goDetailEvent.combineMapV3(EventParamUtils.basicInfoParams(eventParams, null));
            goDetailEvent.mPosition = mPosition;
            goDetailEvent.mOriginEvent = this;
            return goDetailEvent;
        }

        @Override
        public String getTagName() {
            return "Article Detail Enter";
        }
    }

    public static class VideoVolume extends AbstractEvent {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Bare conversion: no params are merged and no fields are copied, only the back link
            // to this event is set.
            StatEventParams.VideoVolumeEvent event = new StatEventParams.VideoVolumeEvent();
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Video Volume";
        }
    }

    public static class VideoSeek extends AbstractEvent {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Same bare conversion as VideoVolume: the seek event gets only the link back to this
            // event.
            StatEventParams.VideoSeekEvent event = new StatEventParams.VideoSeekEvent();
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Video Seek";
        }
    }

    /**
     * The source category is a boxed Long, so it may stay null and is then left out of the
     * serialized form by Gson's default null handling.
     */
    public static class SubscribeCategoryEnter extends AbstractEvent {

        @SerializedName("Subscribe Source Category")
        public Long mSubscribeSourceCategory;

        @Override
        public String getTagName() {
            return "Subscribe Category Enter";
        }
    }

    /**
     * Tag-only event, like MyPostsDelete below; neither has fields or a V3 form.
     */
    public static class MyPostsShare extends AbstractEvent {

        @Override
        public String getTagName() {
            return "My Posts Share";
        }
    }

    public static class MyPostsDelete extends AbstractEvent {

        @Override
        public String getTagName() {
            return "My Posts Delete";
        }
    }

    /**
     * Cancelling a bury converts to the cancel-bury event built from the action params only.
     */
    public static class ArticleCancelBury extends AbstractEvent {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Shares actionParams with ArticleBury, so both events carry the same action context
            // and differ only in the target type.
            StatEventParams.RtCancelBuryEvent event = new StatEventParams.RtCancelBuryEvent();
            event.combineMapV3(EventParamUtils.actionParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Cancel Bury";
        }
    }

    /**
     * Mirror of ArticleCancelBury that builds the EventNames bury event from the same action
     * params.
     */
    public static class ArticleBury extends AbstractEvent {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.RtBuryEvent event = new EventNames.RtBuryEvent();
            event.combineMapV3(EventParamUtils.actionParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Bury";
        }
    }

    /**
     * Cancelled like; the count field is carried into the V3 event, while is_fullscreen stays only
     * in this event's own serialized fields.
     */
    public static class ArticleCancelDigg extends AbstractEvent {
        @SerializedName("count")
        public int count;
        @SerializedName("is_fullscreen")
        public int is_fullscreen;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.RtCancelLikeEvent event = new StatEventParams.RtCancelLikeEvent();
            event.combineMapV3(EventParamUtils.actionParams(eventParams, null));
            // Only count is copied; is_fullscreen is not carried over.
            event.count = count;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Cancel Digg";
        }
    }

    /**
     * Like action; the V3 like_by value comes from eventParams, not from the likeBy field below.
     */
    public static class ArticleDigg extends AbstractEvent {

        @SerializedName("is_fullscreen")
        public int is_fullscreen;
        @SerializedName("like_by")
        public String likeBy;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            BaseV3Event event = new EventNames.RtLikeEvent();
            // Builds the action map first so like_by can be added before the merge; Map.put
            // replaces any like_by the action params already held.
            Map<String, Object> map = EventParamUtils.actionParams(eventParams, null);
            // Scoped lookup of like_by in eventParams; the likeBy field of this event is not
            // consulted.
            map.put("like_by", eventParams.getParamScoped(String.class, "like_by", 2));
            event.combineMapV3(map);
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Digg";
        }
    }

    /**
     * Unlike the other comment events nearby, this one extends AbstractEvent directly, so it has
     * no comment fields and needs no EventParams to construct.
     */
    public static class CommentDiggDetail extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Comment Digg Detail";
        }
    }

    /**
     * Like every CommentEventBase subclass, it must be built with EventParams so that topic_id is
     * captured at construction.
     */
    public static class ArticleCommentDiggDetailShow extends CommentEventBase {
        public ArticleCommentDiggDetailShow(EventParams eventParams) {
            super(eventParams);
        }

        @Override
        public String getTagName() {
            return "Article Comment Digg Detail Show";
        }
    }

    public static class ArticleCommentDetailShow extends CommentEventBase {
        public ArticleCommentDetailShow(EventParams eventParams) {
            super(eventParams);
        }

        @Override
        public String getTagName() {
            return "Article Comment Detail Show";
        }
    }

    public static class ArticleCommentWriteownClick extends CommentEventBase {
        public ArticleCommentWriteownClick(EventParams eventParams) {
            super(eventParams);
        }

        @Override
        public String getTagName() {
            return "Article Comment Writeown Click";
        }
    }

    public static class ArticleCommentClickReply extends CommentEventBase {
        public ArticleCommentClickReply(EventParams eventParams) {
            super(eventParams);
        }

        @Override
        public String getTagName() {
            return "Article Comment Click Reply";
        }
    }

    /**
     * Comment-writing event whose V3 form carries login state, level, comment id and topic id.
     */
    public static class ArticleWriteComment extends CommentEventBase {
        @SerializedName("login_status")
        public int mLoginStatus = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
        @SerializedName("comment_position")
        public String mCommentPosition;

        /**
         * The super call captures topic_id; field initializers, including the login snapshot, run
         * next, and the comment view position is read last.
         */
        public ArticleWriteComment(EventParams eventParams) {
            super(eventParams);
            mCommentPosition = eventParams.getParamScoped(String.class, "comment_view_position", 2);
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // The write-comment event gets login status, level, comment id and topic id from this
            // event before the copied write params are merged.
            EventNames.RtWriteCommentEvent event = new EventNames.RtWriteCommentEvent();
            event.mOriginEvent = this;
            event.loginStatus = mLoginStatus;
            event.level = mLevel;
            event.commentId = mCommentId;
            event.topicId = topicId;

            // Uses the same commentWriteParamsCopy helper as ArticleCommentTyped and
            // CommentPostIconClick, so all three share the write context.
            event.combineMapV3(EventParamUtils.commentWriteParamsCopy(eventParams, null));
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Write Comment";
        }
    }
    
    public static class ArticleCommentFirstoneClick extends CommentEventBase {
        public ArticleCommentFirstoneClick(EventParams eventParams) {
            super(eventParams);
        }

        @Override
        public String getTagName() {
            return "Article Comment Firstone Click";
        }
    }
    
    /**
     * Extends AbstractEvent directly, so, unlike the comment events around it, it takes no
     * EventParams and captures no topic_id.
     */
    public static class ArticleCommentTopReplyClick extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Article Comment Top Reply Click";
        }
    }

    /**
     * Tag-only comment event; it inherits the comment fields and the topic_id capture from
     * CommentEventBase.
     */
    public static class ArticleCommentCellClick extends CommentEventBase {
        public ArticleCommentCellClick(EventParams eventParams) {
            super(eventParams);
        }

        @Override
        public String getTagName() {
            return "Article Comment Cell Click";
        }
    }

    public static class ArticleCommentUndigg extends CommentEventBase {
        public ArticleCommentUndigg(EventParams eventParams) {
            super(eventParams);
        }

        @Override
        public String getTagName() {
            return "Article Comment Undigg";
        }
    }

    /**
     * Comment like; converts to the comment-like event using the inherited comment fields plus a
     * reshaped media param map.
     */
    public static class ArticleCommentDigg extends CommentEventBase {

        public ArticleCommentDigg(EventParams eventParams) {
            super(eventParams);
        }

        /**
         * Starts from the comment media params and renames the position. A non-empty
         * comment_view_position is stored as comment_position, and any "position" key is removed
         * either way. For example, a view position "detail" yields comment_position=detail with no
         * position key, while an empty one yields neither key.
         */
        private static Map<String, Object> buildDiggMap(EventParams eventParams) {
            Map<String, Object> map = EventParamUtils.commentMediaParams(eventParams, null);
            final String position = eventParams.getParamScoped(String.class, "comment_view_position", 2);
            if (!TextUtils.isEmpty(position)) {
                map.put("comment_position", position);
            }
            map.remove("position");
            return map;
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Fills the like event from the CommentEventBase fields the caller set (comment id,
            // level, type, hot and crawled flags) and from the topic_id captured at construction.
            final StatEventParams.RtCommentLikeEvent event = new StatEventParams.RtCommentLikeEvent();
            event.commentId = mCommentId;
            event.level = mLevel;
            event.commentType = mCommentType;
            event.topicId = topicId;

            event.combineMapV3(buildDiggMap(eventParams));

            event.isHotComment = isHotComment;
            event.isCrawled = isCrawled;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Comment Digg";
        }
    }

    /**
     * Per-play stall summary: counters of stalls in total, after seeks and at the last position,
     * plus player and cache details.
     */
    public static class VideoStallUnique extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoPlayerType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("stall_count")
        public int mStallCount;
        @SerializedName("stall_count_by_seek")
        public int mStallCountBySeek;
        @SerializedName("stall_count_by_last_position")
        public int mStallCountByLastPosition;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;

        /**
         * Delegates to buildV3Stall so callers can also get the concrete VideoStallUniqueEvent.
         */
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Stall(eventParams);
        }

        public StatEventParams.VideoStallUniqueEvent buildV3Stall(EventParams eventParams) {
            StatEventParams.VideoStallUniqueEvent event = new StatEventParams.VideoStallUniqueEvent();
            // Video detail params are merged first, then this event's player, cache and counter
            // fields are copied.
            event.combineMapV3(EventParamUtils.videoDetailParams(eventParams, null));
            // Player type and cache switch are lowercased here, so both must be non-null before
            // conversion; the three stall counters are copied unchanged.
            event.mVideoPlayerType = mVideoPlayerType.toLowerCase();
            event.mVideoCacheSize = mVideoCacheSize;
            event.mStallCount = mStallCount;
            event.mStallCountBySeek = mStallCountBySeek;
            event.mStallCountByLastPosition = mStallCountByLastPosition;
            event.mVideoCacheSwitch = mVideoCacheSwitch.toLowerCase();
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "video_stall_unique";
        }
    }

    /**
     * End of a video play; it converts to either an auto-play or a regular over event and derives
     * the played percentage.
     */
    public static class VideoOver extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoPlayerType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("Video Play Duration")
        public Float mVideoPlayDuration;
        @SerializedName("current_bitrate")
        public Integer mCurrentBitrate;
        @SerializedName("Looping Count")
        public Integer mLoopingCount;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;
        @SerializedName("Auto Play")
        public Boolean mAutoPlay;
        @SerializedName("position")
        public Integer mPosition;
        @SerializedName("media_size")
        public Long mMediaSize;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Over(eventParams);
        }

        /**
         * Picks the target by mAutoPlay. True builds the auto-over event from videoPlayParams, and
         * false builds the regular over event from videoDetailCopy. mAutoPlay is a Boolean that is
         * unboxed here, so it must be set. Both targets are VideoProgressBaseEvent subtypes, so
         * the shared fields below are filled the same way.
         */
        public StatEventParams.VideoProgressBaseEvent buildV3Over(EventParams eventParams) {
            StatEventParams.VideoProgressBaseEvent event;
            if (mAutoPlay) {
                event = new StatEventParams.VideoAutoOverEvent();
                event.combineMapV3(EventParamUtils.videoPlayParams(eventParams, null));
            } else {
                event = new EventNames.VideoOverEvent();
                event.combineMapV3(EventParamUtils.videoDetailCopy(eventParams, null));
            }
            // Player type and cache switch are lowercased directly, so null values are not
            // accepted here, unlike in VideoPlay.
            event.mVideoPlayerType = mVideoPlayerType.toLowerCase();
            event.mVideoCacheSize = mVideoCacheSize;
            event.mVideoCacheSwitch = mVideoCacheSwitch.toLowerCase();
            // Seconds to whole milliseconds, with the fraction dropped: 12.3456 gives 12345.
            event.mDuration = (long) (mVideoPlayDuration * 1000);
            event.mLoopingCount = mLoopingCount;
            // Percent is played duration times 100 over totalDuration, and the int cast drops the
            // fraction. For example, 12345 and 60000 give 1234500 / 60000 = 20.575, reported as
            // 20. A totalDuration of zero or below gives 0 instead of dividing.
            event.mPercent = (int) (totalDuration > 0 ? event.mDuration * 100 / totalDuration : 0);
            event.mCurrentBitrate = mCurrentBitrate;
            event.mOriginEvent = this;
            return event;
        }

        /**
         * Transient, so Gson leaves it out of this event's serialized form. The caller must set it
         * before toV3 for a non-zero percent. playIndex below is transient too and is not read
         * here.
         */
        public transient long totalDuration;
        public transient int playIndex;

        @Override
        public String getTagName() {
            return "Video Over";
        }
    }

    /**
     * Slice of a video play; the fields match VideoOver, but there is no auto-play branch or
     * bitrate.
     */
    public static class VideoOverSlice extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoPlayerType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("Video Play Duration")
        public Float mVideoPlayDuration;
        @SerializedName("Looping Count")
        public Integer mLoopingCount;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;
        @SerializedName("position")
        public Integer mPosition;
        @SerializedName("media_size")
        public Long mMediaSize;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3OverSlice(eventParams);
        }

        /**
         * Always builds the over-slice event from videoDetailAlias params; duration and percent
         * follow the same rules as in VideoOver.
         */
        public EventNames.VideoOverSliceEvent buildV3OverSlice(EventParams eventParams) {
            EventNames.VideoOverSliceEvent event = new EventNames.VideoOverSliceEvent();
            event.combineMapV3(EventParamUtils.videoDetailAlias(eventParams, null));
            // Lowercasing requires player type and cache switch to be set before conversion.
            event.mVideoPlayerType = mVideoPlayerType.toLowerCase();
            event.mVideoCacheSize = mVideoCacheSize;
            event.mVideoCacheSwitch = mVideoCacheSwitch.toLowerCase();
            event.mDuration = (long) (mVideoPlayDuration * 1000);
            event.mLoopingCount = mLoopingCount;
            // Same percent rule as VideoOver: 30000 ms over a totalDuration of 120000 gives 25,
            // and a zero total gives 0.
            event.mPercent = (int) (totalDuration > 0 ? event.mDuration * 100 / totalDuration : 0);
            event.mOriginEvent = this;
            return event;
        }

        /**
         * Transient and left at 0 unless the caller sets it, which makes the percent 0.
         */
        public transient long totalDuration;
        public transient int playIndex;

        @Override
        public String getTagName() {
            return "Video Over Slice";
        }
    }

    /**
     * Cancelled video load; it reports load and ready times converted to milliseconds.
     */
    public static class VideoCancel extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoPlayType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("Video Ready Time")
        public Double mVideoReadyTime;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;
        @SerializedName("Video Load Time")
        public Double mVideoLoadTime;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.VideoCancelEvent event = new StatEventParams.VideoCancelEvent();
            event.combineMapV3(EventParamUtils.videoDetailParams(eventParams, null));
            // The player type is copied as reported, while the cache switch below is lowercased,
            // so the two fields may differ in case.
            event.mVideoPlayerType = mVideoPlayType;
            // Load and ready times are scaled from seconds to milliseconds and stay fractional, so
            // 0.75 gives 750.0. Both are unboxed, so both must be set.
            event.mVideoLoadTime = mVideoLoadTime * 1000;
            event.mVideoReadyTime = mVideoReadyTime * 1000;
            event.mVideoCacheSize = mVideoCacheSize;
            event.mVideoCacheSwitch = mVideoCacheSwitch.toLowerCase();
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Video Cancel";
        }
    }

    /**
     * A single stall during video playback, with its cause, buffer state, result, duration and
     * time.
     */
    public static class VideoStall extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoPlayerType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("by_seek")
        public Boolean mBySeek;
        @SerializedName("buffer_type")
        public Integer mBufferType;
        @SerializedName("current_speed")
        public Double mCurrentSpeed;
        @SerializedName("Stall Result")
        public String mStallResult;
        @SerializedName("Stall Duration")
        public Double mStallDuration;
        @SerializedName("Stall Time")
        public Long mStallTime;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.VideoStallEvent event = new StatEventParams.VideoStallEvent();
            // Uses videoAltParams, a different param set from the other video events.
            event.combineMapV3(EventParamUtils.videoAltParams(eventParams, null));
            event.mVideoPlayerType = mVideoPlayerType.toLowerCase();
            event.mVideoCacheSwitch = mVideoCacheSwitch.toLowerCase();
            event.mVideoCacheSize = mVideoCacheSize;
            // The Boolean seek flag becomes 1 for true and 0 for false; it is unboxed, so it must
            // be set.
            event.mBySeek = (mBySeek ? 1 : 0);
            event.mBufferType = mBufferType;
            event.mCurrentSpeed = mCurrentSpeed;
            event.mStallResult = mStallResult;
            // Stall duration is scaled from seconds to milliseconds, so 1.5 gives 1500.0; the
            // stall time is copied unscaled.
            event.mStallDuration = mStallDuration * 1000;
            event.mStallTime = mStallTime;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Video Stall";
        }
    }

    /**
     * Start of a video play; it converts to either an auto-play or a regular play event.
     */
    public static class VideoPlay extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoPlayerType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("Auto Play")
        public Boolean mAutoPlay;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;
        @SerializedName("pre_leech_hit")
        public String mPreLeechHit;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Delegates to buildV3Play so callers can also get the concrete VideoBaseEvent.
            return buildV3Play(eventParams);
        }

        /**
         * mAutoPlay chooses the target. Each branch casts to its own type to set the pre-leech
         * flag, then merges its own params: videoCopyParams for auto play, videoDetailParams
         * otherwise. mAutoPlay is unboxed, so it must be set.
         */
        public StatEventParams.VideoBaseEvent buildV3Play(EventParams eventParams) {
            StatEventParams.VideoBaseEvent event ;
            if (mAutoPlay) {
                event = new StatEventParams.VideoAutoPlayEvent();
                ((StatEventParams.VideoAutoPlayEvent) event).mPreLeechHit = mPreLeechHit;
                event.combineMapV3(EventParamUtils.videoCopyParams(eventParams, null));
            } else {
                event = new EventNames.VideoPlayEvent();
                ((EventNames.VideoPlayEvent) event).mPreLeechHit = mPreLeechHit;
                event.combineMapV3(EventParamUtils.videoDetailParams(eventParams, null));
            }
            // Unlike the other video events, a null player type or cache switch becomes an empty
            // string here instead of being dereferenced.
            event.mVideoPlayerType = (mVideoPlayerType == null ? "" : mVideoPlayerType.toLowerCase());
            event.mVideoCacheSize = mVideoCacheSize;
            event.mVideoCacheSwitch = (mVideoCacheSwitch == null ? "" : mVideoCacheSwitch.toLowerCase());
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Video Play";
        }
    }

    /**
     * Playback error with its code, subcode, end position and degrade count.
     */
    public static class VideoError extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoPlayerType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("Video End Position")
        public Float mVideoEndPosition;
        @SerializedName("Error Code")
        public String mErrorCode;
        @SerializedName("Error SubCode")
        public String mErrorSubCode;
        @SerializedName("successive_degrade")
        public Integer mSuccessiveDegrade;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Delegates to buildV3Error so callers can also get the concrete VideoErrorEvent.
            return buildV3Error(eventParams);
        }

        public StatEventParams.VideoErrorEvent buildV3Error(EventParams eventParams) {
            StatEventParams.VideoErrorEvent event = new StatEventParams.VideoErrorEvent();
            event.combineMapV3(EventParamUtils.videoOtherParams(eventParams, null));
            // Values are copied as reported, without lowercasing; only the end position is scaled
            // below.
            event.mVideoPlayerType = mVideoPlayerType;
            event.mVideoCacheSize = mVideoCacheSize;
            event.mVideoCacheSwitch = mVideoCacheSwitch;
            event.mErrorCode = mErrorCode;
            event.mErrorSubcode = mErrorSubCode;
            // End position is scaled from seconds to milliseconds in float arithmetic, so 3.25f
            // gives 3250.0f; it is unboxed, so it must be set.
            event.mVideoEndPosition = mVideoEndPosition * 1000;
            event.mSuccessiveDegrade = mSuccessiveDegrade;
            event.mOriginEvent = this;

            // The video URL is read only when params exist. The videoOtherParams call above
            // receives eventParams before this check runs.
            if (eventParams != null) {
                event.mVideoUrl = eventParams.getParam(String.class, "rd_video_url");
            }
            return event;
        }

        @Override
        public String getTagName() {
            return "Video Error";
        }
    }

    /**
     * Successful video load with timing, network speed and cache-hit details.
     */
    public static class VideoLoad extends AbstractEvent {
        @SerializedName("Video Player Type")
        public String mVideoType;
        @SerializedName("Video Cache Size")
        public Integer mVideoCacheSize;
        @SerializedName("Video Load Time")
        public Double mVideoLoadTime;
        @SerializedName("Video Ready Time")
        public Double mVideoReadyTime;
        @SerializedName("Video Cache Switch")
        public String mVideoCacheSwitch;
        @SerializedName("current_speed")
        public Double mCurrentSpeed;
        @SerializedName("hit_cache")
        public Boolean mHitCache;
        @SerializedName("remain_length")
        public Integer mRemainLength;
        @SerializedName("HTTP Host")
        public String mHttpHost;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Load and ready times are scaled by 1000 below; speed, cache hit and remaining length
            // are copied unchanged, and player type and cache switch keep their case.
            StatEventParams.VideoLoadEvent event = new StatEventParams.VideoLoadEvent();
            event.combineMapV3(EventParamUtils.videoDetailParams(eventParams, null));
            event.mVideoPlayerType = mVideoType;
            event.mVideoCacheSize = mVideoCacheSize;
            event.mVideoCacheSwitch = mVideoCacheSwitch;
            // Seconds to milliseconds as a double, so 0.4 gives 400.0; a null load or ready time
            // fails on unboxing.
            event.mVideoLoadTime = mVideoLoadTime * 1000;
            event.mCurrentSpeed = mCurrentSpeed;
            event.mVideoReadyTime = mVideoReadyTime * 1000;
            event.mHitCache = mHitCache;
            event.mRemainLength = mRemainLength;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Video Load";
        }
    }

    /**
     * Slice of a GIF play; its V3 duration and percent come from the transient fields set by the
     * caller.
     */
    public static class GifOverSlice extends AbstractEvent {
        @SerializedName("GIF Play Duration")
        public Float mGifPlayDuration;
        @SerializedName("GIF Play Times")
        public Long mGifPlayTimes;
        @SerializedName("GIF Duration")
        public Long mGifDuration;
        @SerializedName("GIF Cache Size")
        public Integer mGifCacheSize;
        @SerializedName("Looping Count")
        public Integer mLoopingCount;
        @SerializedName("GIF Cache Switch")
        public String mGifCacheSwitch;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3OverSlice(eventParams);
        }

        /**
         * Reads the transient gifPlayedDuration and gifTotalDuration, not the serialized
         * mGifPlayDuration or mGifDuration, for the V3 play duration and percent.
         */
        public EventNames.GifOverSliceEvent buildV3OverSlice(EventParams eventParams) {
            EventNames.GifOverSliceEvent event = new EventNames.GifOverSliceEvent();
            event.combineMapV3(EventParamUtils.videoParamsAlias(eventParams, null));

            event.mGifPlayDuration = gifPlayedDuration;
            // A zero total short-circuits to 0 to avoid dividing by zero. Otherwise the percent is
            // played times 100 over total, so 3000 and 4000 give 75.
            if (gifTotalDuration == 0) {
                event.mPercent = 0L;
            } else {
                event.mPercent = event.mGifPlayDuration * 100 / gifTotalDuration;
            }
            event.mLoopingCount = mLoopingCount;

            event.mOriginEvent = this;
            return event;
        }

        /**
         * Both values are transient, so they are kept out of this event's own serialized fields
         * and exist only to feed toV3.
         */
        public transient long gifTotalDuration;
        public transient long gifPlayedDuration;

        @Override
        public String getTagName() {
            return "GIF Over Slice";
        }
    }

    /**
     * Whole GIF play; it is computed exactly like GifOverSlice but produces the GIF over event.
     */
    public static class GifOver extends AbstractEvent {
        @SerializedName("GIF Play Duration")
        public Float mGifPlayDuration;
        @SerializedName("GIF Play Times")
        public Long mGifPlayTimes;
        @SerializedName("GIF Duration")
        public Long mGifDuration;
        @SerializedName("Looping Count")
        public Integer mLoopingCount;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Over(eventParams);
        }

        public EventNames.GifOverEvent buildV3Over(EventParams eventParams) {
            EventNames.GifOverEvent event = new EventNames.GifOverEvent();
            event.combineMapV3(EventParamUtils.videoParamsAlias(eventParams, null));

            // The V3 play duration is the transient played duration, not the serialized Float
            // field above.
            event.mGifPlayDuration = gifPlayedDuration;
            // The same zero guard as the slice: a total of 0 gives percent 0, and 1500 played of
            // 6000 gives 25.
            if (gifTotalDuration == 0) {
                event.mPercent = 0L;
            } else {
                event.mPercent = event.mGifPlayDuration * 100 / gifTotalDuration;
            }
            event.mLoopingCount = mLoopingCount;

            event.mOriginEvent = this;
            return event;
        }

        /**
         * Transient fields set by the caller before toV3; left at 0, they produce a zero duration
         * and a zero percent.
         */
        public transient long gifTotalDuration;
        public transient long gifPlayedDuration;

        @Override
        public String getTagName() {
            return "GIF Over";
        }
    }

    /**
     * Cancelled GIF load; the times are kept only in this event's serialized fields, since no toV3
     * override is defined.
     */
    public static class GifCancel extends AbstractEvent {
        @SerializedName("GIF Ready Time")
        public Double mGifReadyTime;
        @SerializedName("GIF Load Time")
        public Double mGifLoadTime;

        @Override
        public String getTagName() {
            return "GIF Cancel";
        }
    }

    /**
     * A GIF stall; unlike VideoStall, the duration is passed on unscaled and the seek flag stays a
     * Boolean.
     */
    public static class GifStall extends AbstractEvent {
        @SerializedName("Stall Result")
        public String mStallResult;
        @SerializedName("Stall Duration")
        public Double mStallDuration;
        @SerializedName("by_seek")
        public Boolean mBySeek;
        @SerializedName("Stall Time")
        public Long mStallTime;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.GifStallEvent event = new StatEventParams.GifStallEvent();
            event.combineMapV3(EventParamUtils.videoParams(eventParams, null));
            // The stall result is lowercased, so it must be non-null; duration, time and seek flag
            // are copied as they are.
            event.mStallResult = mStallResult.toLowerCase();
            event.mStallDuration = mStallDuration;
            event.mStallTime = mStallTime;
            event.mBySeek = mBySeek;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "GIF Stall";
        }
    }

    /**
     * GIF play start; the pre-leech flag is set on the V3 event before the video params are
     * merged.
     */
    public static class GifPlay extends AbstractEvent {
        @SerializedName("pre_leech_hit")
        public String mPreLeechHit;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.GifPlayEvent event = new EventNames.GifPlayEvent();
            event.mPreLeechHit = mPreLeechHit;
            event.combineMapV3(EventParamUtils.videoParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "GIF Play";
        }
    }

    /**
     * GIF error kept only in this event's serialized fields; it reuses the "Video End Position"
     * key of the video error event.
     */
    public static class GifError extends AbstractEvent {
        @SerializedName("Video End Position")
        public Float mVideoEndPosition;
        @SerializedName("GIF Error SubCode")
        public String mGifErrorSubCode;
        @SerializedName("GIF Error Type")
        public String mGifErrorType;
        @SerializedName("successive_degrade")
        public Integer mSuccessiveDegrade;

        @Override
        public String getTagName() {
            return "GIF Error";
        }
    }

    /**
     * Successful GIF load; the timing and cache fields are converted to the GIF load event.
     */
    public static class GifLoad extends AbstractEvent {
        @SerializedName("GIF Ready Time")
        public Double mGifReadyTime;
        @SerializedName("GIF Load Time")
        public Double mGifLoadTime;
        @SerializedName("GIF Duration")
        public Double mGifDuraiton;
        @SerializedName("remain_length")
        public Integer mRemainLength;
        @SerializedName("hit_cache")
        public Boolean mHitCache;
        @SerializedName("HTTP Host")
        public String mHttpHost;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.GifLoadEvent event = new StatEventParams.GifLoadEvent();
            event.combineMapV3(EventParamUtils.videoParams(eventParams, null));
            // Load and ready times are scaled from seconds to milliseconds, while the GIF duration
            // is copied unscaled. The three are unboxed or assigned, and the first two must be
            // non-null.
            event.mGifLoadTime = mGifLoadTime * 1000;
            event.mGifReadyTime = mGifReadyTime * 1000;
            event.mGifDuration = mGifDuraiton;
            event.mHitCache = mHitCache;
            event.mRemainLength = mRemainLength;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "GIF Load";
        }
    }

    /**
     * Comment icon tap; its V3 form is built from this event's view section and a scoped
     * enter_from lookup, with no EventParamUtils merge.
     */
    public static class ArticleCommentIconClick extends AbstractEvent {

        @SerializedName("Article Comment Count")
        public Integer mArticleCommentCount;
        @SerializedName("View Section")
        public String view_Section;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // The position comes from the view section field, and enter_from is looked up on
            // eventParams, which must therefore be non-null. The comment count is not copied.
            StatEventParams.ArticleCommentIconClickEvent event = new StatEventParams.ArticleCommentIconClickEvent();
            event.position = view_Section;
            event.enter_from = eventParams.getParamScoped(String.class, "enter_from", 2);
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Comment Icon Click";
        }
    }

    /**
     * Result of a share attempt. The event can be converted three ways: a general platform result,
     * a user home page result, or a topic result.
     */
    public static class ArticleShareResult extends AbstractEvent {
        @SerializedName("Result Type")
        public String mResultType;
        @SerializedName("Share Channel")
        public String mShareChannel;
        @SerializedName("Share View")
        public String mShareView;
        @SerializedName("share_type")
        public String mShareType;
        @SerializedName("system_share_channel")
        public String mSystemShareChannel;
        @SerializedName("fake_group_real_share")
        public Integer mFakeGroupRealShare;
        @SerializedName("is_silent")
        public int mIsSilent;
        @SerializedName("is_link")
        public int mIsLink;
        @SerializedName("user_id")
        public String mUserId;
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("homepage_type")
        public String mHomePageType;

        /**
         * General form; buildHomeShare and buildTopicShare are the alternatives for home page and
         * topic contexts, and all three go through fillShareFields.
         */
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.ShareToPlatformResultEvent shareEvent = new StatEventParams.ShareToPlatformResultEvent();
            fillShareFields(eventParams, shareEvent);
            shareEvent.mOriginEvent = this;
            return shareEvent;
        }

        /**
         * Takes homepage_type, media_id and user_id from scoped eventParams lookups, not from this
         * event's own fields with those keys. Because String.valueOf is used, a null lookup
         * becomes the text "null" rather than a null field. fillShareFields sets the back link.
         */
        public BaseV3Event buildHomeShare(EventParams eventParams) {
            StatEventParams.ShareResultUserEvent shareResultMediaEvent = new StatEventParams.ShareResultUserEvent();
            fillShareFields(eventParams, shareResultMediaEvent);
            shareResultMediaEvent.mHomePageType = String.valueOf(eventParams.getScopedValue("homepage_type", 2));
            shareResultMediaEvent.mMediaId = String.valueOf(eventParams.getScopedValue("media_id", 2));
            shareResultMediaEvent.mUserId = String.valueOf(eventParams.getScopedValue("user_id", 2));
            return shareResultMediaEvent;
        }

        /**
         * Adds the topic id from a scoped lookup. As with the home page variant, a missing value
         * becomes the text "null".
         */
        public BaseV3Event buildTopicShare(EventParams eventParams) {
            StatEventParams.ShareResultTopicEvent shareTopicEvent = new StatEventParams.ShareResultTopicEvent();
            fillShareFields(eventParams, shareTopicEvent);
            shareTopicEvent.mTopicId = String.valueOf(eventParams.getScopedValue("topic_id", 2));
            return shareTopicEvent;
        }

        /**
         * Merges the share params first, then translates the raw channel, view and result strings
         * through the name tables of ShareToPlatformResultEvent; the remaining flags are copied
         * unchanged. The parameter type requires each variant's event class to be a
         * ShareToPlatformResultEvent subtype.
         */
        private void fillShareFields(EventParams eventParams, StatEventParams.ShareToPlatformResultEvent shareEvent) {
            shareEvent.combineMapV3(EventParamUtils.articleShareParams(eventParams, null));
            shareEvent.mSharePlatform = StatEventParams.mapValue(StatEventParams.ShareToPlatformResultEvent.SHARE_PLATFORM_NAMES, mShareChannel);
            shareEvent.mSharePosition = StatEventParams.mapValue(StatEventParams.ShareToPlatformResultEvent.SHARE_VIEW_NAMES, mShareView);
            shareEvent.mResult = StatEventParams.mapValue(StatEventParams.ShareToPlatformResultEvent.SHARE_RESULT_NAMES, mResultType);
            shareEvent.mSystemShareChannel = mSystemShareChannel;
            shareEvent.mIsSilent = mIsSilent;
            shareEvent.mFakeGroupRealShare = mFakeGroupRealShare;
            shareEvent.mIsLink = mIsLink;
            // Logs the target tag name and the raw share view under the eventv3_no_trace tag.
            Logger.log("eventv3_no_trace", shareEvent.getTagName() + " position: " + mShareView);
            shareEvent.mOriginEvent = this;
        }

        @Override
        public String getTagName() {
            return "Article Share Result";
        }
    }

    /**
     * Share action; it converts to a platform-share event, with variants for custom tag, user and
     * topic contexts.
     */
    public static class ArticleShare extends AbstractEvent {

        @SerializedName("Article Share Type")
        public String mArticleShareType;
        @SerializedName("Share View")
        public String mShareView;
        @SerializedName("system_share_channel")
        public String mSystemShareChannel;
        @SerializedName("is_silent")
        public int mIsSilent;
        @SerializedName("fake_group_real_share")
        public Integer mFakeGroupRealShare;
        @SerializedName("is_link")
        public int mIsLink;
        @SerializedName("share_type")
        public String mShareType;
        @SerializedName("homepage_type")
        public String mHomePageType;
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("user_id")
        public String mUserId;
        @SerializedName("side_banner")
        public Integer mSideBanner;
        /**
         * Default form; the three build methods below are the alternatives, and all of them fill
         * the share fields through the same helper.
         */
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.RtShareToPlatformEvent shareEvent = new EventNames.RtShareToPlatformEvent();
            fillShareFields(eventParams, shareEvent);
            shareEvent.mOriginEvent = this;
            return shareEvent;
        }
        /**
         * Passing a CustomTagEvent to fillShareFields means it is an RtShareToPlatformEvent
         * subtype, so it receives the same platform and position mapping.
         */
        public BaseV3Event buildPlatformShare(EventParams eventParams) {
            StatEventParams.CustomTagEvent customTagEvent = new StatEventParams.CustomTagEvent();
            fillShareFields(eventParams, customTagEvent);
            customTagEvent.mOriginEvent = this;
            return customTagEvent;
        }
        /**
         * The home page type, media id and user id come from scoped lookups on eventParams; a null
         * lookup becomes the text "null" through String.valueOf.
         */
        public BaseV3Event buildUserShare(EventParams eventParams) {
            StatEventParams.RtShareUserEventRt userRelatedEvent = new StatEventParams.RtShareUserEventRt();
            fillShareFields(eventParams, userRelatedEvent);
            userRelatedEvent.mHomePageType = String.valueOf(eventParams.getScopedValue("homepage_type", 2));
            userRelatedEvent.mMediaId = String.valueOf(eventParams.getScopedValue("media_id", 2));
            userRelatedEvent.mUserId = String.valueOf(eventParams.getScopedValue("user_id", 2));
            userRelatedEvent.mOriginEvent = this;
            return userRelatedEvent;
        }
        /**
         * Returns AbstractEvent, but the topic event is filled exactly like the other variants and
         * gets the topic id from a scoped lookup.
         */
        public AbstractEvent buildTopicShare(EventParams eventParams) {
            StatEventParams.ShareResultTopicEventRt topicRelatedEvent = new StatEventParams.ShareResultTopicEventRt();
            fillShareFields(eventParams, topicRelatedEvent);
            topicRelatedEvent.mTopicId = String.valueOf(eventParams.getScopedValue("topic_id", 2));
            topicRelatedEvent.mOriginEvent = this;
            return topicRelatedEvent;
        }
        /**
         * Merges the share params, then maps the article share type through platformNames and the
         * share view through channelNames. The flags and side banner are copied unchanged.
         */
        private void fillShareFields(EventParams eventParams, EventNames.RtShareToPlatformEvent shareEvent) {
            shareEvent.combineMapV3(EventParamUtils.articleShareParams(eventParams, null));
            shareEvent.mPlatform = StatEventParams.mapValue(EventNames.RtShareToPlatformEvent.platformNames, mArticleShareType);
            shareEvent.mPosition = StatEventParams.mapValue(EventNames.RtShareToPlatformEvent.channelNames, mShareView);
            shareEvent.mSystemShareChannel = mSystemShareChannel;
            shareEvent.mIsSilent = mIsSilent;
            shareEvent.mIsLink = mIsLink;
            shareEvent.mSideBanner = mSideBanner;
            shareEvent.mFakeGroupRealShare = mFakeGroupRealShare;
            shareEvent.mOriginEvent = this;
            // When fake_group_real_share is exactly 1, this source event's own share_type becomes
            // "group"; the target event is not touched by this step. The null check comes first
            // because comparing a null Integer with 1 would unbox it.
            if (mFakeGroupRealShare != null && mFakeGroupRealShare == 1) {
                mShareType = "group";
            }
            Logger.log("eventv3_no_trace", shareEvent.getTagName() + " position: " + mShareView);
        }


        @Override
        public String getTagName() {
            return "Article Share";
        }
    }

    /**
     * Records whether the silent-share permission was granted, as an int flag.
     */
    public static class SilentSharePermissionClick extends AbstractEvent {
        @SerializedName("is_authorize_permission")
        public int mIsAuthPermission;


        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // eventParams is not read, so this conversion does not depend on it being present.
            StatEventParams.SilentSharePermissionClickEvent silentSharePermissionClickEvent = new StatEventParams.SilentSharePermissionClickEvent();
            silentSharePermissionClickEvent.mIsAuthPermission = mIsAuthPermission;
            silentSharePermissionClickEvent.mOriginEvent = this;
            return silentSharePermissionClickEvent;
        }


        @Override
        public String getTagName() {
            return "Silent Share Permission Click";
        }
    }

    /**
     * Tag-only event for replaying a video.
     */
    public static class VideoReplay extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Video Replay";
        }
    }

    public static class SubscribeSourceClick extends AbstractEvent {

        @SerializedName("Subscribe Source ID")
        public String mSubscribeSourceId;

        @Override
        public String getTagName() {
            return "Subscribe Source Click";
        }
    }

    public static class SubscribePageEnter extends AbstractEvent {

        @SerializedName("View")
        public String mView;

        @Override
        public String getTagName() {
            return "Subscribe Page Enter";
        }
    }

    /**
     * Unfollowing a source; the shared subscription fields are mapped onto the unfollow event.
     */
    public static class SubscribeSourceUnfollow extends SubscribeSourceBase {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Unfollow(eventParams);
        }

        /**
         * The subscribe source id becomes the media id; position and source are copied after the
         * follow params are merged.
         */
        public StatEventParams.RtUnfollowEvent buildV3Unfollow(EventParams eventParams) {
            StatEventParams.RtUnfollowEvent unfollowEvent = new StatEventParams.RtUnfollowEvent();
            unfollowEvent.combineMapV3(EventParamUtils.followParams(eventParams, null));
            unfollowEvent.mMediaId = mSubscribeSourceId;
            unfollowEvent.mPosition = mPosition;
            unfollowEvent.mSource = mSource;
            unfollowEvent.mOriginEvent = this;
            return unfollowEvent;
        }

        @Override
        public String getTagName() {
            return "Subscribe Source Unfollow";
        }
    }

    /**
     * Following a source; the param map may be reshaped by recommendation-card context before the
     * fields are copied.
     */
    public static class SubscribeSourceFollow extends SubscribeSourceBase {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Follow(eventParams);
        }

        /**
         * When a recommendation card impression id is present, it is reported as impr_id, and the
         * group_id, article_class and article_sub_class keys are removed. An empty or missing id
         * leaves the follow params untouched.
         */
        private Map<String, Object> buildFollowMap(EventParams eventParams) {
            final Map<String, Object> map = EventParamUtils.followParams(eventParams, null);
            final String imprId = eventParams.getParamScoped(String.class, "recommend_card_impr_id", 2);
            if (!TextUtils.isEmpty(imprId)) {
                map.put("impr_id", imprId);
                map.remove("group_id");
                map.remove("article_class");
                map.remove("article_sub_class");
            }
            return map;
        }

        /**
         * Same field mapping as the unfollow: source id to media id, plus position and source.
         */
        public EventNames.RtFollowEvent buildV3Follow(EventParams eventParams) {
            final EventNames.RtFollowEvent followEvent = new EventNames.RtFollowEvent();
            followEvent.combineMapV3(buildFollowMap(eventParams));
            followEvent.mMediaId = mSubscribeSourceId;
            followEvent.mPosition = mPosition;
            followEvent.mSource = mSource;
            followEvent.mOriginEvent = this;
            return followEvent;
        }

        @Override
        public String getTagName() {
            return "Subscribe Source Follow";
        }
    }

    /**
     * Fields shared by the follow and unfollow events; it is abstract and gives no tag name of its
     * own.
     */
    public static abstract class SubscribeSourceBase extends AbstractEvent {
        @SerializedName("Subscribe Source ID")
        public String mSubscribeSourceId;
        @SerializedName("position")
        public String mPosition;
        @SerializedName("Source")
        public String mSource;

    }

    /**
     * The entity count is boxed, so it may stay null.
     */
    public static class ArticleEntityShow extends AbstractEvent {

        @SerializedName("Entities Count")
        public Integer mEntitiesCount;

        @Override
        public String getTagName() {
            return "Article Entity Show";
        }
    }

    public static class ArticleEntityClick extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Article Entity Click";
        }
    }

    public static class ArticleRelatedUnfold extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Article Related Unfold";
        }
    }

    /**
     * Typing into the comment box; it shares commentWriteParamsCopy with ArticleWriteComment and
     * CommentPostIconClick.
     */
    public static class ArticleCommentTyped extends AbstractEvent {
        @SerializedName("Level")
        public Integer mLevel;
        @SerializedName("Login Status")
        public Integer mLogin;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Level and login status are boxed and copied as they are, so null values pass through
            // unchanged.
            StatEventParams.ArticleCommentTypedEvent event = new StatEventParams.ArticleCommentTypedEvent();
            event.combineMapV3(EventParamUtils.commentWriteParamsCopy(eventParams, null));
            event.mLevel = mLevel;
            event.mLogin = mLogin;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Comment Typed";
        }
    }

    /**
     * Tapping the comment post icon; the post type is normalized to lower case for V3.
     */
    public static class CommentPostIconClick extends AbstractEvent {
        @SerializedName("Post Type")
        public String mPostType;
        @SerializedName("Level")
        public Integer mLevel;
        @SerializedName("Login Status")
        public Integer mLogin;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.CommentPostIconClickEvent event = new StatEventParams.CommentPostIconClickEvent();
            event.combineMapV3(EventParamUtils.commentWriteParamsCopy(eventParams, null));
            event.mLevel = mLevel;
            // Lowercasing requires mPostType to be set before conversion.
            event.mPostType = mPostType.toLowerCase();
            event.mLogin = mLogin;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Comment Post Icon Click";
        }
    }

    /**
     * A posted comment; its level decides whether the V3 form is a top-level post or a
     * comment-on-comment post.
     */
    public static class ArticlePostComment extends AbstractEvent {
        @SerializedName("to_hot_comment")
        public int isToHotComment;
        @SerializedName("is_crawled")
        public int isCrawled;
        @SerializedName("Level")
        public Integer mLevel;
        @SerializedName("comment_position")
        public String mCommentPosition;

        @SerializedName(value = "topic_id")
        public String topicId;
        public long commentIdValue;

        /**
         * This class does not extend CommentEventBase, but it captures topic_id in the same way
         * and also the comment view position; eventParams must be non-null.
         */
        public ArticlePostComment(EventParams eventParams) {
            topicId = eventParams.getParamScoped(String.class, "topic_id", 2);
            mCommentPosition = eventParams.getParamScoped(String.class, "comment_view_position", 2);
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // mLevel is an Integer unboxed here, so it must be set. Level 0 builds the
            // post-comment event from the write params, and any other level builds the
            // comment-on-comment event.
            if (mLevel == 0) {
                EventNames.RtPostCommentEvent event = new EventNames.RtPostCommentEvent();
                event.combineMapV3(EventParamUtils.commentWriteParamsCopy(eventParams, null));
                event.mOriginEvent = this;
                return event;
            } else {
                StatEventParams.RtCommentPostCommentEvent event = new StatEventParams.RtCommentPostCommentEvent();
                // The id is sent as text: 12345 gives "12345", and an unset value gives "0".
                event.toCommentId = String.valueOf(commentIdValue);

                // Comment params are merged first, then comment detail params, both into the same
                // event.
                event.combineMapV3(EventParamUtils.commentParams(eventParams, null));
                event.combineMapV3(EventParamUtils.commentDetailParams(eventParams, null));
                event.mOriginEvent = this;
                return event;
            }
        }

        @Override
        public String getTagName() {
            return "Article Post Comment";
        }
    }

    public static class AppShortcutClick extends AbstractEvent {

        @SerializedName("Shortcut Id")
        public String mShortcutId;

        @Override
        public String getTagName() {
            return "App Shortcut Click";
        }
    }

    /**
     * Deferred deep-link outcome with campaign details; its V3 form copies every field after
     * translating the status.
     */
    public static class DeferredAppLink extends AbstractEvent {

        @SerializedName("Source")
        public String mSource;
        @SerializedName("Open Url")
        public String mOpenUrl;
        @SerializedName("Status")
        public String mStatus;
        @SerializedName("Time After Start")
        public Long mTimeAfterStart;
        @SerializedName("campaign_group_id")
        public String mCompaignGroupid;
        @SerializedName("campaign_channel_id")
        public String mCompaignChannelId;
        @SerializedName("campaign_search_query")
        public String mCompaignSearchQuery;
        @SerializedName("campaign_extra")
        public String mCompaignExtra;


        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.DeferredAppLinkEvent event = new StatEventParams.DeferredAppLinkEvent();
            // The status is translated through CampaignSchemaHelper.getEventName; the other fields
            // are copied unchanged, and eventParams is not read.
            event.mStatus = CampaignSchemaHelper.getEventName(mStatus);
            event.mSource = mSource;
            event.mOpenUrl = mOpenUrl;
            event.mTimeAfterStart = mTimeAfterStart;
            event.mCompaignGroupid = mCompaignGroupid;
            event.mCompaignChannelId = mCompaignChannelId;
            event.mCompaignSearchQuery = mCompaignSearchQuery;
            event.mCompaignExtra = mCompaignExtra;
            return event;
        }

        @Override
        public String getTagName() {
            return "Deferred App Link";
        }
    }

    /**
     * Timing of the first feed request, with its result and failure cause.
     */
    public static class FirstStreamRequestLog extends AbstractEvent {
        @SerializedName("Result")
        public String mResult;
        @SerializedName("Time Cost")
        public long mTimeCost;
        @SerializedName("Failure Cause")
        public String mFailureCause;
        @SerializedName("Start Elapsed Time")
        public Long mStartElapsedTime;
        @SerializedName("Response Elapsed Time")
        public Long mResponseElapsedTime;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // eventParams is not read. mTimeCost is a primitive long, so an unset cost is sent as
            // 0, while the boxed elapsed times may be null.
            StatEventParams.FirstStreamRequestLogEvent event = new StatEventParams.FirstStreamRequestLogEvent();
            event.mResult = mResult;
            event.mTimeCost = mTimeCost;
            event.mFailureCause = mFailureCause;
            event.mStartElapsedTime = mStartElapsedTime;
            event.mResponseElapsedTime = mResponseElapsedTime;
            return event;
        }

        @Override
        public String getTagName() {
            return "First Stream Request Log";
        }
    }

    public static class SearchHistoryDelete extends AbstractEvent {


        @Override
        public String getTagName() {
            return "Search History Delete";
        }
    }

    public static class SearchBarClick extends AbstractEvent {
        @Override
        public String getTagName() {
            return "Search Bar Click";
        }
    }

    public static class LocalCitySearchResultClick extends AbstractEvent {
        @Override
        public String getTagName() {
            return "Local City Search Result Click";
        }
    }

    public static class LocalCitySearchClick extends AbstractEvent {
        @Override
        public String getTagName() {
            return "Local City Search Click";
        }
    }

    /**
     * The selected city type is sent as reported under "Selected City Type".
     */
    public static class LocalSelectClick extends AbstractEvent {
        @SerializedName("Selected City Type")
        public String mSelectedCityType;

        @Override
        public String getTagName() {
            return "Local Select Click";
        }
    }

    /**
     * The GPS-city presence is an int flag, and an unset value serializes as 0.
     */
    public static class LocalSelectShow extends AbstractEvent {
        @SerializedName("Has GPS City")
        public int mHasGpsCity;

        @Override
        public String getTagName() {
            return "Local Select Show";
        }
    }

    public static class GoogleServicesPermissionError extends AbstractEvent {
        @SerializedName("Permission")
        public String mPermission;

        @Override
        public String getTagName() {
            return "Google Services Permission Error";
        }
    }

    /**
     * Extends CombinedEvent and overrides no tag name; it only carries the widget id under its
     * key.
     */
    public static class WidgetEvent extends CombinedEvent {
        @SerializedName("Widget ID")
        public long mWidgetId;
    }

    /**
     * CombinedEvent carrier for the log_pb string; it defines no tag name or conversion.
     */
    public static class LogPbEvent extends CombinedEvent {
        @SerializedName("log_pb")
        public String mLogPb;
    }

    /**
     * Tap on the UGC entrance; the publish type is carried into V3 along with the view-tab params.
     */
    public static class UgcEntranceClick extends AbstractEvent {
        @SerializedName(value = "ViewSection")
        public String viewSection;
        @SerializedName(value = "publish_type")
        public String publishType;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.UgcEntranceClickEvent event = new StatEventParams.UgcEntranceClickEvent();
            // viewTabParams takes only eventParams, unlike the two-argument helpers used
            // elsewhere; the view section is not copied.
            event.combineMapV3(EventParamUtils.viewTabParams(eventParams));
            event.publishType = publishType;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "UGC Entrance Click";
        }
    }

    /**
     * CombinedEvent carrier for the play mode, direction and trigger of a video mode change.
     */
    public static class VideoPlayModeEvent extends CombinedEvent {
        @SerializedName("Video Play Mode")
        public String mVideoPlayMode;
        @SerializedName("Direction")
        public String direction;
        @SerializedName("By")
        public String by;
    }

    /** A Q&A answer's stat params: its group, question and answer ids. */
    public static class WendaAnswerEvent extends CombinedEvent {
        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("qid")
        public String qid;
        @SerializedName("ansid")
        public String ansid;
    }

    /**
     * CombinedEvent carrier for group id, item id and aggregation type.
     */
    public static class AggrItemEvent extends CombinedEvent {
        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("Aggr Type")
        public int mAggrType;
    }

    /**
     * Empty subclass that exposes StatisticEvents.ViewParams under AppEvents and adds nothing to
     * it.
     */
    public static class ViewParamsBridge extends StatisticEvents.ViewParams {
    }

    /** The source and view params of the page the user stays on, combined. */
    public static class PageStayParams extends CombinedEvent {
    }

    /**
     * Empty subclass that exposes StatisticEvents.SourceParams under AppEvents.
     */
    public static class SourceParamsBridge extends StatisticEvents.SourceParams {
    }

    /**
     * Login success and login click share every field through LoginEventBase and differ only by
     * tag name.
     */
    public static class LoginSuccess extends LoginEventBase {

        @Override
        public String getTagName() {
            return "Login Success";
        }
    }

    public static class LoginClick extends LoginEventBase {

        @Override
        public String getTagName() {
            return "Login Click";
        }
    }

    /**
     * Tag-only event with no login details, unlike the two login events above.
     */
    public static class Logout extends AbstractEvent {


        @Override
        public String getTagName() {
            return "Logout";
        }
    }

    /**
     * Widget hide and widget click are tag-only events that carry no widget id.
     */
    public static class WidgetHide extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Widget Hide";
        }
    }

    public static class WidgetClick extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Widget Click";
        }
    }

    /**
     * Tap on a notification item; its V3 form is built from the extra JSON rather than from the id
     * and type fields.
     */
    public static class NotifyItemClick extends AbstractEvent {

        @SerializedName("Notify ID")
        public String mNotifyId;
        @SerializedName("Notify Type")
        public int mNotifyType;

        /**
         * Transient, so Gson leaves it out of this event's own serialized form. It must be set
         * before toV3 for the V3 event to carry anything beyond the back link.
         */
        public transient String extraJson;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.NotifyItemClickEvent event = new StatEventParams.NotifyItemClickEvent();
            // Merges the JSON text into the V3 event; the notify id and type are not copied
            // separately.
            event.combineJsonObjectV3(extraJson);
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Notify Item Click";
        }
    }

    /**
     * Report submitted from a list. The article form is the default conversion, and
     * buildUserReportV3 is the user-report alternative.
     */
    public static class ArticleReportSubmit extends AbstractArticleHideBase {
        @SerializedName("Article Report Reasons")
        public String mReportReasons;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {

            return buildArticleReportV3(eventParams);
        }

        /**
         * The submit type is fixed to "list" and the report type to "article"; the reasons come
         * from mReportReasons.
         */
        public StatEventParams.RtReportEvent buildArticleReportV3(EventParams eventParams) {
            StatEventParams.RtReportEvent reportEvent = new StatEventParams.RtReportEvent();
            reportEvent.combineMapV3(EventParamUtils.reportParams(eventParams, null));
            reportEvent.mArticleReportReason = mReportReasons;
            reportEvent.mSubmitType = "list";
            reportEvent.mReportType = "article";
            reportEvent.mOriginEvent = this;
            return reportEvent;
        }

        /**
         * The media-report event is returned as an RtReportEvent, so it is a subtype. Media and
         * user ids come from scoped lookups, not from the inherited mMediaId and mUserId fields,
         * and a null lookup becomes the text "null".
         */
        public StatEventParams.RtReportEvent buildUserReportV3(EventParams eventParams) {
            StatEventParams.RtReportMediaEvent reportEvent = new StatEventParams.RtReportMediaEvent();
            reportEvent.combineMapV3(EventParamUtils.reportParams(eventParams, null));
            reportEvent.mMediaId = String.valueOf(eventParams.getScopedValue("media_id", 2));
            reportEvent.mUserId = String.valueOf(eventParams.getScopedValue("user_id", 2));
            reportEvent.mArticleReportReason = mReportReasons;
            reportEvent.mSubmitType = "list";
            reportEvent.mReportType = "user";
            reportEvent.mOriginEvent = this;
            return reportEvent;

        }

        @Override
        public String getTagName() {
            return "Article Report Submit";
        }
    }

    /**
     * Copy-link action with the article identifiers; it has no V3 form.
     */
    public static class ArticleCopyLink extends AbstractEvent {

        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("View Section")
        public String mViewSection;
        @SerializedName("Aggr Type")
        public int mAggreType;

        @Override
        public String getTagName() {
            return "Article Copy Link";
        }
    }

    /**
     * Opening the report flow; its fields match ArticleCopyLink, and no V3 form is built.
     */
    public static class ArticleReport extends AbstractEvent {
        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("View Section")
        public String mViewSection;
        @SerializedName("Aggr Type")
        public int mAggreType;

        @Override
        public String getTagName() {
            return "Article Report";
        }
    }

    /**
     * Report submitted from a detail page; it is built like ArticleReportSubmit, but the submit
     * type is "detail" and the reasons come from mOtherReasons.
     */
    public static class ArticleReportReasonSubmit extends AbstractArticleHideBase {
        @SerializedName("Article Report Reasons")
        public String mOtherReasons;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildArticleReportV3(eventParams);
        }

        /**
         * The article form sets submit type "detail" and report type "article".
         */
        public StatEventParams.RtReportEvent buildArticleReportV3(EventParams eventParams) {
            StatEventParams.RtReportEvent reportEvent = new StatEventParams.RtReportEvent();
            reportEvent.combineMapV3(EventParamUtils.reportParams(eventParams, null));
            reportEvent.mArticleReportReason = mOtherReasons;
            reportEvent.mSubmitType = "detail";
            reportEvent.mReportType = "article";
            reportEvent.mOriginEvent = this;
            return reportEvent;

        }

        /**
         * The user form reads media and user ids through scoped lookups, so a missing value
         * becomes the text "null".
         */
        public StatEventParams.RtReportEvent buildUserReportV3(EventParams eventParams) {
            StatEventParams.RtReportMediaEvent reportEvent = new StatEventParams.RtReportMediaEvent();
            reportEvent.combineMapV3(EventParamUtils.reportParams(eventParams, null));
            reportEvent.mMediaId = String.valueOf(eventParams.getScopedValue("media_id", 2));
            reportEvent.mUserId = String.valueOf(eventParams.getScopedValue("user_id", 2));
            reportEvent.mArticleReportReason = mOtherReasons;
            reportEvent.mSubmitType = "detail";
            reportEvent.mReportType = "user";
            reportEvent.mOriginEvent = this;
            return reportEvent;

        }

        @Override
        public String getTagName() {
            return "Article Report Reason Submit";
        }
    }

    /**
     * The undo count is kept as a String under "Undo Click Times"; there is no V3 form.
     */
    public static class ArticleHideReasonUndo extends AbstractArticleHideBase {

        @SerializedName("Undo Click Times")
        public String mActionTimes;

        @Override
        public String getTagName() {
            return "Article Hide Reason Undo";
        }
    }

    /**
     * The select count is kept as a String under "Select Click Times"; there is no V3 form.
     */
    public static class ArticleHideReasonSelect extends AbstractArticleHideBase {

        @SerializedName("Select Click Times")
        public String mActionTimes;

        @Override
        public String getTagName() {
            return "Article Hide Reason Select";
        }
    }

    /**
     * Identifiers and report context shared by the article and comment report events and by the
     * hide-reason events; ArticleHide declares its own copies instead of extending this class.
     */
    public static abstract class AbstractArticleHideBase extends AbstractEvent {
        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("View Section")
        public String mViewSection;
        @SerializedName("Aggr Type")
        public int mAggreType;
        @SerializedName("Impr ID")
        public String mImpr_id;
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("user_id")
        public String mUserId;
        @SerializedName("report_type")
        public String mReportType;
    }

    /**
     * Hiding an article; the dislike reasons and a mapped position go into the dislike event.
     */
    public static class ArticleHide extends AbstractEvent {

        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("View Section")
        public String mViewSection;
        @SerializedName("Aggr Type")
        public int mAggreType;
        @SerializedName("Article Dislike Reasons")
        public String mArticleDislikeReasons;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.RtDislikeEvent event = new EventNames.RtDislikeEvent();
            event.mArticleDislikeReasons = mArticleDislikeReasons;
            // The view section is mapped through the same channelNames table that ArticleShare
            // uses for its share view, so both report positions with one naming.
            event.mPosition = StatEventParams.mapValue(EventNames.RtShareToPlatformEvent.channelNames,  mViewSection);
            event.combineMapV3(EventParamUtils.shareParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Hide";
        }
    }

    /**
     * Pull or tap refresh of a feed; the trigger is translated into a V3 refresh type.
     */
    public static class StreamRefresh extends StreamRefreshBase {

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.CategoryRefreshEvent event = new StatEventParams.CategoryRefreshEvent();
            event.combineMapV3(EventParamUtils.refreshParams(eventParams, null));
            // Looks up mStreamRefreshBy in REFRESH_TYPE_NAMES to get the refresh type.
            event.mRefreshType = StatEventParams.mapValue(StatEventParams.CategoryRefreshEvent.REFRESH_TYPE_NAMES, mStreamRefreshBy);
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Stream Refresh";
        }
    }

    public static class StreamLoadmore extends StreamRefreshBase {

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.CategoryRefreshEvent event = new StatEventParams.CategoryRefreshEvent();
            event.combineMapV3(EventParamUtils.refreshParams(eventParams, null));
            // Load-more always reports the fixed type "loadmore", whatever mStreamRefreshBy holds.
            event.mRefreshType = "loadmore";
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Stream Loadmore";
        }
    }

    /**
     * Shared trigger field for refresh and load-more; it is abstract and gives no tag name.
     */
    public static abstract class StreamRefreshBase extends AbstractEvent {
        @SerializedName("Stream Refresh By")
        public String mStreamRefreshBy;
    }

    /**
     * Favoriting an article. Subclasses that do not override toV3 inherit this conversion to the
     * favourite event.
     */
    public static class ArticleFavorite extends AbstractEvent {
        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("View Section")
        public String mViewSection;
        @SerializedName("Aggr Type")
        public int mAggrType;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.RtFavouriteEvent event = new EventNames.RtFavouriteEvent();
            event.combineMapV3(EventParamUtils.favorParams(eventParams, null));

            // The view section is mapped through the favourite event's articleMenuNames table to
            // get the position.
            event.mPosition = StatEventParams.mapValue(EventNames.RtFavouriteEvent.articleMenuNames, mViewSection);
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Favorite";
        }
    }

    /**
     * Does not override toV3, so it converts to the same favourite event as ArticleFavorite; the
     * count stays only in this event's own fields.
     */
    public static class ArticleUnfavoriteBatch extends ArticleFavorite {

        @SerializedName("Count")
        public int mCount;

        @Override
        public String getTagName() {
            return "Article Unfavorite Batch";
        }
    }

    /**
     * Also inherits ArticleFavorite's conversion, so it is reported in V3 as a favourite event
     * under its own tag name.
     */
    public static class UnfavoriteEdit extends ArticleFavorite {
        @Override
        public String getTagName() {
            return "Unfavorite Edit";
        }
    }

    /**
     * Overrides the inherited conversion with the unfavourite event, its alias params and its own
     * articleMenuNames table.
     */
    public static class ArticleUnfavorite extends ArticleFavorite {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.RtUnfavouriteEvent event = new StatEventParams.RtUnfavouriteEvent();
            event.combineMapV3(EventParamUtils.favorParamsAlias(eventParams, null));
            event.mPosition = StatEventParams.mapValue(StatEventParams.RtUnfavouriteEvent.articleMenuNames, mViewSection);
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Unfavorite";
        }
    }

    public static class ArticleDetailRetryShow  extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Article Detail Retry Show";
        }
    }

    /**
     * Fields shared by comment events. Subclasses must call the EventParams constructor, and the
     * caller fills the remaining fields.
     */
    public static abstract class CommentEventBase extends AbstractEvent {
        @SerializedName("Comment ID")
        public String mCommentId;

        @SerializedName(value = "comment_type")
        public String mCommentType;

        /**
         * A primitive int, so an unset level is 0.
         */
        @SerializedName("Level")
        public int mLevel;

        @SerializedName(value = "topic_id")
        public String topicId;

        @SerializedName(value = "is_crawled")
        public int isCrawled;

        @SerializedName(value = "is_hot_comment")
        public int isHotComment;

        /**
         * Captures topic_id once through a scoped lookup, so eventParams must be non-null; later
         * changes to the params do not reach this field.
         */
        public CommentEventBase(EventParams eventParams) {
            topicId = eventParams.getParamScoped(String.class, "topic_id", 2);
        }
    }

    /**
     * Channel edits carry the channel, its offset and the edit type; there is no V3 form.
     */
    public static class ChannelEdit extends AbstractEvent {
        @SerializedName("Channel Edit Channel")
        public String mChannelEditChannel;
        @SerializedName("Channel Edit Offset")
        public int mChannelEditOffset;
        @SerializedName("Channel Edit Type")
        public String mChannelEditType;

        @Override
        public String getTagName() {
            return "Channel Edit";
        }

    }

    public static class ChannelManageEnter extends AbstractEvent {
        @Override
        public String getTagName() {
            return "Channel Manage Enter";
        }
    }

    /**
     * Login context shared by the login success and click events; the newsletter values are boxed
     * and may stay null.
     */
    public static abstract class LoginEventBase extends AbstractEvent {

        @SerializedName("Login From")
        public String mLoginFrom;
        @SerializedName("Login Style")
        public String mLoginStyle;
        @SerializedName("Login Type")
        public String mLoginType;
        @SerializedName("Newsletter Option Show")
        public Integer mNewsletterOptionShow;
        @SerializedName("Newsletter Option Checked")
        public Integer mNewsletterOptionChecked;
    }

    public static class ViewFullPostClick extends AbstractEvent {
        @Override
        public String getTagName() {
            return "View Full Post Click";
        }
    }

    /**
     * Opening an article from a list; its V3 form is the group click event.
     */
    public static class ArticleClick extends AbstractEvent {

        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("Source")
        public String mSource;
        @SerializedName("Aggr Type")
        public int mAggrType;
        @SerializedName("Has Image")
        public Boolean mHasImage;
        @SerializedName("Has Image Url")
        public Boolean mHasImageUrl;
        @SerializedName("View")
        public String mView;
        @SerializedName("Enter method")
        public String mEnterMethod;
        @SerializedName("theme")
        public String mTheme;
        @SerializedName("View Notification Type")
        public String mViewNotificationType;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            // Only the enter method and theme are copied; the other fields stay in this event's
            // own serialized form, and the basic info params are merged afterwards.
            EventNames.GroupClickEvent clickEvent = new EventNames.GroupClickEvent();
            clickEvent.enterMethod = mEnterMethod;
            clickEvent.mTheme = mTheme;
            clickEvent.combineMapV3(EventParamUtils.basicInfoParams(eventParams, null));
            clickEvent.mOriginEvent = this;
            return clickEvent;
        }

        @Override
        public String getTagName() {
            return "Article Click";
        }
    }

    /**
     * Push window, alert and notify clicks all convert the same way, to a push click event built
     * from pushNotifyParams; only their tag names differ.
     */
    public static class PushWindowClick extends PushEventBase {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            BaseV3Event event = new EventNames.PushClickEvent();
            event.combineMapV3(EventParamUtils.pushNotifyParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Window Click";
        }
    }

    public static class PushAlertClick extends PushEventBase {
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            BaseV3Event event = new EventNames.PushClickEvent();
            event.combineMapV3(EventParamUtils.pushNotifyParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Alert Click";
        }
    }

    /**
     * The FCM flag stays in this event's own fields and is not part of the V3 click event.
     */
    public static class PushNotifyClick extends PushEventBase {

        @SerializedName("From Fcm")
        public Boolean mFromFcm;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            BaseV3Event event = new EventNames.PushClickEvent();
            event.combineMapV3(EventParamUtils.pushNotifyParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Notify Click";
        }
    }

    /**
     * Push dropped by filtering; the V3 form uses pushFilterParams.
     */
    public static class PushFilter extends PushEventBase {

        @SerializedName("Push Filter Type")
        public String mPushFilterType;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            NotifyStatEvents.PushFilterEvent event = new NotifyStatEvents.PushFilterEvent();
            event.combineMapV3(EventParamUtils.pushFilterParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Filter";
        }

        /**
         * Answers true here, as the show and exception push events do. The click, badge and
         * receive events keep the answer they inherit.
         */
        @Override
        public boolean triggerEventReport() {
            return true;
        }
    }

    /**
     * Inherits BadgeShow's badge number and its conversion to the badge show event, and changes
     * only the tag name.
     */
    public static class BadgeFail extends BadgeShow {

        @Override
        public String getTagName() {
            return "Badge Fail";
        }
    }

    /**
     * Badge display with its number; the V3 form uses pushAlertParams.
     */
    public static class BadgeShow extends PushEventBase {
        @SerializedName("Badge Number")
        public int mBadgeNumber;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            BaseV3Event event = new NotifyStatEvents.BadgeShowEvent();
            event.combineMapV3(EventParamUtils.pushAlertParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Badge Show";
        }
    }

    /**
     * Extends PushBase directly, not PushEventBase, so it lacks the image and screen fields that
     * the other show events have.
     */
    public static class PushAlertShow extends PushBase {

        @SerializedName("Media Play")
        public Integer mMediaPlay;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.PushShowEvent event = new EventNames.PushShowEvent();
            event.combineMapV3(EventParamUtils.pushMessageParams(eventParams, null));
            // Each show event tags enterFrom with its own constant: alert, window or notify.
            event.enterFrom = "click_news_alert";
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Alert Show";
        }

        @Override
        public boolean triggerEventReport() {
            return true;
        }
    }

    public static class PushWindowShow extends PushEventBase {

        @SerializedName("Media Play")
        public Integer mMediaPlay;
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.PushShowEvent event = new EventNames.PushShowEvent();
            event.combineMapV3(EventParamUtils.pushMessageParams(eventParams, null));
            // The window variant of the push show conversion, with the same message params as the
            // alert and notify variants.
            event.enterFrom = "click_news_window";
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Window Show";
        }

        @Override
        public boolean triggerEventReport() {
            return true;
        }
    }

    /**
     * Failure while showing a push, with its cause and location; the V3 form uses pushCauseParams.
     */
    public static class PushNotifyException extends PushEventBase {

        @SerializedName("Cause")
        public String mCause;
        @SerializedName("At")
        public String mAt;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            NotifyStatEvents.PushExceptionEvent event = new NotifyStatEvents.PushExceptionEvent();
            event.combineMapV3(EventParamUtils.pushCauseParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Notify Exception";
        }

        @Override
        public boolean triggerEventReport() {
            return true;
        }
    }

    public static class PushNotifyShow extends PushEventBase {

        @SerializedName("Media Play")
        public Integer mMediaPlay;
        @SerializedName("is_auto_hide")
        public Integer mIsAutoHide;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.PushShowEvent event = new EventNames.PushShowEvent();
            event.combineMapV3(EventParamUtils.pushMessageParams(eventParams, null));
            event.enterFrom = "click_news_notify";
            // Only the notify show copies the auto-hide flag into the V3 event.
            event.mIsAutoHide = mIsAutoHide;
            event.mOriginEvent = this;
            return event;
        }
        @Override
        public String getTagName() {
            return "Push Notify Show";
        }

        @Override
        public boolean triggerEventReport() {
            return true;
        }
    }

    /**
     * Push arrival; like PushAlertShow it extends PushBase directly, and it declares its own
     * screen status field under the same key that PushEventBase uses.
     */
    public static class PushReceive extends PushBase {

        @SerializedName("Push Type")
        public String mPushType;
        @SerializedName("Screen Status")
        public String mScreenStatus;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            BaseV3Event event = new EventNames.PushReceiveEvent();
            event.combineMapV3(EventParamUtils.pushParams(eventParams, null));
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Push Receive";
        }
    }

    /**
     * Adds image and screen details to the push identifiers; it is abstract and gives no tag name.
     */
    public static abstract class PushEventBase extends PushBase {
        @SerializedName("Has Image Url")
        public Boolean mHasImageUrl;
        @SerializedName("Has Image")
        public Boolean mHasImage;

        @SerializedName("From Delay Show")
        public Integer mFromDelayShow;
        @SerializedName("Screen Status")
        public String mScreenStatus;
        @SerializedName("Screen IsLandScape")
        public Boolean mScreenIsLandScape;
    }

    /**
     * Identifiers common to every push event. The class is concrete but its tag name is null.
     */
    public static class PushBase extends AbstractEvent {
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Impr ID")
        public String mImprId;
        @SerializedName("From Local Push")
        public Integer mFromLocalPull;
        @SerializedName("Message ID")
        public String mRuleId;
        @SerializedName("push_article_type")
        public String mPushArticleType;
        @SerializedName("push_article_class")
        public String mPushArticleClass;

        /**
         * Returns null; every subclass shown in this file overrides it with a real name.
         */
        @Override
        public String getTagName() {
            return null;
        }
    }

    public static class ChangeNotificationStatus extends AbstractEvent {

        @SerializedName("Notification Status")
        public static int mNotificaionStatus;

        @Override
        public String getTagName() {
            return "Change Notification Status";
        }
    }

    /**
     * The settings entrance events share the empty SettingsEventBase and differ only by tag name.
     */
    public static class SettingsRateUsEntrance extends SettingsEventBase {
        @Override
        public String getTagName() {
            return "Settings Rate Us Entrance Click";
        }
    }

    public static class SettingsVideoAutoplayEntrance extends SettingsEventBase {
        @Override
        public String getTagName() {
            return "Settings Video Autoplay Entrance Click";
        }
    }

    public static class SettingsGifAutoplayEntrance extends SettingsEventBase {
        @Override
        public String getTagName() {
            return "Settings GIF Autoplay Entrance Click";
        }
    }

    public static class SettingsFontSizeEntrance extends SettingsEventBase {
        @Override
        public String getTagName() {
            return "Settings Font Size Entrance Click";
        }
    }

    /**
     * Empty marker base that groups the settings entrance events.
     */
    public static abstract class SettingsEventBase extends AbstractEvent {
    }

    public static class FollowInMeEntranceClick extends AbstractEvent {
        @Override
        public String getTagName() {
            return "Follow in Me Entrance Click";
        }
    }

    /**
     * Tap on the Me tab bubble; its V3 form uses itemCategoryParams only.
     */
    public static class UgcMeTabBubbleClick extends AbstractEvent {
        @SerializedName("ViewSection")
        public String viewSection;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            BaseV3Event baseV3Event = new StatEventParams.UgcMeTabBubbleClickEvent();
            baseV3Event.combineMapV3(EventParamUtils.itemCategoryParams(eventParams, null));
            baseV3Event.mOriginEvent = this;
            return baseV3Event;
        }

        @Override
        public String getTagName() {
            return "UGC MeTab Bubble Click";
        }
    }

    public static class MyPostsEntranceClick extends AbstractEvent {
        @SerializedName("ViewSection")
        public String viewSection;

        @Override
        public String getTagName() {
            return "My Posts Entrance Click";
        }
    }

    public static class FavoriteEntranceClick extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Favorite Entrance Click";
        }
    }

    public static class SettingsEntranceClick extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Settings Entrance Click";
        }
    }

    public static class FeedbackEntranceClick extends AbstractEvent {

        @Override
        public String getTagName() {
            return "Feedback Entrance Click";
        }
    }

    /**
     * Tap on the notification entrance; its V3 form copies the four fields directly.
     */
    public static class NotifyEntranceClick extends AbstractEvent {
        @SerializedName("Notify Entrance Badge Count")
        public String mNotifyEntranceBadgeCount;
        @SerializedName("login_status")
        public int mLoginStatus;
        @SerializedName("enter_by")
        public String mEnterBy;
        @SerializedName("impr_id")
        public String mImprId;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Entrance(eventParams);
        }

        /**
         * eventParams is not read, so the conversion depends only on the four copied fields.
         */
        public StatEventParams.NotifyEntranceClickEvent buildV3Entrance(EventParams eventParams) {
            StatEventParams.NotifyEntranceClickEvent notifyEntranceClickEvent = new StatEventParams.NotifyEntranceClickEvent();
            notifyEntranceClickEvent.mNotifyEntranceBadgeCount = mNotifyEntranceBadgeCount;
            notifyEntranceClickEvent.mLoginStatus = mLoginStatus;
            notifyEntranceClickEvent.mEnterBy = mEnterBy;
            notifyEntranceClickEvent.mImprId = mImprId;
            notifyEntranceClickEvent.mOriginEvent = this;
            return notifyEntranceClickEvent;
        }

        @Override
        public String getTagName() {
            return "Notify Entrance Click";
        }
    }

    /**
     * Tab selection; the V3 enter-tab event adds tip and alert flags from the params.
     */
    public static class TabClick extends AbstractEvent {
        @SerializedName("Tab Select Type")
        public String mSelectType;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.EnterTabEvent event = new StatEventParams.EnterTabEvent();
            event.combineMapV3(EventParamUtils.tabParams(eventParams, null));
            event.mOriginEvent = this;
            // with_tips and with_alert are read only when eventParams is non-null; otherwise those
            // two fields are left unassigned.
            if (eventParams != null) {
                event.mWithTips = eventParams.getParamScoped(Integer.class, "with_tips", 2);
                event.mWithAlert = eventParams.getParamScoped(Integer.class, "with_alert", 2);
            }
            return event;
        }

        @Override
        public String getTagName() {
            return "Tab Click";
        }
    }

    /**
     * Time spent on a feed; its V3 form is a stay-category event with the duration in
     * milliseconds.
     */
    public static class StreamStay extends AbstractEvent {
        @SerializedName("Enter By")
        public String mEnterBy;
        @SerializedName("Stay Time")
        public double mStayTime;
        @SerializedName("First Stream Request Status")
        public String mFirstStreamRequestStatus;
        @SerializedName("is_sub_category")
        public int isSubCategory;
        @SerializedName("with_tips")
        public Integer mWithTips;

        /**
         * Adds enter_type only when mapping mEnterBy through ENTER_TYPE_NAMES yields a non-empty
         * name; otherwise the enter-tips params are returned unchanged.
         */
        private Map<String, Object> buildStayMap(EventParams eventParams) {
            final Map<String, Object> map = EventParamUtils.enterTipsParams(eventParams, null);
            String enterType = StatEventParams.mapValue(StatEventParams.EnterCategoryEvent.ENTER_TYPE_NAMES, mEnterBy);
            if (!TextUtils.isEmpty(enterType)) {
                map.put("enter_type", enterType);
            }
            return map;
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.StayCategoryEvent event = new StatEventParams.StayCategoryEvent();
            event.combineMapV3(buildStayMap(eventParams));
            // Seconds to whole milliseconds, so 1.25 gives 1250; mStayTime is a primitive double,
            // so an unset value gives 0.
            event.mDuration = (long) (mStayTime * 1000);
            event.isSubCategory = isSubCategory;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Stream Stay";
        }
    }

    /**
     * Entering a feed; the enter type is added the same way as in StreamStay, but on the
     * enter-type params.
     */
    public static class StreamEnter extends AbstractEvent {
        @SerializedName("Channel Name")
        public String mChannelName;
        @SerializedName("Source")
        public String mSource;
        @SerializedName("Enter By")
        public String mEnterBy;
        @SerializedName("Source Notification Type")
        public String mSourceNotificationType;
        @SerializedName("is_sub_category")
        public int isSubCategory;
        @SerializedName("with_tips")
        public Integer mWithTips;

        /**
         * The same mapping rule as StreamStay: the enter type is added only when the table lookup
         * gives a non-empty name.
         */
        private Map<String, Object> buildEnterMap(EventParams eventParams) {
            final Map<String, Object> map = EventParamUtils.enterTypeParams(eventParams, null);

            String enterType = StatEventParams.mapValue(StatEventParams.EnterCategoryEvent.ENTER_TYPE_NAMES, mEnterBy);
            if (!TextUtils.isEmpty(enterType)) {
                map.put("enter_type", enterType);
            }
            return map;
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            StatEventParams.EnterCategoryEvent event = new StatEventParams.EnterCategoryEvent();
            event.combineMapV3(buildEnterMap(eventParams));
            event.isSubCategory = isSubCategory;
            event.mOriginEvent = this;
            return event;

        }

        @Override
        public String getTagName() {
            return "Stream Enter";
        }
    }

    /**
     * Article stay; its V3 form is a group impression built from content params alone.
     */
    public static class ArticleStay extends AbstractEvent {

        @SerializedName("Group ID")
        public String mGroupId;
        @SerializedName("Item ID")
        public String mItemId;
        @SerializedName("Aggr Type")
        public int mAggrType;
        @SerializedName("Stay Time")
        public Double mStayTime;
        @SerializedName("Max Stay Time")
        public Double mMaxStayTime;
        @SerializedName("View")
        public String mView;
        @SerializedName("View Notification Type")
        public String mViewNotificationType;

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Stay(eventParams);
        }
        /**
         * None of the stay times are copied; the impression carries only the content params and
         * the back link.
         */
        public EventNames.GroupImpressionEvent buildV3Stay(EventParams eventParams) {
            EventNames.GroupImpressionEvent stayEvent = new EventNames.GroupImpressionEvent();
            stayEvent.combineMapV3(EventParamUtils.contentParams(eventParams, null));
            stayEvent.mOriginEvent = this;
            return stayEvent;

        }
        /**
         * Reports this event under the "AppLog" category instead of the one it inherits.
         */
        @Override
        public String provideCategory() {
            return "AppLog";
        }

        @Override
        public String getTagName() {
            return "Article Stay";
        }
    }

    /**
     * Launch type and launch time are sent as reported; there is no V3 form.
     */
    public static class AppLaunch extends AbstractEvent {

        @SerializedName("Launch Type")
        public String mLaunchType;
        @SerializedName("Launch Time")
        public float mLaunchTime;

        @Override
        public String getTagName() {
            return "App Launch";
        }
    }

    public static class AlertDismiss extends AbstractEvent {

        @SerializedName("Alert ID")
        public String mAlertId;
        @SerializedName("Dismiss Action")
        public String mDismissAction;

        @Override
        public String getTagName() {
            return "Alert Dismiss";
        }
    }

    public static class AlertClick extends AbstractEvent {

        @SerializedName("Alert ID")
        public String mAlertId;
        @SerializedName("Alert Button ID")
        public String mAlertButtonId;

        @Override
        public String getTagName() {
            return "Alert Click";
        }
    }

    /**
     * Alert display with its id and an invite code, both strings.
     */
    public static class AlertShow extends AbstractEvent {

        @SerializedName("Alert ID")
        public String mAlertId;
        @SerializedName("Invite Code")
        public String inviteCode;

        @Override
        public String getTagName() {
            return "Alert Show";
        }
    }

    /**
     * Tap on the article "more" control with its identifiers; there is no V3 form.
     */
    public static class ArticleMoreClick extends AbstractEvent {

        @SerializedName("Group ID")
        public String groupId;
        @SerializedName("Item ID")
        public String itemId;
        @SerializedName("Aggr Type")
        public int aggrType;

        @Override
        public String getTagName() {
            return "Article More Click";
        }
    }

    /**
     * 设置界面 ，清缓存，点击埋点
     */
    public static class SettingsClearCacheClick extends AbstractEvent {

        /**
         * The cache size is sent twice, under "Cache Size" and "Showing Cache Size", as two
         * separate strings.
         */
        @SerializedName("Cache Size")
        public String realCacheSize;

        @SerializedName("Showing Cache Size")
        public String cacheSize;

        @Override
        public String getTagName() {
            return "Settings Clear Cache Click";
        }
    }

    /**
     * The interrupted flag is a String, not a boolean.
     */
    public static class RateLayerShow extends AbstractEvent {
        @SerializedName("Interrupted")
        public String interrupted;

        @Override
        public String getTagName() {
            return "Rate Layer Show";
        }
    }

    /**
     * Alert id, button id and star count are all sent as strings.
     */
    public static class RateAlertClick extends AbstractEvent {
        @SerializedName("Alert ID")
        public String alertId;
        @SerializedName("Alert Button ID")
        public String alertButtonId;
        @SerializedName("Stars Count")
        public String starsCount;

        @Override
        public String getTagName() {
            return "Rate Alert Click";
        }
    }

    /**
     * Time spent in an article's comment area, with comment and impression counts.
     */
    public static class ArticleCommentAreaStay extends AbstractEvent {
        @SerializedName("Article Comment Count")
        public int commentCount;
        @SerializedName("Article Comment Impr Count")
        public int imprCommentCount;
        @SerializedName("Article Comment Stay Time")
        public double stayTime;

        /**
         * Drops both comment position keys from the comment stay params. When the foreground
         * tracker knows how the app was launched, it adds launch_method as that launch value
         * mapped through CLICK_LAUNCH_NAMES.
         */
        private static Map<String, Object> buildCommentStayMap(EventParams eventParams) {
            final Map<String, Object> map = EventParamUtils.commentStayParams(eventParams, null);
            map.remove("comment_view_position");
            final String by = ForegroundTracker.getAppLaunchBy();
            if (!TextUtils.isEmpty(by)) {
                map.put("launch_method", StatEventParams.EnterLaunchEvent.CLICK_LAUNCH_NAMES.get(by));
            }
            map.remove("comment_position");
            return map;
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.ArticleCommentAreaStayEvent event = new EventNames.ArticleCommentAreaStayEvent();
            event.combineMapV3(buildCommentStayMap(eventParams));
            event.commentCount = commentCount;
            event.commentImprCount = imprCommentCount;
            // Seconds to milliseconds as a double, so 4.2 gives 4200.0.
            event.duration = stayTime * 1000;
            event.mOriginEvent = this;
            return event;
        }

        @Override
        public String getTagName() {
            return "Article Comment Area Stay";
        }
    }

    /**
     * Comment report entry point; the interaction type is fixed at construction.
     */
    public static class CommentReport extends AbstractEvent {
        @SerializedName("Type")
        private final String type;

        /**
         * A long click is recorded as "press" and any other click as "click".
         */
        public CommentReport(boolean longClick) {
            type = longClick ? "press" : "click";
        }

        @Override
        public String getTagName() {
            return "Comment Report";
        }
    }

    /**
     * Comment report reason submission; the level is fixed at construction and serialized under
     * "Level".
     */
    public static class CommentReportReasonSubmit extends AbstractArticleHideBase {
        @SerializedName("Report Reasons")
        public String mOtherReasons;

        @SerializedName("Level")
        private final int level;

        @SerializedName("Comment Id")
        public String commentId;

        /**
         * level is final, so it is set only here.
         */
        public CommentReportReasonSubmit(int level) {
            this.level = level;
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildCommentReportV3(eventParams);
        }

        /**
         * The report type is fixed to "comment" and the comment id is copied after the report
         * params are merged.
         */
        public StatEventParams.RtReportEvent buildCommentReportV3(EventParams eventParams) {
            StatEventParams.RtReportEvent reportEvent = new StatEventParams.RtReportEvent();
            reportEvent.combineMapV3(EventParamUtils.reportParams(eventParams, null));
            reportEvent.mReportType = "comment";
            reportEvent.commentId = commentId;
            reportEvent.mOriginEvent = this;
            return reportEvent;

        }

        @Override
        public String getTagName() {
            return "Comment Report Reason Submit";
        }
    }

    /**
     * Comment report submission; the level is fixed at construction, and the reasons are used only
     * when the report event has none yet.
     */
    public static class CommentReportSubmit extends AbstractArticleHideBase {
        @SerializedName("Comment Report Reasons")
        public String mReportReasons;

        @SerializedName("Level")
        private final int level;

        @SerializedName("Comment ID")
        public String mCommentId;

        public CommentReportSubmit(int level) {
            this.level = level;
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildCommentSubmitV3(eventParams);
        }

        public StatEventParams.RtReportEvent buildCommentSubmitV3(EventParams eventParams) {
            StatEventParams.RtReportEvent reportEvent = new StatEventParams.RtReportEvent();
            reportEvent.combineMapV3(EventParamUtils.reportParams(eventParams, null));
            reportEvent.mReportType = "comment";
            // mReportReasons is used only when the report event's reason is still empty at this
            // point.
            if (TextUtils.isEmpty(reportEvent.mArticleReportReason)) {
                reportEvent.mArticleReportReason = mReportReasons;
            }
            reportEvent.commentId = mCommentId;
            reportEvent.mOriginEvent = this;
            return reportEvent;
        }

        @Override
        public String getTagName() {
            return "Comment Report Submit";
        }
    }

    /**
     * Cache cleaning outcome; the type, state and result are final and fixed by the constructor.
     */
    public static class CacheClean extends AbstractEvent {


        /**
         * The order of the parameters (type, state, result) differs from the order of the
         * assignments, which has no effect.
         */
        public CacheClean(String type, String state, boolean result) {
            this.state = state;
            this.type = type;
            this.result = result;
        }

        @SerializedName("Type")
        public final String type;

        @SerializedName("State")
        public final String state;

        @SerializedName("Result")
        public final Boolean result;



        @Override
        public String getTagName() {
            return "Cache Clean";
        }
    }

    /** The comment list of a detail page was shown. */
    public static class CommentListShow extends AbstractEvent {
        /**
         * Same keys as ArticleCommentIconClick, but there is no V3 form.
         */
        @SerializedName("Article Comment Count")
        public Integer mArticleCommentCount;
        @SerializedName("View Section")
        public String view_Section;

        @Override
        public String getTagName() {
            return "Comment List Show";
        }
    }

    /** A related item of a detail page was clicked. */
    public static class RelatedClick extends AbstractEvent {
        @SerializedName("Enter method")
        public String mEnterMethod;

        /**
         * Builds the same group click event as ArticleClick, but without a theme.
         */
        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            EventNames.GroupClickEvent clickEvent = new EventNames.GroupClickEvent();
            clickEvent.enterMethod = mEnterMethod;
            clickEvent.combineMapV3(EventParamUtils.basicInfoParams(eventParams, null));
            clickEvent.mOriginEvent = this;
            return clickEvent;
        }

        @Override
        public String getTagName() {
            return "Related Click";
        }
    }

    /** A related item opens in a new detail page. */
    public static class RelatedOpen extends AbstractEvent {
        /**
         * The source section is sent as reported; there is no V3 form.
         */
        @SerializedName("Source Section")
        public String mSourceSection;

        @Override
        public String getTagName() {
            return "Related Open";
        }
    }
}
