/*
 * Describes each notification channel as a subclass with a fixed id, display name, importance and
 * sound, vibrate and lights flags, and maps a push message to one of the four ids.
 * NotificationChannels reads these getters when it registers channels. ChannelIdResolver repeats
 * the same id strings, so an id changed in one place must be changed in the other, or
 * notifications will target a channel that was never registered.
 */
package com.ss.android.application.app.notify.channel;

import android.app.NotificationManager;

import com.ss.android.application.app.notify.push.PushMessage;

/**
 * 通道
 */
public abstract class NotifyChannel {

    abstract public String getChannelId();

    abstract public String getChannelName();

    abstract public int getImportance();

    /**
     * All flags start on, and each subclass constructor switches off the effects it doesn't want.
     */
    protected boolean sound = true;
    protected boolean vibrate = true;
    protected boolean lights = true;
    protected boolean headsUp = true;

    public boolean isSound() {
        return sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isLights() {
        return lights;
    }

    //倾向低优先级，不发出声音，不抬头
    public static class LowPriorityChannel extends NotifyChannel {
        /**
         * Every effect is off and importance is default, so this channel makes no sound, vibration
         * or light.
         */
        public LowPriorityChannel() {
            headsUp = false;
            lights = false;
            vibrate = false;
            sound = false;
        }

        @Override
        public String getChannelId() {
            return "app_notify_channel_id_low_1211";
        }

        @Override
        public String getChannelName() {
            return "Low Priority Push";

        }

        @Override
        public int getImportance() {
            return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    //倾向静默，不发出声音但抬头
    public static class SilentChannel extends NotifyChannel {
        /**
         * High importance, but sound, lights and vibration are all off.
         */
        public SilentChannel() {
            sound = false;
            lights = false;
            vibrate = false;
        }

        @Override
        public String getChannelId() {
            return "app_notify_channel_id_silent_1211";
        }

        @Override
        public String getChannelName() {
            return "Silent Priority Push";
        }

        @Override
        public int getImportance() {
            return NotificationManager.IMPORTANCE_HIGH;
        }
    }

    //默认通道，关闭声音
    public static class DefaultChannel extends NotifyChannel {
        /**
         * High importance with only sound off, so lights and vibration stay on.
         */
        public DefaultChannel() {
            sound = false;
        }

        @Override
        public String getChannelId() {
            return "app_notify_channel_id_default_1211";
        }

        @Override
        public String getChannelName() {
            return "Default Priority Push";
        }

        @Override
        public int getImportance() {
            return NotificationManager.IMPORTANCE_HIGH;

        }
    }

    /**
     * Keeps every default flag on at high importance, and its id is also the resolver's fallback.
     */
    public static class PushChannel extends NotifyChannel {
        @Override
        public String getChannelId() {
            return "app_notify_channel_id_1211";
        }

        @Override
        public String getChannelName() {
            return "Push";
        }

        @Override
        public int getImportance() {
            return NotificationManager.IMPORTANCE_HIGH;
        }
    }

    /**
     * 根据消息内容，获取消息的ChannelId
     */
    public static class ChannelIdResolver {
        /**
         * Later checks overwrite earlier ones, so the order of precedence is disableDragDown, then
         * useVibrate false, then useSound false, then the push channel. Example: useSound false
         * and useVibrate false with disableDragDown false gives the silent id; set disableDragDown
         * true and it gives the low id whatever the other two flags are.
         */
        public static String resolveChannelId(PushMessage pushMessage) {

            if (pushMessage == null) {
                return "app_notify_channel_id_1211";
            }

            String channelId = "app_notify_channel_id_1211";
            if (!pushMessage.useSound) {//默认提醒方式
                channelId = "app_notify_channel_id_default_1211";
            }
            if (!pushMessage.useVibrate) {//静音提醒方式
                channelId = "app_notify_channel_id_silent_1211";
            }
            if (pushMessage.disableDragDown) {//低优先级提醒方式
                channelId = "app_notify_channel_id_low_1211";
            }
            return channelId;
        }
    }
}
