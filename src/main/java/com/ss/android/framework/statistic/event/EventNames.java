/*
 * Declares analytics event types as Gson-mapped field sets that report their event name through
 * getTagName, plus lookup tables that turn legacy labels into reported values. tabNames converts
 * tab labels, platformNames and channelNames convert share platforms and view types, and
 * articleMenuNames converts favourite positions. GroupImpressionEvent also builds itself from a
 * legacy JSONObject, translating keys and scaling seconds to milliseconds before passing a map to
 * the inherited combineMapV3. The JSON key of each field comes from its @SerializedName, so
 * renaming a Java field leaves the reported key unchanged.
 */
package com.ss.android.framework.statistic.event;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.statistic.event.StatEventParams.ViewTypeRegistry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class EventNames {

    // Keys are legacy tab labels and values are view_tab names. "mine" maps to itself, so an
    // already converted value passes through, and a label missing here yields null from get.
    public static Map<String, String> tabNames = new HashMap<>();

    static {
        tabNames.put("General", "home");
        tabNames.put("Video", "video");
        tabNames.put("Subscribe", "follow");
        tabNames.put("Me", "mine");
        tabNames.put("Gif", "gif");
        tabNames.put("Local", "local");
        tabNames.put("Funny", "funny");
        tabNames.put("Stories", "stories");
        tabNames.put("Discovery", "discovery");
        tabNames.put("mine", "mine");
    }

    // Impression of a content item, tagged group_impression. When built from legacy data, duration
    // and max_duration are in milliseconds.
    public static class GroupImpressionEvent extends BaseV3Event {
        @SerializedName("log_pb") public String mLogPb;
        @SerializedName("content_type") public String mContentType;
        /**
         * Boxed Long, so it stays null when the no-arg constructor is used and nothing sets it.
         */
        @SerializedName("duration") public Long mDuration;
        @SerializedName("max_duration") public Long mMaxDuration;
        /**
         * A primitive int, so it always holds a value, 0 unless set.
         */
        @SerializedName("with_hot_comment") public int mWithHotComment = 0;

        @Override
        public String getTagName() {
            return "group_impression";
        }

        public GroupImpressionEvent() {

        }

        /**
         * Translates a legacy impression payload: title-case keys such as "Group ID" and "View
         * Channel" become snake_case keys, and keys missing from data come through as empty
         * strings from optString. data must not be null.
         */
        public GroupImpressionEvent(JSONObject data) {
            mLogPb = data.optString("log_pb");
            // Stay Time is in seconds, so 2.5 becomes 2500. A missing key gives NaN from
            // optDouble, and casting NaN to long gives 0.
            mDuration = (long) (data.optDouble("Stay Time") * 1000);
            mMaxDuration = (long) (data.optDouble("Max Stay Time") * 1000);
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", data.optString("Group ID"));
            map.put("item_id", data.optString("Item ID"));
            // Converts through tabNames, so "Video" becomes "video". An unknown or missing tab
            // label puts null under view_tab.
            map.put("view_tab", tabNames.get(data.optString("View Tab")));
            map.put("enter_from", data.optString("enter_from"));
            map.put("category_name", data.optString("View Channel"));
            // optString returns an empty string rather than null for an absent key, so toLowerCase
            // cannot throw here.
            map.put("article_class", data.optString("article_class").toLowerCase());
            map.put("article_sub_class", data.optString("article_sub_class").toLowerCase());
            map.put("impr_id", data.optString("impr_id"));
            map.put("log_pb", data.optString("log_pb"));
            map.put("ansid", data.optString("ansid"));
            map.put("qid", data.optString("qid"));
            map.put("theme", data.optString("theme"));
            // Defaults to 0, the same as the mWithHotComment field default.
            map.put("with_hot_comment", data.optInt("with_hot_comment", 0));
            map.put("topic_id", data.optString("topic_id", "0"));
            map.put("topic_id", data.optString("topic_id", "0"));
            String mediaId = data.optString("media_id");
            if (mediaId == null) {
                mediaId = data.optString("Author ID", data.optString("author_id"));
            }
            if (mediaId == null) {
                mediaId = data.optString("media_id", "0");
            }
            map.put("media_id", mediaId);
            // Hands the translated map to the inherited combineMapV3 after the field assignments
            // above.
            combineMapV3(map);
        }

    }

    public static class GroupClickEvent extends BaseV3Event {
        @SerializedName("with_hot_comment") public int mWithHotComment = 0;
        @SerializedName("enter_method") public String enterMethod;
        @SerializedName("theme") public String mTheme;

        @Override
        public String getTagName() {
            return "group_click";
        }
    }

    // Opening of a detail page, tagged go_detail. detail_type and position are free strings.
    public static class GoDetailEvent extends BaseV3Event {
        @SerializedName("detail_type") public String mDetailtype;
        @SerializedName("position") public String mPosition;

        @Override
        public String getTagName() {
            return "go_detail";
        }
    }

    public static class StayPageEvent extends BaseV3Event {
        @SerializedName("detail_type") public String mDetailType;
        /**
         * Serialized under duration even though the field is named mStayTime.
         */
        @SerializedName("duration") public Long mStayTime;

        @Override
        public String getTagName() {
            return "stay_page";
        }
    }

    public static class RtShareToPlatformEvent extends BaseV3Event {

        /**
         * Maps share platform keys to reported names. Most map to themselves, but whatsapp_status
         * and fb_messenger are renamed, for example fb_messenger becomes facebook_messenger. A key
         * not listed yields null from get.
         */
        public static final Map<String, String> platformNames = new HashMap<>();

        static {
            platformNames.put("facebook", "facebook");
            platformNames.put("twitter", "twitter");
            platformNames.put("line", "line");
            platformNames.put("whatsapp", "whatsapp");
            platformNames.put("whatsappapk", "whatsappapk");
            platformNames.put("whatsapp_status", "whatsappstatus");
            platformNames.put("system", "system");
            platformNames.put("fb_messenger", "facebook_messenger");
            platformNames.put("message", "message");
            platformNames.put("email", "email");
            platformNames.put("kakaostory", "kakaostory");
            platformNames.put("kakaotalk", "kakaotalk");
            platformNames.put("facebookstory", "facebookstory");
            platformNames.put("band", "band");
        }

        /**
         * Maps ViewTypeRegistry values to reported position names. If two registry values are
         * equal, the later put replaces the earlier one.
         */
        public static final Map<String, String> channelNames = new HashMap<>();

        static {
            channelNames.put(ViewTypeRegistry.TOOL_BAR.getValue(), "tool_bar");
            channelNames.put(ViewTypeRegistry.NATANT_VIEW_BUTTON.getValue(), "natant_view_button");
            channelNames.put(ViewTypeRegistry.NATANT_VIEW.getValue(), "natant_view");
            channelNames.put(ViewTypeRegistry.NAVIGATION_BAR.getValue(), "navigation_bar");
            channelNames.put(ViewTypeRegistry.TOOL_BAR_BUTTON.getValue(), "tool_bar_button");
            channelNames.put(ViewTypeRegistry.VIDEO_ENDED_BUTTON_VIEW.getValue(), "video_ended_button_view");
            channelNames.put(ViewTypeRegistry.VIDEO_ENDED_VIEW.getValue(), "video_ended_view");
            channelNames.put(ViewTypeRegistry.GIF_LIST.getValue(), "gif_list");
            channelNames.put(ViewTypeRegistry.IMMERSIVE_VIDEO_LIST.getValue(), "immersive_video_list");
            channelNames.put(ViewTypeRegistry.FULL_SCREEN.getValue(), "full_screen");
            // Reports the same name as VIDEO_ENDED_BUTTON_VIEW, so the two cannot be told apart in
            // the reported data.
            channelNames.put(ViewTypeRegistry.VIDEO_ENDED_BUTTON_VIEW_ALT.getValue(), "video_ended_button_view");
            channelNames.put(ViewTypeRegistry.MY_POSTS.getValue(), "my_posts");
            channelNames.put(ViewTypeRegistry.VIDEO_LIST.getValue(), "video_list");
            // Reports "invitation page", with a space, not a video list name.
            channelNames.put(ViewTypeRegistry.VIDEO_LIST_ALT.getValue(), "invitation page");
            channelNames.put(ViewTypeRegistry.HOMEPAGE.getValue(), "homepage");
            channelNames.put(ViewTypeRegistry.SYSTEM_SHARE_DIALOG.getValue(), "system_share_dialog");
            channelNames.put(ViewTypeRegistry.VIDEO_PLAY_BLAST_SHOW.getValue(), "video_play_blast_show");
            channelNames.put(ViewTypeRegistry.VIDEO_FULLSCREEN_TOOLBAR_BUTTON.getValue(), "video_fullscreen_toolbar_button");
            channelNames.put(ViewTypeRegistry.DETAIL_IMAGE.getValue(), "detail_image");
            channelNames.put(ViewTypeRegistry.DETAIL_IMAGE_IMMERSIVE.getValue(), "detail_image_immersive");
            channelNames.put(ViewTypeRegistry.DETAIL_IMAGE_IMMERSIVE_BUTTON.getValue(), "detail_image_immersive_button");
            channelNames.put(ViewTypeRegistry.TOP_VIEW_BUTTON.getValue(), "top_view_button");
            channelNames.put(ViewTypeRegistry.INVITE_REWARD.getValue(), "invite_reward");
            channelNames.put(ViewTypeRegistry.INVITE_BAR.getValue(), "invite_bar");
            channelNames.put(ViewTypeRegistry.SHARE_TO_FRIEND_BTN.getValue(), "share_to_friend_btn");
            // These positions are reported under their own value
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_FIRST.getValue(), ViewTypeRegistry.VERBATIM_POSITION_FIRST.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_SECOND.getValue(), ViewTypeRegistry.VERBATIM_POSITION_SECOND.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_THIRD.getValue(), ViewTypeRegistry.VERBATIM_POSITION_THIRD.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_FOURTH.getValue(), ViewTypeRegistry.VERBATIM_POSITION_FOURTH.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_FIFTH.getValue(), ViewTypeRegistry.VERBATIM_POSITION_FIFTH.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_SIXTH.getValue(), ViewTypeRegistry.VERBATIM_POSITION_SIXTH.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_SEVENTH.getValue(), ViewTypeRegistry.VERBATIM_POSITION_SEVENTH.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_EIGHTH.getValue(), ViewTypeRegistry.VERBATIM_POSITION_EIGHTH.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_NINTH.getValue(), ViewTypeRegistry.VERBATIM_POSITION_NINTH.getValue());
            channelNames.put(ViewTypeRegistry.VERBATIM_POSITION_TENTH.getValue(), ViewTypeRegistry.VERBATIM_POSITION_TENTH.getValue());
            channelNames.put(ViewTypeRegistry.WEB_VIEW.getValue(), "web_view");
            channelNames.put(ViewTypeRegistry.HOMEPAGE_LIST.getValue(), "homepage_list");
        }

        @SerializedName("platform") public String mPlatform;

        @SerializedName("position") public String mPosition;

        /**
         * Boxed, so it can be left null, unlike the primitive mIsLink and mIsSilent, which default
         * to 0.
         */
        @SerializedName("side_banner") public Integer mSideBanner;
        @SerializedName("fake_group_real_share") public Integer mFakeGroupRealShare;

        @SerializedName("is_link") public int mIsLink;
        @SerializedName("system_share_channel") public String mSystemShareChannel;

        @SerializedName("is_silent") public int mIsSilent;

        @Override
        public String getTagName() {
            return "rt_share_to_platform";
        }
    }

    public static class RtPostCommentEvent extends BaseV3Event {
        @SerializedName("is_crawled") public int isCrawled;
        @SerializedName("position") public String mPosition;

        @Override
        public String getTagName() {
            return "rt_post_comment";
        }
    }

    // Builds on StatEventParams.CommentBaseEvent rather than directly on BaseV3Event, and adds
    // login status and position.
    public static class RtWriteCommentEvent extends StatEventParams.CommentBaseEvent {
        @SerializedName("login_status") public int loginStatus;
        @SerializedName("position") public String mPosition;

        @Override
        public String getTagName() {
            return "rt_write_comment";
        }
    }

    public static class ArticleCommentAreaStayEvent extends BaseV3Event {
        @SerializedName("article_comment_impr_count") public Integer commentImprCount;
        @SerializedName("article_comment_count") public Integer commentCount;
        /**
         * A Double, unlike the Long durations of the impression and stay events.
         */
        @SerializedName(value = "duration") public Double duration;

        @Override
        public String getTagName() {
            return "article_comment_area_stay";
        }
    }

    public static class RtLikeEvent extends BaseV3Event {

        @Override
        public String getTagName() {
            return "rt_like";
        }
    }

    public static class RtBuryEvent extends BaseV3Event {

        @Override
        public String getTagName() {
            return "rt_bury";
        }
    }

    public static class RtFavouriteEvent extends BaseV3Event {
        /**
         * Maps legacy position labels such as "Bottom Bar" to values such as bottom_bar for
         * mPosition. Unlisted labels yield null from get.
         */
        public static final Map<String, String> articleMenuNames = new HashMap<>();

        static {
            articleMenuNames.put("Article Menu", "article_menu");
            articleMenuNames.put("Bottom Bar", "bottom_bar");
            articleMenuNames.put("Floating Window", "floating_window");
        }

        @SerializedName("position") public String mPosition;

        @Override
        public String getTagName() {
            return "rt_favourite";
        }
    }

    // Extends StatEventParams.MediaBaseEvent and adds the media name.
    public static class RtFollowEvent extends StatEventParams.MediaBaseEvent {
        @SerializedName("media_name") public String mMediaName;

        @Override
        public String getTagName() {
            return "rt_follow";
        }
    }

    // Takes its fields from StatEventParams.VideoProgressBaseEvent, as VideoOverEvent does, and
    // differs from it only by its tag.
    public static class VideoOverSliceEvent extends StatEventParams.VideoProgressBaseEvent {
        @Override
        public String getTagName() {
            return "video_over_slice";
        }
    }

    public static class VideoPlayEvent extends StatEventParams.VideoBaseEvent {
        @SerializedName("pre_leech_hit") public String mPreLeechHit;

        @Override
        public String getTagName() {
            return "video_play";
        }
    }

    public static class VideoOverEvent extends StatEventParams.VideoProgressBaseEvent {
        @Override
        public String getTagName() {
            return "video_over";
        }
    }

    // Extends BaseV3Event directly, unlike VideoPlayEvent, and declares its own pre_leech_hit
    // field.
    public static class GifPlayEvent extends BaseV3Event {
        @SerializedName("pre_leech_hit") public String mPreLeechHit;

        @Override
        public String getTagName() {
            return "gif_play";
        }
    }

    // Differs from GifOverEvent only by its tag; both take their fields from
    // StatEventParams.GifBaseEvent.
    public static class GifOverSliceEvent extends StatEventParams.GifBaseEvent {
        @Override
        public String getTagName() {
            return "gif_over_slice";
        }
    }

    public static class GifOverEvent extends StatEventParams.GifBaseEvent {
        @Override
        public String getTagName() {
            return "gif_over";
        }
    }

    public static class RtDislikeEvent extends BaseV3Event {
        @SerializedName("position") public String mPosition;
        @SerializedName("article_dislike_reasons") public String mArticleDislikeReasons;

        @Override
        public String getTagName() {
            return "rt_dislike";
        }
    }

    // Adds group and item ids for the push events. It returns null as its tag, so each subclass
    // below supplies its own. itemId starts as an empty string, while groupId starts as null.
    public static class BaseItemEvent extends BaseV3Event {
        @SerializedName("group_id") public String groupId;
        @SerializedName("item_id") public String itemId = "";
        
        @Override
        public String getTagName() {
            return null;
        }
    }

    // Reported as push_show. mIsAutoHide is boxed, so it may be left null.
    public static class PushShowEvent extends BaseItemEvent {
        @SerializedName("enter_from") public String enterFrom;
        @SerializedName("is_auto_hide") public Integer mIsAutoHide;

        @Override
        public String getTagName() {
            return "push_show";
        }
    }

    // Adds no fields beyond group_id and item_id.
    public static class PushReceiveEvent extends BaseItemEvent {
        @Override
        public String getTagName() {
            return "push_receive";
        }
    }

    public static class PushClickEvent extends BaseItemEvent {
        @SerializedName("enter_from") public String enterFrom;

        @Override
        public String getTagName() {
            return "push_click";
        }
    }

    public EventNames() {

    }
}
