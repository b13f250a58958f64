/*
 * Holds the settings and content of one push notification. It is filled either by Gson through the
 * SerializedName keys, or by fromJson/fromJsonString from server JSON, where top-level keys give
 * identity and link and a nested "extra" object gives display, sound, image, delay and abstract
 * options. fromJson also derives some values: the int id from the long rule id, the view type and
 * log extra from query parameters of open_url, and three int colors from their strings.
 * Per-delivery flags such as local pull, delay show and auto hide on show live in MessageExtras,
 * which copy rebuilds so a clone gets its own instance.
 */
package com.ss.android.application.app.notify.push;

import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class PushMessage implements Cloneable {

    private static final transient String TAG = "a";

    /**
     * Set by fromJson through typeFromString, so a missing or unrecognised "type" gives 0.
     */
    @SerializedName("type") @Deprecated public int type;

    // Group id
    @SerializedName("group_id") public long groupId;

    // Data related
    @SerializedName("title") public String title;
    @SerializedName("content") public String text;

    // Rule related
    @SerializedName("message_rule_id") public long mRuleId;
    /**
     * fromJson sets this by narrowing mRuleId to int, which keeps only the low 32 bits: a rule id
     * of 4294967297 gives 1.
     */
    @SerializedName("id") public int id;
    /**
     * Nonzero makes isPassThrough true; fromJson uses 1 when the key is absent.
     */
    @SerializedName("pass_through") public int passThrough;
    @SerializedName("push_extra") public String pushExtra;
    @SerializedName("impr_id") public long imprId;

    // Logic related
    @SerializedName("open_url") public String openUrl;
    @SerializedName("is_floating_mode") public boolean isFloatingMode;
    @SerializedName("floating_window_mode") public int floatWindowMode;
    @SerializedName("floating_window_style") public int mFloatingWindowStyle;
    /**
     * fromJson takes this from the push_view query parameter of openUrl, with "common_push" when
     * there is none; "interaction" makes isInteractionPush true.
     */
    @SerializedName("push_view") public String pushViewType;
    @SerializedName("log_extra") public String logExtra;
    @SerializedName("filter") public int filter;

    @SerializedName("sound") public boolean useSound = true;


    // Extra Related.
    @SerializedName("preload_article") public int preloadArticle;
    @SerializedName("use_app_name_for_empty_title") public int useAppNameForEmptyTitle = 1;

    // Style Related

    @SerializedName("led_on") public int ledOn = 1000;
    @SerializedName("led_off") public int ledOff = 2500;
    @SerializedName("led_color") public int ledColor = 0xff0000ff;
    /**
     * These three int colors stay Integer.MAX_VALUE unless fromJson parses a non-empty matching
     * color string.
     */
    @SerializedName("bg_color") public int bgColor = Integer.MAX_VALUE;
    @SerializedName("title_color") public int titleColor = Integer.MAX_VALUE;
    @SerializedName("text_color") public int textColor = Integer.MAX_VALUE;

    /**
     * Raw color strings that fromJson reads from "extra" and turns into the int colors with
     * Color.parseColor; being private, only Gson or fromJson set them.
     */
    @SerializedName("bg_color_s") private String bgColorStr = " ";
    @SerializedName("title_color_s") private String titleColorStr = " ";
    @SerializedName("content_color_s") private String textColorStr = " ";

    // badge
    @SerializedName("badge") public int badgeCount = -1;
    /**
     * Milliseconds; fromJson multiplies the seconds value of "lightup" by 1000.
     */
    @SerializedName("lightup") public int lightUpScreenDuration = 0;


    /**
     * Holds a priorityFromString result from -2 to 2; isLowPriority is true for -1 and -2.
     */
    @SerializedName("priority") public int priority = 0;/*low, high, min*/
    @SerializedName("vibrate") public boolean useVibrate = true;
    @SerializedName("led") public boolean useLed;
    @SerializedName("imprft") public boolean enableImprFilter = false;
    @SerializedName("alertft") public boolean alertft;
    @SerializedName("auto_hide") public boolean autoHide;
    @SerializedName("alert2notify") public boolean alert2notify;
    @SerializedName("small_image_timeout") public double smallImageTimeout;

    @SerializedName("style") public int style = 0;
    @SerializedName("disable_drag_down") public boolean disableDragDown = false;

    @SerializedName("has_image") public boolean hasImage;
    @SerializedName("show_large_image") public boolean showLargeImage;
    @SerializedName("large_image_url") public String largeImageUrl;
    @SerializedName("small_image_url") public String smallImageUrl;

    // Video Information
    @SerializedName("is_video") public boolean isVideo;
    /** Whether the screen was on when the message arrived (set when it is shown, not sent). */
    public transient boolean wasScreenOn;
    @SerializedName("duration") public int videoDuration;
    @SerializedName("is_show_video_style") public boolean showVideoStyle;

    @SerializedName("push_article_class") public String mPushArticleClass = null;
    @SerializedName("push_article_type") public String mPushArticleType = null;

    @SerializedName("show_origin_scale_image") public boolean showOriginScaleImage;

    @SerializedName("delay_show_strategy_type") public int delayShowStrategyType;
    @SerializedName("delay_show_interval") public long delayShowInterval;
    @SerializedName("delay_show_timeout") public long delayShowTimeout;
    @SerializedName("delay_show_type") public long delayShowType;
    @SerializedName("small_image_large_style") public int mSmallImageLargeStyle;
    @SerializedName("disable_logo_icon") public boolean disableSmallLogoIcon;
    @SerializedName("media_id") public long mMediaId;
    @SerializedName("show_right_button") public int mShowRightButton;

    @SerializedName("abstract") public String mAbstract;

    /**
     * -1 means default value.
     */
    @SerializedName("show_abstract") public int mShowAbstract;

    @SerializedName("abstract_line_num") public int mAbstractLineNum;
    @SerializedName("enable_abstract_marquee") public int mEnableAbstractMarquee;
    @SerializedName("enable_content_marquee") public int mEnableContentMarquee;

    @SerializedName("disable_landscape_dragdown") public boolean mDisableLandscapeDragdown;
    @SerializedName("sound_type") public String mSoundType;
    @SerializedName("article_source") public String mArticleSource;
    @SerializedName("push_log_pb") public String mPushLogPb;

    @SerializedName("logo_icon_position") public int mLogoIconPosition;

    /**
     * May be null, in which case the flag getters return false and setAutoHideWhenShow creates it.
     */
    @SerializedName("message_extras") public MessageHandler.MessageExtras mMessageExtras;

    /**
     * Delegates to copy, so callers of clone also get their own MessageExtras.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * super.clone copies every field shallowly, so strings stay shared; only mMessageExtras is
     * swapped for a new object built from the old one, and changes to it on the copy do not reach
     * the original.
     */
    protected PushMessage copy() throws CloneNotSupportedException {
        PushMessage msg = (PushMessage) super.clone();
        msg.mMessageExtras = new MessageHandler.MessageExtras(mMessageExtras);
        return msg;
    }

    /**
     * Returns null instead of throwing when copying fails and logs the error, so callers must
     * check the result.
     */
    public PushMessage safeCopy() {
        PushMessage msg = null;
        try {
            msg = copy();
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
        return msg;
    }

    /**
     * A null argument leaves the message unchanged; malformed JSON or an exception inside fromJson
     * is logged, not thrown, and fields already set before the failure keep their new values.
     */
    public void fromJsonString(String data) {
        if (data == null) return;
        try {
            fromJson(new JSONObject(data));
        } catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    public boolean isFromLocalPull() {
        boolean fromLocalPull = false;
        if (mMessageExtras != null) {
            fromLocalPull = mMessageExtras.mFromLocalPull;
        }

        return fromLocalPull;
    }

    /** The server allows this message to wait for the screen (a delay-show strategy is set). */
    public boolean isDelayAllowed() {
        return delayShowStrategyType != 0;
    }

    public boolean isFromDelayShow() {
        boolean fromDelayShow = false;
        if (mMessageExtras != null) {
            fromDelayShow = mMessageExtras.mFromDelayShow;
        }

        return fromDelayShow;
    }

    /**
     * Keys missing inside "extra" fall back to the defaults written here, but if "extra" itself is
     * absent every field in that block keeps its current value.
     */
    public void fromJson(JSONObject data) {
        groupId = data.optLong("group_id");
        // optString gives an empty string, not null, when the key is absent.
        text = data.optString("content");
        title = data.optString("title");

        // The rule id is read from "id" here, not from the "message_rule_id" key that Gson uses.
        this.mRuleId = data.optLong("id", 0);
        this.id = longToInt(this.mRuleId);
        this.type = typeFromString(data.optString("type", "article"));
        this.passThrough = data.optInt("pass_through", 1);
        this.pushExtra = data.optString("push_extra");
        this.imprId = data.optLong("impr_id");
        this.openUrl = data.optString("open_url");
        this.pushViewType = pushViewTypeFromUrl(this.openUrl);
        this.logExtra = logExtraFromUrl(this.openUrl);
        this.filter = data.optInt("filter", 1);
        // An absent "sound" counts as 1, so sound stays on unless the server sends 0 or less.
        this.useSound = data.optInt("sound", 1) > 0;

        JSONObject extra = data.optJSONObject("extra");

        if (extra != null) {
            this.preloadArticle = extra.optInt("preload_article", 0);
            this.useAppNameForEmptyTitle = extra.optInt("use_app_name_for_empty_title", 1);
            this.bgColorStr = extra.optString("bg_color_s");
            this.titleColorStr = extra.optString("title_color_s");
            this.textColorStr = extra.optString("content_color_s");
            this.largeImageUrl = extra.optString("large_image_url");
            this.smallImageUrl = extra.optString("small_image_url");
            this.isFloatingMode = extra.optBoolean("is_floating_mode", false);
            // isFloatingMode is read first because it picks the default here: floating mode true
            // with no "floating_window_mode" gives 1.
            this.floatWindowMode = extra.optInt("floating_window_mode", this.isFloatingMode ? 1 : 0);
            this.mFloatingWindowStyle = extra.optInt("floating_window_style", 1);

            this.showLargeImage = extra.optBoolean("show_large_image", false);

            this.badgeCount = extra.optInt("badge", -1);
            // Converts seconds to milliseconds and truncates: 2.5 gives 2500, 0.0004 gives 0.
            this.lightUpScreenDuration = (int) (extra.optDouble("lightup", 0) * 1000);

            this.useVibrate = extra.optInt("vibrate", 1) > 0;
            // Options read with -1 as default are off unless the server sends a positive number.
            this.useLed = extra.optInt("led", -1) > 0;
            this.enableImprFilter = extra.optInt("imprft", -1) > 0;

            this.alertft = extra.optInt("alertft", -1) > 0;
            this.autoHide = extra.optInt("auto_hide", -1) > 0;
            // auto_hide forces the "max" priority, 2, and the "priority" key is then ignored.
            if (this.autoHide) {
                this.priority = priorityFromString("max");
            } else {
                this.priority = priorityFromString(extra.optString("priority", "default"));
            }

            this.alert2notify = extra.optInt("alert2notify", -1) > 0;
            this.smallImageTimeout = extra.optDouble("small_image_timeout", -1);

            this.style = extra.optInt("style", 0);
            this.isVideo = extra.optInt("is_video", -1) > 0;
            this.videoDuration = extra.optInt("duration", -1);
            this.showVideoStyle = extra.optInt("is_show_video_style", -1) > 0;
            this.showOriginScaleImage = extra.optInt("show_origin_scale_image", -1) > 0;

            this.delayShowStrategyType = extra.optInt("delay_show_strategy_type", 0);
            this.delayShowInterval = extra.optLong("delay_show_interval", 2);
            this.delayShowTimeout = extra.optLong("delay_show_timeout", -1);
            this.delayShowType = extra.optInt("delay_show_type", 0);

            this.disableSmallLogoIcon = extra.optInt("disable_logo_icon", 0) > 0;
            this.mDisableLandscapeDragdown = extra.optInt("disable_landscape_dragdown", 0) > 0;

            this.mSoundType = extra.optString("sound_type");

            this.mPushArticleClass = extra.optString("push_article_class");
            this.mPushArticleType = extra.optString("push_article_type");

            this.mSmallImageLargeStyle = extra.optInt("small_image_large_style", -1);

            this.mMediaId = extra.optLong("media_id", 0);

            this.mShowRightButton = extra.optInt("show_right_button", 0);

            this.mAbstract = extra.optString("abstract");

            this.mShowAbstract = extra.optInt("show_abstract", -1);

            this.mAbstractLineNum = extra.optInt("abstract_line_num", 1);

            this.mEnableContentMarquee = extra.optInt("enable_content_marquee", -1);
            this.mEnableAbstractMarquee = extra.optInt("enable_abstract_marquee", -1);

            this.mArticleSource = extra.optString("article_source");

            this.mPushLogPb = extra.optString("push_log_pb");

            this.mLogoIconPosition = extra.optInt("logo_icon_position", 0);
        }

        // One try covers all three colors, so a string Color.parseColor rejects leaves that color
        // and any later ones unparsed; the error is logged, not thrown.
        try {
            if (bgColorStr != null && bgColorStr.length() > 0) {
                this.bgColor = Color.parseColor(bgColorStr);
            }

            if (titleColorStr != null && titleColorStr.length() > 0) {
                this.titleColor = Color.parseColor(titleColorStr);
            }

            if (textColorStr != null && textColorStr.length() > 0) {
                this.textColor = Color.parseColor(textColorStr);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
            Logger.logWithThrowable(TAG, "parse", e);
        }
    }

    /**
     * Plain narrowing cast with no range check.
     */
    private int longToInt(long longValue) {
        int intValue = (int) longValue;
        return intValue;
    }

    /**
     * Maps names to 2 for "max" down to -2 for "min"; any other name gives 0. The argument must
     * not be null, since a switch on a null String throws NullPointerException.
     */
    public static int priorityFromString(String priority) {
        switch (priority) {
            case "max":
                return 2;
            case "high":
                return 1;
            case "low":
                return -1;
            case "min":
                return -2;
            case "default":
            default:
                return 0;
        }
    }

    /**
     * Matching ignores case through toLowerCase, so "Channel" gives 1; unrecognised names give 0
     * like "article", and only "unknown" gives -1. A null argument throws NullPointerException.
     */
    public static int typeFromString(String type) {
        switch (type.toLowerCase()) {
            case "article":
                return 0;
            case "channel":
                return 1;
            case "badge":
                return 2;
            case "user":
                return 3;
            case "joke":
                return 4;
            case "unknown":
                return -1;
            default:
                return 0;
        }
    }

    /**
     * An empty url gives "common_push"; a parse failure leaves uri null, which pushViewTypeFromUri
     * also maps to "common_push".
     */
    public static String pushViewTypeFromUrl(String openUrl) {
        if (TextUtils.isEmpty(openUrl)) {
            return "common_push";
        }

        Uri uri = null;
        try {
            uri = Uri.parse(openUrl);
        } catch (Throwable t) {

        }

        return pushViewTypeFromUri(uri);
    }

    /**
     * getQueryParameter returns null for a missing parameter and throws for an opaque,
     * non-hierarchical URI; both cases end in "common_push".
     */
    public static String pushViewTypeFromUri(Uri openUrl) {
        if (openUrl == null) {
            return "common_push";
        }

        String type = "common_push";
        try {
            type = openUrl.getQueryParameter("push_view");
        } catch (Throwable t) {
            Logger.logMessage(TAG, "getPushViewTypeFromUri Error " + t);
        }
        if (TextUtils.isEmpty(type)) {
            type = "common_push";
        }

        return type;
    }

    public boolean isInteractionPush() {
        return isInteraction(this.pushViewType);
    }

    public static boolean isInteraction(String pushViewType) {
        return "interaction".equals(pushViewType);
    }

    /**
     * Parses like pushViewTypeFromUrl but has no fallback: an empty url, a failed parse or a
     * missing log_extra parameter all give null.
     */
    public static String logExtraFromUrl(String openUrl) {
        if (TextUtils.isEmpty(openUrl)) {
            return null;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(openUrl);
        } catch (Throwable t) {

        }

        return logExtraFromUri(uri);
    }

    public static String logExtraFromUri(Uri openUrl) {
        if (openUrl == null) {
            return null;
        }

        String logExtra = null;
        try {
            logExtra = openUrl.getQueryParameter("log_extra");
        } catch (Throwable t) {
            Logger.logMessage(TAG, "getPushViewTypeFromUri Error " + t);
        }
        return logExtra;
    }

    /**
     * Returns the input itself when it is null or empty or when Html.fromHtml throws; otherwise it
     * returns the styled text.
     */
    public static CharSequence parseHtml(String html) {
        CharSequence result = html;
        if (!TextUtils.isEmpty(html)) {
            try {
                result = Html.fromHtml(html);
            } catch (Throwable t) {

            }
        }
        return result;
    }

    public boolean isLowPriority() {
        return this.priority <= -1;
    }

    /**
     * Prefers the large image and otherwise returns the small url even if that is empty or null;
     * hasImageUrl tells whether either is set.
     */
    public String getImageUrl() {
        return !StringUtils.isEmpty(this.largeImageUrl) ? this.largeImageUrl : this.smallImageUrl;
    }

    public boolean hasImageUrl() {
        return !StringUtils.isEmpty(this.largeImageUrl) || !StringUtils.isEmpty(this.smallImageUrl);
    }

    public boolean isPassThrough() {
        return this.passThrough != 0;
    }

    /**
     * This flag is separate from the autoHide field parsed from JSON; it lives in mMessageExtras
     * and is false when there are no extras.
     */
    public boolean isAutoHideWhenShow() {
        return (mMessageExtras == null) ? false : mMessageExtras.isAutoHideWhenShow;
    }

    /**
     * Creates MessageExtras on first use, so the flag getters then read real extras instead of
     * defaulting to false.
     */
    public void setAutoHideWhenShow(boolean autoHide) {
        if (mMessageExtras == null) {
            mMessageExtras = new MessageHandler.MessageExtras();
        }
        mMessageExtras.isAutoHideWhenShow = autoHide;
    }
}
