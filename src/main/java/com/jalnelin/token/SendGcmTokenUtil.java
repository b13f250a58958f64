/*
 * Turns the result of a token upload into stored state and analytics events. The int overload maps
 * a trigger code to its label and delegates to the string overload. The string overload records in
 * PushModelPrefs whether registration succeeded. It reports a failure event for error code 10 or a
 * success event for 11, stores the upload time in JobModel after a success, and then clears the
 * first-send flag. It returns 11 only when errorCode is 11 and the first block does not throw;
 * otherwise it returns 10.
 */
package com.jalnelin.token;

import android.text.TextUtils;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;

public class SendGcmTokenUtil {

    /**
     * Time of the last successful upload in milliseconds, mirrored into JobModel.
     */
    private static long sLastUploadTokenTime;

    public static int handleTokenSendResponse(int errorCode, int respCode, String message,
                                              int triggerType, String request) {
        String triggeredBy = getTriggerByMessage(triggerType);
        return handleTokenSendResponse(errorCode, respCode, message, triggeredBy, request);
    }

    public static int handleTokenSendResponse(int errorCode, int respCode, String message,
                                              String triggeredBy, String request) {
        // Starts as success; any error code other than 11 lowers it to 10.
        int result = 11;
        boolean isFirstSend;
        try {
            // Read before the flag is cleared below, so the events tell whether this was the first
            // send.
            isFirstSend = AppLocalSettingModel.getInstance().isFirstGcmTokenSend.get();
            if (11 == errorCode) {
                PushModelPrefs.getInstance().lastTokenRegisterSuccess.set(true);
            } else {
                // Only code 10 sends a failure event; other codes that are not 11 just return 10
                // and leave the success flag as it was.
                if (10 == errorCode) {
                    PushModelPrefs.getInstance().lastTokenRegisterSuccess.set(false);
                    StatisticEvents.GcmRegistrationFailureEvent event = new StatisticEvents.GcmRegistrationFailureEvent();
                    // For example, respCode -4 becomes "Get Token Empty".
                    event.mCause = getErrorMessage(respCode);
                    if (!TextUtils.isEmpty(message)) {
                        event.mMessage = message;
                    }
                    event.mIsFirstSend = isFirstSend;
                    event.mTriggeredBy = triggeredBy;
                    event.mRequest = request;
                    sendEvent(event);
                }
                result = 10;
            }
        }
        catch (Throwable t) {
            // Returning here skips clearing the first-send flag.
            CrashReporter.logException(t);
            return 10;
        }

        if (11 == result) {
            // A failure here returns before the first-send flag is cleared.
            try {
                StatisticEvents.GcmRegistrationSuccessEvent event = new StatisticEvents.GcmRegistrationSuccessEvent();
                event.mIsFirstSend = isFirstSend;
                event.mTriggeredBy = triggeredBy;
                event.mRequest = request;
                sendEvent(event);
                sLastUploadTokenTime = System.currentTimeMillis();
                // Storing the time lets uploadGcmTokenUseSdk hold back the next upload.
                JobModel.getInstance().mLastUploadTokenTime.set(sLastUploadTokenTime);
            }
            catch (Throwable t) {
                CrashReporter.logException(t);
                return result;
            }
        }

        // Reached for both 11 and 10 results when nothing above has thrown.
        try {
            AppLocalSettingModel.getInstance().isFirstGcmTokenSend.set(false);
        }
        catch (Throwable t) {
            CrashReporter.logException(t);
        }

        return result;
    }

    private static void sendEvent(StatisticEvents.GcmRegistrationSuccessEvent event) {
        if (event == null) {
            return;
        }

        EventReporter.reportEvent(event);
        // Each event is reported twice: once as is and once after conversion by toV3.
        EventReporter.reportEvent(event.toV3(null));
    }

    /**
     * Maps a response code to a cause label; -5, and any code outside -5 to -1, gives "Undefined".
     */
    public static String getErrorMessage(int type) {
        String errorDes = "Undefined";
        switch (type) {
            case -5:
                errorDes = "Undefined";
                break;
            case -4:
                errorDes = "Get Token Empty";
                break;
            case -3:
                errorDes = "Get Token Failure";
                break;
            case -2:
                errorDes = "Api Post Failure";
                break;
            case -1:
                errorDes = "Api Result Failure";
                break;
            default:
                break;
        }
        return errorDes;
    }

    /**
     * For example, 3 gives "Job" and 101 gives "Foreground"; an unknown code gives an empty
     * string.
     */
    public static String getTriggerByMessage(int triggerByInt) {
        String triggerMsg = "";
        switch (triggerByInt) {
            case 1:
                triggerMsg = SendGCMTokenThread.TRIGGERED_BY_REGISTER;
                break;
            case 2:
                triggerMsg = SendGCMTokenThread.TRIGGERED_BY_GCM_NOTIFY;
                break;
            case 3:
                triggerMsg = SendGCMTokenThread.TRIGGERED_BY_JOB;
                break;
            case SendGCMTokenThread.TRIGGERED_BY_NOTIFY_ENABLED_INT:
                triggerMsg = SendGCMTokenThread.TRIGGERED_BY_NOTIFY_ENABLED;
                break;
            case SendGCMTokenThread.TRIGGERED_BY_FORGROUND_INT:
                triggerMsg = SendGCMTokenThread.TRIGGERED_BY_FORGROUND;
                break;
            default:
        }
        return triggerMsg;
    }
}
