/*
 * Entry point for push messages: handleMessage filters by id, then processMessageWithOptions
 * parses the extra JSON into MessageExtras, reports reception and passes the body to
 * MessageShowHandler for display. The class also runs as a MessageReceiverService, where each
 * intent goes through the base class first and a delete action then drops the matching delayed
 * message and reports the deletion. Exceptions go to CrashReporter or the log instead of being
 * thrown.
 */
package com.ss.android.application.app.notify;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.jalnelin.job.JobModel;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.newmedia.message.MessageReceiverService;

import org.json.JSONObject;

public class MessageHandler extends MessageReceiverService {


    @Override
    public void onMessageReceived(Context context, int id, String msgContent, int serviceId, String extraJson) {

    }

    @Override
    public void handleReceivedMessage(Context context, int id, String msgContent, int serviceId, String extraJson) {
        handleMessage(context, id, msgContent, serviceId, extraJson);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
        // it unless intents are pending.
        return 2;
    }

    @Override
    protected void handleIntent(Context context, Intent intent) {
        super.handleIntent(context, intent);
        if(context == null || intent == null){
            return;
        }

        // Only the delete action is handled beyond the base class call.
        if("com.ss.android.message.delete.action".equals(intent.getAction())){
            handleNotificationDelete(context, intent);
        }
    }

    public static void handleMessage(final Context context, final int id, final String msgContent, final int serviceId, final String extraJson) {

        // Only id 1 is processed; a null context or any other id drops the message silently.
        if (context == null || id != 1) {
            return;
        }

        try{
            processMessage(context, msgContent, serviceId, extraJson);
        }catch (Exception e){
            CrashReporter.logException(e);
        }

    }


    public static void processMessage(final Context context, final String msgContent, final int serviceId, final String extraJson){
        processMessageWithOptions(context, msgContent, serviceId, extraJson, true);
    }

    /**
     * Parses the extras of a received message and hands the message on for display.
     * @param showNotice whether the reception is reported before the message is shown
     */
    public static void processMessageWithOptions(final Context context, final String msgContent, final int serviceId, final String extraJson, boolean showNotice) {
        // An empty body is dropped before any reporting.
        if(context == null || TextUtils.isEmpty(msgContent)){
            return;
        }

        Logger.debug("MessageHandler", "message received, msg is: " + msgContent);

        try{
            String pushChannel = NotifyUtils.getPushChannel(serviceId);
            JSONObject extra = NotifyUtils.parseJson(extraJson);

            extra.optString("message_push_type");

            // When the key is absent the message counts as a normal push rather than a local pull.
            boolean isLocalPull = extra.optBoolean("message_is_local_pull", false);
            MessageExtras extras = new MessageExtras();
            extras.mFromLocalPull = isLocalPull;
            // processMessage always passes true; with false the message is shown without being
            // reported and without updating the last receive time.
            if(showNotice) {
                showMessage(context, pushChannel, msgContent, extras);
            }
            Logger.debug("DELAY_TEST", "onReceiveFromPush handleMessage Thread " + Thread.currentThread());

            // Display runs whether or not reception was reported, and it receives the same extras
            // object.
            MessageShowHandler.showMessage(context, msgContent, extras);
        }catch (Exception e){
            CrashReporter.logException(e);
        }
    }

    private void handleNotificationDelete(Context context, Intent intent) {

        if(context == null || intent == null){
            return;
        }

        try{
            // An intent without message_msg_id passes -1 to discardMessageById.
            int msgId = intent.getIntExtra("message_msg_id", -1);
            DelayShowModel.getInstance().discardMessageById(msgId);
            Logger.debug("DELAY_TEST", "onNotificationDelete " + msgId);
        }catch(Exception e){
            Logger.debug("MessageHandler", "onNotificationDelete Error " + e);
        }
        // Runs outside the try, so the deletion is reported even when discarding failed.
        NotifyStatsReporter.reportDelete(context, intent);
    }

    private static void showMessage(Context context, String pushChannel, String msgContent, MessageExtras extras) {
        try{
            NotifyStatsReporter.reportPushReceived(context, pushChannel, msgContent, extras);

            // Locally pulled messages are reported but do not update the last push receive time
            // kept in JobModel.
            if(extras!= null && extras.mFromLocalPull){
                return;
            }
            JobModel.getInstance().mLastPushReceiveTime.setValue(System.currentTimeMillis());
        }catch (Throwable e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Flags carried with a message through display; the SerializedName keys give their JSON names
     * when Gson serializes them.
     */
    public static class MessageExtras{
        @SerializedName("from_local_push")
        public boolean mFromLocalPull;   //whether the message is from self pull

        @SerializedName("from_delay_show")
        public boolean mFromDelayShow;   //whether the message is from delay recover

        @SerializedName("is_interaction")
        public boolean mIsInteraction; //whether the message is already show the interaction layout

        @SerializedName("is_floating_window")
        public boolean mIsFloatingWindow; //whether show in floating window

        @SerializedName("is_autohide_when_show")
        public boolean isAutoHideWhenShow = true;

        public MessageExtras(){

        }

        /**
         * Copies the four flags above; isAutoHideWhenShow keeps its default of true, and a null
         * source leaves every field at its default.
         */
        public MessageExtras(MessageExtras other){
            if(other == null) {
                return;
            }
            mFromLocalPull = other.mFromLocalPull;
            mFromDelayShow = other.mFromDelayShow;
            mIsInteraction = other.mIsInteraction;
            mIsFloatingWindow = other.mIsFloatingWindow;

        }

    }

}
