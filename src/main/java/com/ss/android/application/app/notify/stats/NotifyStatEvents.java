/*
 * Groups the analytics events for push filtering, delayed-show failures, badges, alarms, push
 * registration, local push, sender and status requests, payload debugging and screen lighting.
 * Each subclass gives a fixed event name through getTagName, and its @SerializedName annotations
 * set the JSON keys Gson writes for its public fields. Those keys and names are what the reporting
 * side sees, so Java fields can be renamed but the annotation values and tag strings must stay as
 * they are.
 */
package com.ss.android.application.app.notify.stats;

import com.google.gson.annotations.SerializedName;

import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventNames;

public class NotifyStatEvents {
    /**
     * Unlike the others this extends EventNames.BaseItemEvent, and it adds no fields of its own.
     */
    public static class PushFilterEvent extends EventNames.BaseItemEvent {
        @Override
        public String getTagName() {
            return "push_filter";
        }
    }

    public static class PushDelayShowFailEvent extends BaseV3Event {

        @SerializedName("screen_on_duration")
        public int screenOnDuration;

        @SerializedName("fail_type")
        public String mFailType;

        @Override
        public String getTagName() {
            return "push_delay_show_fail";
        }
    }

    public static class BadgeShowEvent extends BaseV3Event {
        /**
         * Both are primitive ints, so an unset field is still written as 0.
         */
        @SerializedName("badge_number")
        public int badgeNumber;
        @SerializedName("show_success")
        public int showSuccess;

        @Override
        public String getTagName() {
            return "badge_show";
        }
    }

    public static class NotifyStatusClosedFilterEvent extends BaseV3Event {
        @SerializedName("sys_notify_status")
        public int mSysNotifyStatus;
        @SerializedName("app_notify_status")
        public int mAppNotifyStatus;

        @Override
        public String getTagName() {
            return "notify_status_closed_filter";
        }
    }

    public static class PushExceptionEvent extends BaseV3Event {
        /**
         * Carries only its event name; any parameters come from the base class.
         */
        @Override
        public String getTagName() {
            return "push_exception";
        }
    }

    public static class PushDeleteEvent extends BaseV3Event {
        /**
         * Also carries only its name.
         */
        @Override
        public String getTagName() {
            return "push_delete";
        }
    }


    public static class UserAlarmEvent extends BaseV3Event {
        /**
         * Boxed types can stay null when unset, unlike TimedEvent's primitive fields under the
         * same keys, which always hold a value.
         */
        @SerializedName("log_time")
        public Long mLogTime;
        @SerializedName("alarm_time")
        public Long mAlarmTime;
        @SerializedName("tz_offset")
        public Integer mTzOffset;
        @SerializedName("tz_name")
        public String mTzName;

        @Override
        public String getTagName() {
            return "user_alarm";
        }
    }


    public static class PushRegisterEvent extends BaseV3Event {
        /**
         * mIsSuccess is primitive and the text fields are strings, so an unset success flag is
         * written as 0.
         */
        @SerializedName("message")
        public String mMessage;
        @SerializedName("is_success")
        public int mIsSuccess;
        @SerializedName("triggered_by")
        public String mTriggerBy;
        @SerializedName("cause")
        public String mCause;
        @SerializedName("request")
        public String mRequest;

        @Override
        public String getTagName() {
            return "push_register";
        }
    }


    public static class LocalPushStatusEvent extends BaseV3Event {
        /**
         * The JSON keys govern what is reported; mFirstInterval, for example, goes out as
         * default_local_push_interval.
         */
        @SerializedName("enable_local_push")
        public Integer mEnable;
        @SerializedName("default_local_push_interval")
        public Long mFirstInterval;
        @SerializedName("default_local_push_retry_interval")
        public Long mRetryInterval;

        @Override
        public String getTagName() {
            return "local_push_status";
        }
    }

    public static class LocalPushRequestEvent extends BaseV3Event {
        @SerializedName("server_time")
        public Long mServerTime;
        @SerializedName("client_time")
        public Long mClientTime;
        @SerializedName("badge_number")
        public Integer mBadgeNumber;
        /**
         * The field is sent as next_schedule_duration, so the key must not follow the field's
         * spelling.
         */
        @SerializedName("next_schedule_duration")
        public Long mNextSchedultInterval;
        @SerializedName("is_success")
        public Integer mIsSuccess;
        @SerializedName("enable_show")
        public Integer mEnableShow;
        @SerializedName("error_type")
        public String mErrorType;
        @SerializedName("error_message")
        public String mErrorMessage;
        @SerializedName("last_local_push_receive_time")
        public Long mLastLocalPushReceiveTime;
        /**
         * Push, pull and active times sit beside the local push receive time in the same request
         * event.
         */
        @SerializedName("last_push_receive_time")
        public Long mLastPushReceiveTime;
        @SerializedName("last_pull_time")
        public Long mLastPullTime;
        @SerializedName("last_active_time")
        public Long mLastActiveTime;

        @SerializedName("payload_type")
        public String mPayloadType;


        @Override
        public String getTagName() {
            return "local_push_request";
        }
    }


    public static class UpdateSenderRequestEvent extends BaseV3Event {
        /**
         * Same success, response and URL keys as NotifyStatusRequestEvent, with the request body
         * added.
         */
        @SerializedName("is_success")
        public int mIsSuccess;

        @SerializedName("response")
        public String mResponse;

        @SerializedName("url")
        public String mUrl;

        @SerializedName("request")
        public String mRequest;

        @Override
        public String getTagName() {
            return "update_sender_request";
        }
    }

    public static class NotifyStatusRequestEvent extends BaseV3Event {
        /**
         * Has no request field, unlike UpdateSenderRequestEvent.
         */
        @SerializedName("is_success")
        public int mIsSuccess;

        @SerializedName("response")
        public String mResponse;

        @SerializedName("url")
        public String mUrl;

        @Override
        public String getTagName() {
            return "notify_status_request";
        }
    }

    public static class PayloadDebugEvent extends BaseV3Event {
        @SerializedName("payload")
        public String mPayload;

        @Override
        public String getTagName() {
            // This tag uses a different naming style from the others; the string must stay as it
            // is.
            return "PpsPayloadDebugEvent";
        }
    }

    /**
     * Inherits log_time, tz_offset and tz_name from TimedEvent, and adds the two light times as
     * strings.
     */
    public static class UserScreenLightEvent extends TimedEvent {
        @SerializedName("light_up_time")
        public String mLightUpTime;

        @SerializedName("light_off_time")
        public String mLightOffTime;

        @Override
        public String getTagName() {
            return "user_screen_light";
        }
    }

    /**
     * Shared time fields for timed events; as primitives they are written as 0 when not set.
     */
    public static abstract class TimedEvent extends BaseV3Event {
        @SerializedName("log_time")
        public long mLogTime;

        @SerializedName("tz_offset")
        public int mTzOffset;

        @SerializedName("tz_name")
        public String mTzName;
    }
}
