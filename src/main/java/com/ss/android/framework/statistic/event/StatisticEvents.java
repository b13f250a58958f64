/*
 * Groups the event and parameter types of the statistics layer as nested classes. Each type's
 * fields carry @SerializedName annotations that set their JSON keys, and getTagName fixes the
 * event name. Some types also return true from triggerEventReport or convert themselves to a V3
 * event in toV3. The CombinedEvent subclasses without a tag name hold parameters only, and
 * NetworkStateEvent adds device network state to its JSON as each object is emitted.
 */
package com.ss.android.framework.statistic.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.stats.NotifyStatEvents;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class StatisticEvents {

    public static class GcmRegistrationSuccessEvent extends AbstractEvent {
        /**
         * Map the legacy display values of Triggered By and Cause to the snake_case values of the
         * V3 push event, and a value missing from a table maps to null. Both tables are filled
         * once in the static block and shared with GcmRegistrationFailureEvent.
         */
        protected static Map<String, String> TRIGGER_NAMES = new HashMap<>();
        protected static Map<String, String> CAUSE_NAMES;

        static {
            TRIGGER_NAMES.put("Job", "job");
            TRIGGER_NAMES.put("Foreground", "foreground");
            TRIGGER_NAMES.put("Gcm Notify", "gcm_notify");
            TRIGGER_NAMES.put("Notify Enabled", "notify_enabled");
            TRIGGER_NAMES.put("Sdk Register", "sdk_register");
            CAUSE_NAMES = new HashMap<>();
            CAUSE_NAMES.put("Api Result Failure", "api_result_failure");
            CAUSE_NAMES.put("Get Token Empty", "get_token_empty");
            CAUSE_NAMES.put("Api Post Failure", "api_post_failure");
            CAUSE_NAMES.put("Get Token Failure", "get_token_failure");
            CAUSE_NAMES.put("User Not Active", "user_not_active");
            CAUSE_NAMES.put("Undefined", "undefined");
        }

        @SerializedName("Triggered By")
        public String mTriggeredBy;
        @SerializedName("Is First Send")
        public Boolean mIsFirstSend;
        @SerializedName("Request")
        public String mRequest;

        @SerializedName("fcm enabled")
        public Boolean fcmEnabled;

        @Override
        public String getTagName() {
            return "GCM Registration Success";
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            NotifyStatEvents.PushRegisterEvent result = new NotifyStatEvents.PushRegisterEvent();
            result.mTriggerBy = TRIGGER_NAMES.get(mTriggeredBy);
            result.mIsSuccess = 1;
            result.mOriginEvent = this;
            result.mRequest = mRequest;
            return result;
        }
    }

    /**
     * Inherits the trigger, first-send and request fields and both lookup tables, and adds the
     * failure cause and message.
     */
    public static class GcmRegistrationFailureEvent extends GcmRegistrationSuccessEvent {
        @SerializedName("Cause")
        public String mCause;
        @SerializedName("Message")
        public String mMessage;

        @Override
        public String getTagName() {
            return "GCM Registration Failure";
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            NotifyStatEvents.PushRegisterEvent result = new NotifyStatEvents.PushRegisterEvent();
            result.mTriggerBy = TRIGGER_NAMES.get(mTriggeredBy);
            result.mCause = CAUSE_NAMES.get(mCause);
            if (!TextUtils.isEmpty(mMessage)) {
                result.mMessage = mMessage.toLowerCase();
            }
            result.mIsSuccess = 0;
            result.mRequest = mRequest;
            result.mOriginEvent = this;
            return result;
        }
    }

    public static class AppRegisterEvent extends AbstractEvent {

        @Override
        public String getTagName() {
            return "App Register";
        }
    }

    /**
     * Parameter holder with no tag name. Its keys all begin with Source, one of the two prefixes
     * EventReporter.mergeParams checks for.
     */
    public static class SourceParams extends CombinedEvent {
        @SerializedName("Source")
        public String mSource;
        @SerializedName("Source Article Type")
        public int mSourceArticleType;
        @SerializedName("Source Channel")
        public String mSourceChannel;
        @SerializedName("Source Channel Parameter")
        public String mSourceChannelParameter;
        @SerializedName("Source Section")
        public String mSourceSection;
        @SerializedName("Source Source ID")
        public long mSourceSourceId;
        @SerializedName("Source Tab")
        public String mSourceTab;
    }

    /**
     * Counterpart of SourceParams whose keys begin with View. mergeParams copies such keys
     * unchanged for view params and renames them to Source for source params.
     */
    public static class ViewParams extends CombinedEvent {
        @SerializedName("View")
        public String mView;
        @SerializedName("View Article Type")
        public int mViewArticleType;
        @SerializedName("View Channel")
        public String mViewChannel;
        @SerializedName("View Channel Parameter")
        public String mViewChannelParameter;
        @SerializedName("View Source ID")
        public long mViewSourceId;
        @SerializedName("View Tab")
        public String mViewTab;

    }

    public static class AppEnterEvent extends AbstractEvent {

        @SerializedName("Enter Page")
        public String mEnterPage;

        @Override
        public String getTagName() {
            return "App Enter";
        }
    }

    public static class AppExitEvent extends AbstractEvent {

        @SerializedName("Stay Time")
        public double mStayTime;
        @SerializedName("Exit Page")
        public String mExitPage;
        @SerializedName("Page Stay Sum")
        public double mPageStaySum;

        @Override
        public String getTagName() {
            return "App Exit";
        }
    }

    public static class AppStayEvent extends AbstractEvent {

        @SerializedName("Stay Time")
        public double mStayTime;
        @SerializedName("Page Stay Sum")
        public double mPageStaySum;
        @SerializedName("Leave Page")
        public String mLeavePage;

        @Override
        public String getTagName() {
            return "App Stay";
        }

        /**
         * The true flag travels through EventReporter.reportEvent to logEvent unchanged, and
         * AppActiveEvent returns the same.
         */
        @Override
        public boolean triggerEventReport() {
            return true;
        }
    }

    public static class PageStayEvent extends AbstractEvent {
        @SerializedName("Stay Time")
        public double mStayTime;
        @SerializedName("Page")
        public String mPage;

        @Override
        public String getTagName() {
            return "Page Stay";
        }
    }

    public static class AppActiveEvent extends AbstractEvent {

        @SerializedName("App Launch By")
        public String mAppLaunchBy;
        @SerializedName("Enter Page")
        public String mEnterPage;
        @SerializedName("Elapsed Time")
        public double mElapsedTime;
        @SerializedName("Badge Number")
        public int mBadgeNumber;

        @Override
        public String getTagName() {
            return "App Active";
        }

        @Override
        public boolean triggerEventReport() {
            return true;
        }

        @Override
        public BaseV3Event toV3(EventParams eventParams) {
            return buildV3Event(eventParams);
        }

        /**
         * Builds the launch event in a fixed order. First the launch parameters derived from
         * eventParams go in through combineMapV3, which also expands any embedded JSON-string
         * entries. Then the mapped launch method and the badge number are set on the result. Of
         * this event's own fields, only mAppLaunchBy and mBadgeNumber reach the V3 event.
         */
        public StatEventParams.EnterLaunchEvent buildV3Event(EventParams eventParams) {
            StatEventParams.EnterLaunchEvent result = new StatEventParams.EnterLaunchEvent();
            Map<String, Object> args = EventParamUtils.launchParams(eventParams, null);
            result.combineMapV3(args);
            result.mLaunchMethod = StatEventParams.mapValue(StatEventParams.EnterLaunchEvent.CLICK_LAUNCH_NAMES, mAppLaunchBy);
            result.mBadgeNumber = mBadgeNumber;
            result.mOriginEvent = this;
            return result;
        }
    }

    public static class NetworkStateEvent extends CombinedEvent {

        @SerializedName("Event Index")
        public long mEventIndex;
        @SerializedName("Login Status")
        public int mLoginStatus;
        @SerializedName("Notification Status")
        public int mNotificationStatus;
        @SerializedName("Network is Available")
        public Boolean mIsAvailable;
        @SerializedName("Network is Connected")
        public Boolean mIsConnected;


        /**
         * Adds a map stage to mCurrentJson rather than changing JSON now, so the network values
         * are read when each object is emitted, not when this method runs. Each call adds another
         * stage, and the context is captured once, at call time.
         */
        public void appendNetworkInfo() {
            final Context context = AppContextHolder.getContext();
            mCurrentJson = mCurrentJson.map(new Func1<JSONObject, JSONObject>() {
                @Override
                public JSONObject call(JSONObject jsonObject) {
                    try {
                        jsonObject.put("Network Access", NetworkUtils.getNetworkAccessType(context));
                        jsonObject.put("Network Radio", NetworkServiceHelper.getNetworkSubtypeName(context));
                        jsonObject.put("Network Carrier", NetworkServiceHelper.getNetworkOperator(context));
                        // The inner catch swallows any Throwable from the connectivity lookup. If
                        // it fails, the access, radio and carrier keys survive and only the two
                        // status keys go missing. With no active network, both status keys are
                        // false.
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            // If the emitted object already holds these keys, for example from the
                            // matching fields above, put overwrites them.
                            jsonObject.put("Network is Available", activeNetworkInfo != null && activeNetworkInfo.isAvailable());
                            jsonObject.put("Network is Connected", activeNetworkInfo != null && activeNetworkInfo.isConnected());
                        } catch (Throwable ignore) {

                        }
                    } catch (JSONException e) {
                        // A JSONException stops at the first failing put, and the object is still
                        // returned with whatever keys were added before it.
                        e.printStackTrace();
                    }
                    return jsonObject;
                }
            });
        }
    }

    public static class SettingInstantSwitchEvent extends AbstractEvent {

        @SerializedName("Switch Value")
        public String mSwitchValue;

        @Override
        public String getTagName() {
            return "Setting Instant Switch";
        }
    }

    /**
     * Parameter holder whose keys are snake_case without a View or Source prefix, so mergeParams
     * would prefix every one of them if these params were passed as its parent.
     */
    public static class ArticleParams extends CombinedEvent {
        @SerializedName("article_class")
        public String mArticleClass;
        @SerializedName("article_sub_class")
        public String mArticleSubClass;
        @SerializedName("enter_from")
        public String mEnterFrom;
        @SerializedName("topic_id")
        public String mTopicId;
        @SerializedName("media_id")
        public String mMediaId;
        @SerializedName("theme")
        public String mTheme;
        @SerializedName("impr_id")
        public String mImprId;
        @SerializedName("log_pb")
        public String mLogPb;


        @Override
        public Observable<JSONObject> getObservable() {
            // Adds nothing to CombinedEvent.getObservable.
            return super.getObservable();
        }
    }


    /** The monitor's memory sample (PerfReporter). */
    public static class RamEvent extends AbstractEvent {
        @SerializedName("ram")
        public long ram;
        @SerializedName("status")
        public String status;

        public RamEvent(long ram, String status) {
            this.ram = ram;
            this.status = status;
        }

        @Override
        public String getTagName() {
            return "ram_occupy";
        }
    }

    /** The monitor's traffic sample: total in bytes, in and out in KB (PerfReporter). */
    public static class TrafficOccupyEvent extends AbstractEvent {
        @SerializedName("total")
        public long total;
        @SerializedName("in")
        public long in;
        @SerializedName("out")
        public long out;
        @SerializedName("status")
        public String status;

        /**
         * Values are stored as given; no conversion between the byte total and the KB in and out
         * counts happens here.
         */
        public TrafficOccupyEvent(long total, long in, long out, String status) {
            this.total = total;
            this.in = in;
            this.out = out;
            this.status = status;
        }

        @Override
        public String getTagName() {
            return "traffic_occupy";
        }
    }

    /** The monitor's storage sample (PerfReporter). */
    public static class DiskSizeEvent extends AbstractEvent {
        @SerializedName("total")
        public long total;
        @SerializedName("internal")
        public long internal;
        @SerializedName("external")
        public long external;

        /**
         * The total is stored as given, not computed from internal and external.
         */
        public DiskSizeEvent(long total, long internal, long external) {
            this.total = total;
            this.internal = internal;
            this.external = external;
        }

        @Override
        public String getTagName() {
            return "disk_size";
        }
    }
}
