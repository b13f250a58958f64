/*
 * Builds the analytics payloads sent across an ad's lifecycle: request, slot fill, show, click,
 * mute, dislike, playback, skip, error and close. Each event is a Gson-annotated object whose
 * field names map to report keys, and getTagName supplies the event name. The classes stack their
 * data in layers: AbstractAdEvent adds the ad flag, AdContextEvent copies identifiers and
 * placement data from an AdItem, and AdCreativeEvent adds creative fields. Most leaf constructors
 * then merge the item's category parameters with combineMapV3, after the superclass has filled its
 * fields. Four events take no AdItem: three are filled field by field by the caller, and
 * PackageFoundEvent merges a JSON object.
 */
package com.ss.android.application.article.ad.event;

import com.google.gson.annotations.SerializedName;
import com.ss.android.ad.listener.ActionEvent;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.DislikeConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AdEvents {


    // Root of the ad events; the final field below makes every payload built from a subclass carry
    // _ad_flag set to 1.
    public static abstract class AbstractAdEvent extends BaseV3Event {
        @SerializedName("_ad_flag")
        public final int mAdFlag = 1;
    }

    // Shared context for events tied to one ad item; its protected fields are serialized under
    // their SerializedName keys and are set only by the constructor below.
    public static abstract class AdContextEvent extends AbstractAdEvent {
        @SerializedName("log_pb")
        protected String mLogPb;

        @SerializedName("impr_id")
        protected String mImprId;

        @SerializedName("aid")
        protected String mAdId;

        @SerializedName("ad_position")
        protected String mAdPosition;

        @SerializedName("ad_slot_type")
        protected String mAdPlacementType;

        @SerializedName("ad_placement_id")
        protected String mAdPlacementId;

        @SerializedName("ad_style")
        protected int mAdStyle;

        @SerializedName("ad_substyle")
        protected int mAdSubstyle;

        @SerializedName("ad_platform")
        protected String mAdPlatform;

        @SerializedName("ad_type")
        protected String mAdType;

        /**
         * Stays cpm for every event, because the constructor never copies a pricing type from the
         * item.
         */
        @SerializedName("ad_pricing_type")
        protected String mAdPriceType = "cpm";

        @SerializedName("ad_provider_id")
        protected int mAdProviderId;

        /**
         * Marked transient, so Gson leaves this raw log extra out of the serialized fields; its
         * content reaches the payload only through the combineJsonObjectV3 call in the
         * constructor.
         */
        protected transient String extraJson;

        public AdContextEvent(AdItem adItem) {
            // A null item leaves every field at its default (strings null, ints 0, pricing cpm)
            // and skips the extra merge, so the event can still be built.
            if (adItem == null) return;

            mLogPb = adItem.logPb;
            extraJson = adItem.logExtra;
            mImprId = adItem.imprId;
            mAdId = adItem.adId;
            mAdPosition = adItem.getPlacementCategory();
            mAdPlacementType = adItem.placementId;
            mAdPlacementId = adItem.adTag;
            mAdStyle = adItem.adStyle;
            mAdSubstyle = adItem.adSubstyle;
            mAdPlatform = adItem.getTemplateType();
            mAdType = adItem.getAdTypeName();
            mAdProviderId = adItem.getType();

            // Runs last, after every field is copied, and merges the item's log extra into the
            // event through the base class.
            combineJsonObjectV3(extraJson);
        }
    }

    // Adds the ad's creative attributes on top of the context fields; the superclass constructor
    // runs first, so with a null item both layers keep their defaults.
    public abstract static class AdCreativeEvent extends AdContextEvent {
        @SerializedName("click_url")
        protected String mAdClickUrl;

        @SerializedName("title")
        protected String mAdTitle;

        @SerializedName("body")
        protected String mAdBody;

        @SerializedName("image_url")
        protected String mAdImgeUrl;

        @SerializedName("icon_url")
        protected String mAdIconUrl;

        @SerializedName("call_to_action")
        protected String mAdCallToAction;

        @SerializedName("advertiser")
        protected String mAdAdvertiser;

        @SerializedName("rating")
        protected float mAdRating;

        public AdCreativeEvent(AdItem adItem) {
            super(adItem);
            if (adItem == null) return;

            mAdClickUrl = adItem.getDeepLinkUrl();
            mAdTitle = adItem.getAdId();
            mAdBody = adItem.getLabel();
            mAdImgeUrl = adItem.getCreativeId();
            mAdIconUrl = adItem.getSourceName();
            mAdCallToAction = adItem.getImageUrl();
            mAdAdvertiser = adItem.getWebUrl();
            mAdRating = adItem.getRating();
        }
    }

    // Carries the context fields, the creative fields and the category-only parameters, and is
    // reported under ad_show.
    public static class AdShowEvent extends AdCreativeEvent {
        public AdShowEvent(AdItem adItem) {
            super(adItem);

            // Runs after super(adItem), so the category parameters are merged into a payload whose
            // fields are already set; most leaf constructors below end with this same call.
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_show";
        }

    }

    // Extends AdContextEvent rather than AdCreativeEvent, so its payload has the placement and
    // identifier keys but no creative keys such as title or click_url.
    public static class AdSlotShowEvent extends AdContextEvent {
        public AdSlotShowEvent(AdItem adItem) {
            super(adItem);

            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_slot_show";
        }
    }

    public static class AdMuteClickEvent extends AdCreativeEvent {

        @SerializedName("set_mute")
        int mIsMute;

        public AdMuteClickEvent(AdItem adItem, boolean isMute) {
            super(adItem);
            // The flag is serialized as an int: true becomes 1 and false becomes 0.
            mIsMute = isMute ? 1 : 0;
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_mute_click";
        }
    }

    // Same payload shape as AdShowEvent, reported under ad_sdk_show instead.
    public static class AdSdkShowEvent extends AdCreativeEvent {
        public AdSdkShowEvent(AdItem adItem) {
            super(adItem);

            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_sdk_show";
        }

    }

    public static class AdSelfMotionShowEvent extends AdCreativeEvent {
        public AdSelfMotionShowEvent(AdItem adItem) {
            super(adItem);

            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_self_motion_show";
        }
    }

    public static class AdClickEvent extends AdCreativeEvent {
        public AdClickEvent(AdItem adItem) {
            super(adItem);

            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_click";
        }
    }

    // Extends BaseV3Event directly, so it has no _ad_flag and none of the AdItem fields.
    // is_ad_event and tag are fixed constants, while log_extra, category and value are public and
    // left for the caller to set.
    public static class RealtimeClickEvent extends BaseV3Event {

        @SerializedName("log_extra")
        public String mLogExtra;

        @SerializedName("is_ad_event")
        public final String mIsAdEvent = "1";

        @SerializedName("tag")
        public final String mTag =  "realtime_ad";

        @SerializedName("category")
        public String mCategory;

        @SerializedName("value")
        public String mValue;

        @Override
        public String getTagName() {
            return "realtime_click";
        }
    }


    // Context-only payload with the category merge, like AdSlotFillEvent, AdCloseEvent and the
    // other AdContextEvent leaves below.
    public static class AdDisappearEvent extends AdContextEvent {
        public AdDisappearEvent(AdItem adItem) {
            super(adItem);
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_disappear";
        }
    }

    public static class AdSlotFillEvent extends AdContextEvent {
        public AdSlotFillEvent(AdItem adItem) {
            super(adItem);
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_slot_fill";
        }
    }

    // Has no AdItem constructor, so the payload holds only _ad_flag and the ad_slot_type that the
    // caller assigns.
    public static class AdSlotReceiveEvent extends AbstractAdEvent {
        @SerializedName("ad_slot_type")
        public String adSlotType;

        @Override
        public String getTagName() {
            return "ad_slot_receive";
        }
    }

    public static class AdCloseEvent extends AdContextEvent {
        /**
         * Not set by the constructor; it stays 0 unless the caller assigns it before the event is
         * reported.
         */
        @SerializedName("duration")
        public long mDuration;

        public AdCloseEvent(AdItem adItem) {
            super(adItem);
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_close";
        }
    }

    public static class AdDislikeClickEvent extends AdContextEvent {
        public AdDislikeClickEvent(AdItem adItem) {
            super(adItem);
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_dislike_click";
        }
    }

    public static class AdDislikeSubmitEvent extends AdContextEvent {

        /**
         * No method here sets the state; the caller assigns it directly.
         */
        @SerializedName("ad_dislike_submit_state")
        public String mSubmitState;

        @SerializedName("ad_dislike_submit_reason")
        public String mSubmitReason;

        public AdDislikeSubmitEvent(AdItem adItem) {
            super(adItem);

            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        /**
         * Stores the option's type converted to text with String.valueOf, so the reason is always
         * serialized as a string.
         */
        public void setDislikeReason(DislikeConfig.DislikeOption dislike) {
            mSubmitReason = String.valueOf(dislike.type);
        }

        /**
         * Builds a new map that holds only the two dislike fields under their serialized keys,
         * without the context fields or the merged parameters. A field that was never set goes in
         * as a null value, which HashMap accepts.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("ad_dislike_submit_state", mSubmitState);
            map.put("ad_dislike_submit_reason", mSubmitReason);
            return map;
        }

        @Override
        public String getTagName() {
            return "ad_dislike_submit_click";
        }
    }

    public static class AdPlayStartEvent extends AdContextEvent {
        public AdPlayStartEvent(AdItem adItem) {
            super(adItem);
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(),null));
        }

        @Override
        public String getTagName() {
            return "ad_play_start";
        }
    }

    public static class AdSkipEvent extends AdContextEvent {
        public AdSkipEvent(AdItem adItem) {
            super(adItem);
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(),null));
        }

        @Override
        public String getTagName() {
            return "ad_skip";
        }
    }

    public static class AdErrorEvent extends AdContextEvent {
        @SerializedName("error_code")
        public int errorCode;

        @SerializedName("error_message")
        public String errorMessage;

        public AdErrorEvent(AdItem adItem, ActionEvent event) {
            super(adItem);
            // A null event leaves error_code at 0 and error_message null, and the category merge
            // still runs.
            if (event != null) {
                this.errorCode = event.getType();
                this.errorMessage = event.getUrl();
            }
            combineMapV3(EventParamUtils.categoryOnlyParams(adItem.getEventParamHelper(), null));
        }

        @Override
        public String getTagName() {
            return "ad_error";
        }
    }

    // Each value has two fields, one under a spaced, capitalized key and one under a snake_case
    // key. Nothing copies between them, so the caller must set both for both keys to carry the
    // value.
    public static class AdRequestEvent extends AbstractAdEvent {
        @SerializedName("AD Slot Type")
        public String mAdSlotType;
        @SerializedName("ad_slot_type")
        public String mAdSlotTypeV3;

        @SerializedName("AD Provider Id")
        public int mAdProviderId;
        @SerializedName("ad_provider_id")
        public int mAdProviderIdV3;

        @SerializedName("AD Request Time")
        public double mAdRequestTime;
        @SerializedName("ad_request_time")
        public double mAdRequestTimeV3;

        @SerializedName("Request Status")
        public String mRequestStatus;
        @SerializedName("request_status")
        public String mRequestStatusV3;

        @SerializedName("Error Message")
        public String mErrorMessage;
        @SerializedName("error_message")
        public String mErrorMessageV3;

        @SerializedName("AD Slot")
        public String mAdSlot;
        @SerializedName("ad_slot")
        public String mAdSlotV3;

        @Override
        public String getTagName() {
            return "ad_request";
        }
    }

    public static class PackageFoundEvent extends AbstractAdEvent {

        public PackageFoundEvent(JSONObject getCategoryParams) {
            // A null object is skipped, which leaves _ad_flag as the only field this class sets.
            if (getCategoryParams != null) {
                combineJsonObjectV3(getCategoryParams);
            }
        }

        @Override
        public String getTagName() {
            return "package_found";
        }
    }
}
