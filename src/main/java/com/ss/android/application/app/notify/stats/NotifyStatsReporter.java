/*
 * Builds and sends analytics events for the life of a push message: receipt, badge updates,
 * display as notification, alert or window, clicks, deletions, filtering, delay-show failures,
 * push-permission status and update requests. Most reports are sent twice: once as a legacy event
 * whose fields are set directly, and once as the `toV3` form built from an `EventParams` bag. The
 * data comes from a `PushMessage`, from the raw JSON payload, or from the extras of a notification
 * `Intent`. The base, image and media param builders layer on each other, and the intent fillers
 * share their keys. Sends go through `isAllowed`, which accepts everything here, so the gating
 * helpers pass events straight to `EventReporter`.
 */
package com.ss.android.application.app.notify.stats;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.dialog.NotifyDialog;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.push.PushModelPrefs;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.EventNames;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NotifyStatsReporter {
    private static final String TAG = "a";
    /**
     * Last badge number reported by `reportBadge`, whether or not the badge was shown; it is
     * static, so it is shared by every caller in the process.
     */
    public static int lastBadgeCount = 0;

    /**
     * Checks `PushMessage` callers through `canSend`, which also rejects a null context, event or
     * message, without the delay-test flag.
     */
    private static void sendIfAllowed(Context context, AbstractEvent abstractEvent, PushMessage
            pushMessage) {
        sendIfAllowedFlagged(context, abstractEvent, pushMessage, false);
    }

    /**
     * Variant for callers that have only the extras read from an intent or payload. Unlike
     * `canSend`, it does not null-check the context or the event before reporting.
     */
    private static void sendIfAllowed(Context context, AbstractEvent abstractEvent,
                                      MessageHandler.MessageExtras extras) {
        if (isAllowed(context, extras, abstractEvent, false)) {
            EventReporter.reportEvent(abstractEvent);
        }
    }

    /**
     * Sends only if `canSend` passes. The flag is handed on to `isAllowed`, which does not read
     * it.
     */
    private static void sendIfAllowedFlagged(Context context, AbstractEvent abstractEvent, PushMessage
            pushMessage, boolean allowDelayTest) {
        if (canSend(context, pushMessage, abstractEvent, allowDelayTest)) {
            EventReporter.reportEvent(abstractEvent);
        }
    }

    /**
     * Gated form of `sendWithJson`: the extra JSON string is merged into the event only after the
     * gate passes.
     */
    private static void sendWithExtra(Context context, AbstractEvent abstractEvent,
                                      String extra, MessageHandler.MessageExtras extras,
                                      boolean allowDelayTest) {
        if (isAllowed(context, extras, abstractEvent, allowDelayTest)) {
            sendWithJson(context, abstractEvent, extra);
        }
    }

    /**
     * Null context, event or message gives false, so nothing is sent. Otherwise the decision comes
     * from `isAllowed`, using the extras attached to the message.
     */
    private static boolean canSend(Context context, PushMessage pushMessage, AbstractEvent
            abstractEvent, boolean allowDelayTest) {
        if (context != null && abstractEvent != null && pushMessage != null) {
            return isAllowed(context, pushMessage.mMessageExtras, abstractEvent, allowDelayTest);
        }
        return false;
    }

    /**
     * Fills and sends with the delay-test flag off; see `fillMessageFieldsFlagged`.
     */
    private static void fillMessageFields(Context context, AppEvents.PushEventBase pushBase,
                                          PushMessage pushMessage) {
        fillMessageFieldsFlagged(context, pushBase, pushMessage, false);
    }

    /**
     * Copies the message's display and identity data into a legacy event and then reports it
     * itself. Callers that later send `toV3` therefore produce two events per call. Any throwable
     * is logged and swallowed, so the caller continues either way.
     */
    private static void fillMessageFieldsFlagged(Context context, AppEvents.PushEventBase pushBase,
                                                 PushMessage pushMessage, boolean allowDelayTest) {
        try {
            if (pushMessage != null) {
                if (!canSend(context, pushMessage, pushBase, allowDelayTest)) {
                    return;
                }
                // The screen state and orientation come from different moments: screen state is
                // what the message recorded earlier, while landscape is read from the context now.
                pushBase.mScreenStatus = pushMessage.wasScreenOn ? "On" : "Off";
                pushBase.mHasImage = pushMessage.hasImage;
                // Only the small image URL counts here. `buildImageParams` counts either the large
                // or the small URL for its `has_image_url`.
                pushBase.mHasImageUrl = !TextUtils.isEmpty(pushMessage.smallImageUrl);
                pushBase.mGroupId = String.valueOf(pushMessage.groupId);
                pushBase.mScreenIsLandScape = ViewUtils.isLandscape(context);
                pushBase.mFromLocalPull = NotifyUtils.boolToInt(pushMessage.isFromLocalPull());
                pushBase.mFromDelayShow = NotifyUtils.boolToInt(pushMessage.isFromDelayShow());
                pushBase.mRuleId = String.valueOf(pushMessage.mRuleId);
                pushBase.mImprId = String.valueOf(pushMessage.imprId);
                pushBase.mItemId = String.valueOf(NotifyUtils.parseItemId(pushMessage.openUrl));
                pushBase.mPushArticleClass = pushMessage.mPushArticleClass;
                pushBase.mPushArticleType = pushMessage.mPushArticleType;

                // Merges the push's extra JSON into the event before reporting. An empty extra
                // skips the merge, but the event is still sent.
                sendWithJson(context, pushBase, pushMessage.pushExtra);
            }
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Reports unconditionally; the caller must have checked the gate already.
     */
    private static void sendWithJson(Context context, AbstractEvent abstractEvent, String extra) {
        if (!TextUtils.isEmpty(extra)) {
            abstractEvent.combineJsonObject(extra);
        }
        EventReporter.reportEvent(abstractEvent);
    }

    /**
     * Reports why a notification could not be shown and where. `fillMessageFields` already sends
     * the legacy exception event, and the V3 form with the cause, position and entry source is
     * sent afterwards.
     */
    public static void reportNotifyCause(Context context, PushMessage pushMessage,
                                         final String at, final String cause, int messageFrom) {
        if (pushMessage == null) {
            return;
        }
        AppEvents.PushNotifyException notifyException = new AppEvents.PushNotifyException();
        notifyException.mCause = cause;
        notifyException.mAt = at;
        fillMessageFields(context, notifyException, pushMessage);
        EventParams params = buildImageParams(context, pushMessage);
        params.putString("cause", cause);
        params.putString("at", at);
        // Sources without a mapping give null, so `enter_from` is left out. For example,
        // `messageFrom` -1 adds no `enter_from`, while 3 adds `click_news_window`.
        String enterFrom = enterFromName(messageFrom);
        if (!TextUtils.isEmpty(enterFrom)) {
            params.putString("enter_from", enterFrom);
        }
        sendIfAllowed(context, notifyException.toV3(params), pushMessage);
    }

    /**
     * Root of the param builders: identity fields common to all V3 push events. It returns null
     * for a null message. If the constructor throws it also returns null; if a later put throws,
     * it returns a partly filled bag.
     */
    public static EventParams buildBaseParams(Context context, PushMessage pushMessage) {
        if (pushMessage == null) {
            return null;
        }
        EventParams params = null;
        try {
            params = new EventParams(MessageShowHandler.class);
            params.putLong("group_id", pushMessage.groupId);
            params.putInt("is_local_push", NotifyUtils.boolToInt(pushMessage
                    .isFromLocalPull()));
            params.putInt("is_delay_show", NotifyUtils.boolToInt(pushMessage
                    .isFromDelayShow()));
            params.putLong("impr_id", pushMessage.imprId);
            // The item id is parsed out of the open URL rather than stored on the message.
            params.putLong("item_id", NotifyUtils.parseItemId(pushMessage.openUrl));
            params.putLong("message_id", pushMessage.mRuleId);
            params.putString("push_article_class", pushMessage.mPushArticleClass);
            params.putString("push_article_type", pushMessage.mPushArticleType);
            params.putString("push_log_pb", pushMessage.mPushLogPb);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        return params;
    }

    /**
     * Adds image and screen fields on top of the base params. A null result from the base is
     * passed through unchanged, so callers must allow for null.
     */
    public static EventParams buildImageParams(Context context, PushMessage pushMessage) {
        if (pushMessage == null) {
            return null;
        }
        EventParams params = buildBaseParams(context, pushMessage);
        if (params == null) {
            return params;
        }
        try {
            params.putInt("has_image", NotifyUtils.boolToInt(pushMessage.hasImage));
            // Counts as 1 when either the large or the small image URL is non-empty. For example,
            // large empty and small set gives 1.
            params.putInt("has_image_url", NotifyUtils.boolToInt(!TextUtils.isEmpty(pushMessage
                    .largeImageUrl) || !TextUtils.isEmpty(pushMessage.smallImageUrl)));
            params.putString("screen_status", NotifyUtils.getSwitchState(pushMessage
                    .wasScreenOn));
            params.putInt("screen_islandscape", NotifyUtils.boolToInt(ViewUtils.isLandscape
                    (context)));
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        return params;
    }

    /**
     * Outermost builder: base, then image, then whether media is playing right now.
     * `reportMediaPlay` and `reportNewNotify` use it.
     */
    public static EventParams buildMediaParams(Context context, PushMessage pushMessage) {
        if (pushMessage == null) {
            return null;
        }
        EventParams params = buildImageParams(context, pushMessage);
        if (params == null) {
            return params;
        }
        try {
            params.putInt("media_play", NotifyUtils.boolToInt(IntentHelper.isMediaPlaying(context)));

        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        return params;
    }

    /**
     * Reports receipt of a raw push payload before any message object exists. The JSON string is
     * parsed by hand into both the legacy receive event and the V3 params. A malformed payload is
     * ignored, and the events are still sent with only the screen and local-pull data.
     */
    public static void reportPushReceived(Context context, String pushType,
                                          final String pushStr, MessageHandler.MessageExtras extras) {
        if (context == null) {
            return;
        }
        EventParams params = new EventParams(NotifyStatsReporter.class);
        AppEvents.PushReceive pushReceive = new AppEvents.PushReceive();
        if (!TextUtils.isEmpty(pushType)) {
            pushReceive.mPushType = pushType;
        }
        if (!TextUtils.isEmpty(pushStr)) {
            try {
                JSONObject object = new JSONObject(pushStr);
                String pushExtra = object.optString("push_extra");
                if (!TextUtils.isEmpty(pushExtra)) {
                    pushReceive.combineJsonObject(pushExtra);
                }
                long groupId = object.optLong("group_id");
                // `optLong` returns 0 when the key is missing, so `group_id` is only included when
                // present and non-zero. The ids below are always put, 0 included.
                if (groupId != 0) {
                    pushReceive.mGroupId = String.valueOf(groupId);
                    params.putLong("group_id", groupId);
                }
                long msgId = object.optLong("id", 0);
                pushReceive.mRuleId = String.valueOf(msgId);
                params.putLong("message_id", msgId);
                long imprId = object.optLong("impr_id", 0);
                pushReceive.mImprId = String.valueOf(imprId);
                params.putLong("impr_id", imprId);
                long itemId = NotifyUtils.parseItemId(object.optString("open_url"));
                pushReceive.mItemId = String.valueOf(itemId);
                params.putLong("item_id", itemId);
                JSONObject extra = object.optJSONObject("extra");
                if (extra != null) {
                    String pushArticleClass = extra.optString("push_article_class");
                    params.putString("push_article_class", pushArticleClass);
                    pushReceive.mPushArticleClass = pushArticleClass;
                    String pushArticleType = extra.optString("push_article_type");
                    params.putString("push_article_type", pushArticleType);
                    pushReceive.mPushArticleType = pushArticleType;
                    // `push_log_pb` is copied only when non-empty, unlike the article class and
                    // type, which are put even when `optString` yields an empty string.
                    putJsonString(params, extra, "push_log_pb", "push_log_pb");
                }
            } catch (Exception ex) {
            }
        }
        // Without extras the legacy event keeps its default local-pull value, and that same value
        // is copied into the V3 params below.
        if (extras != null) {
            pushReceive.mFromLocalPull = NotifyUtils.boolToInt(extras.mFromLocalPull);
        }
        boolean screenOn = IntentHelper.isScreenOn(context);
        pushReceive.mScreenStatus = screenOn ? "On" : "Off";
        // Sends the legacy event first, before the V3 params are finished, so the two share no
        // later changes.
        sendIfAllowed(context, pushReceive, extras);

        params.putInt("is_local_push", pushReceive.mFromLocalPull);
        params.putString("screen_status", NotifyUtils.getSwitchState(screenOn));
        // On this flavor only, an extra debug event carries the full raw payload string along with
        // the collected params. `String.valueOf` turns a null payload into the text `null` instead
        // of failing.
        if (StatisticFlags.isGpFlavor()) {
            NotifyStatEvents.PayloadDebugEvent payloadDebugEvent = new NotifyStatEvents.PayloadDebugEvent();
            payloadDebugEvent.combineMapV3(EventParamUtils.pushParams(params, null));
            payloadDebugEvent.mPayload = String.valueOf(pushStr);
            EventReporter.reportEvent(payloadDebugEvent);
        }

        sendIfAllowed(context, pushReceive.toV3(params), extras);
    }

    /**
     * Reports a badge update. `badgeOk` picks the success or failure event class, both typed as
     * `BadgeShow`. `fillMessageFields` sends the legacy event, and the V3 event follows with the
     * count and the success flag.
     */
    public static void reportBadge(Context context, PushMessage pushMessage, boolean badgeOk) {
        if (context == null || pushMessage == null) {
            return;
        }

        AppEvents.BadgeShow event;
        if (badgeOk) {
            event = new AppEvents.BadgeShow();
        } else {
            event = new AppEvents.BadgeFail();
        }
        event.mBadgeNumber = pushMessage.badgeCount;
        event.mFromLocalPull = NotifyUtils.boolToInt(pushMessage.isFromLocalPull());

        event.combineJsonObject(pushMessage.pushExtra);
        fillMessageFields(context, event, pushMessage);

        EventParams params = buildBaseParams(context, pushMessage);
        // The cast relies on `toV3` returning a `BadgeShowEvent` for both the success and the
        // failure class.
        NotifyStatEvents.BadgeShowEvent abstractEvent = (NotifyStatEvents.BadgeShowEvent) event
                .toV3(params);
        abstractEvent.badgeNumber = pushMessage.badgeCount;
        lastBadgeCount = pushMessage.badgeCount;
        abstractEvent.showSuccess = NotifyUtils.boolToInt(badgeOk);

        sendIfAllowed(context, abstractEvent, pushMessage);
    }

    /**
     * Reports the notification being shown, with the media-playing state and auto-hide flag on the
     * legacy event and media params on the V3 one.
     */
    public static void reportMediaPlay(Context context, PushMessage pushMessage) {
        if (context == null || pushMessage == null) {
            return;
        }
        AppEvents.PushNotifyShow event = new AppEvents.PushNotifyShow();
        event.mMediaPlay = NotifyUtils.boolToInt(IntentHelper.isMediaPlaying(context));
        event.mIsAutoHide = NotifyUtils.boolToInt(pushMessage.isAutoHideWhenShow());

        fillMessageFields(context, event, pushMessage);
        sendIfAllowed(context, event.toV3(buildMediaParams(context, pushMessage)), pushMessage);
    }

    /**
     * Reports a window being shown at most once per message id in a row. The id of the last
     * reported message is kept in preferences and written only after sending, so a repeat of the
     * same message is skipped.
     */
    public static void reportNewNotify(Context context, PushMessage pushMessage) {
        if (pushMessage == null || context == null) {
            return;
        }
        if (PushModelPrefs.getInstance().lastPushWindowEventMessageId.getValue().equals(pushMessage.id)) {
            return;
        }
        AppEvents.PushWindowShow event = new AppEvents.PushWindowShow();
        event.mMediaPlay = NotifyUtils.boolToInt(IntentHelper.isMediaPlaying(context));

        fillMessageFields(context, event, pushMessage);
        sendIfAllowed(context, event.toV3(buildMediaParams(context, pushMessage)), pushMessage);
        PushModelPrefs.getInstance().lastPushWindowEventMessageId.setValue(Integer.valueOf(pushMessage.id));
    }

    /**
     * Reports an alert being shown from a notification intent. If the intent has no usable open
     * URL, `fillFromIntent` returns early, and both events are still sent with empty identity
     * fields. Any exception drops the report silently.
     */
    public static void reportIntentReceived(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            MessageHandler.MessageExtras extras = new MessageHandler.MessageExtras();
            AppEvents.PushAlertShow event = new AppEvents.PushAlertShow();
            EventParams params = new EventParams(NotifyDialog.class);
            fillFromIntent(context, event, params, intent, null, extras);

            boolean mediaPlay = IntentHelper.isMediaPlaying(context);
            event.mMediaPlay = NotifyUtils.boolToInt(IntentHelper.isMediaPlaying(context));
            params.putInt("media_play", NotifyUtils.boolToInt(mediaPlay));

            sendIfAllowed(context, event, extras);
            sendIfAllowed(context, event.toV3(params), extras);
        } catch (Exception e) {
        }
    }

    /**
     * Reports that a message was filtered out. Both the filter type and its source must be
     * non-empty. The legacy event gets `filterType`, while the V3 `filter_type` param gets
     * `filterFrom`.
     */
    public static void reportFilter(Context context, PushMessage pushMessage, String filterType,
                                    final String filterFrom) {
        if (context == null || pushMessage == null || TextUtils.isEmpty(filterType) || TextUtils
                .isEmpty(filterFrom)) {
            return;
        }
        AppEvents.PushFilter filter = new AppEvents.PushFilter();
        filter.mGroupId = String.valueOf(pushMessage.groupId);
        filter.mFromLocalPull = NotifyUtils.boolToInt(pushMessage.isFromLocalPull());
        filter.mPushFilterType = filterType;
        filter.mRuleId = String.valueOf(pushMessage.mRuleId);
        filter.mPushArticleType = pushMessage.mPushArticleType;
        filter.mPushArticleClass = pushMessage.mPushArticleClass;
        filter.mImprId = String.valueOf(pushMessage.imprId);
        filter.mItemId = String.valueOf(NotifyUtils.parseItemId(pushMessage.openUrl));
        filter.combineJsonObject(pushMessage.pushExtra);
        fillMessageFields(context, filter, pushMessage);

        EventParams params = buildBaseParams(context, pushMessage);
        // `buildBaseParams` only returns null for a null message, which was already excluded
        // above, so `params` is non-null here unless its constructor threw.
        params.putString("filter_type", filterFrom);

        sendIfAllowed(context, filter.toV3(params), pushMessage);

    }

    /**
     * Entering the window is reported through the same path as a window click.
     */
    public static void reportWindowEnter(Context context, PushMessage push) {
        if (context == null || push == null) {
            return;
        }
        reportWindowClick(context, push);
    }

    public static void reportDeleteIntent(Context context, Intent deletedIntent) {
        if (context == null || deletedIntent == null) {
            return;
        }
        reportDelete(context, deletedIntent);
    }

    /**
     * Reports a click on a notification, alert or window. The source comes from the intent's
     * `msg_from` extra: 1 and 4 are notifications, with 4 flagged as FCM, 2 is an alert and 3 is a
     * window. Each case sends the legacy click event with the push's extra JSON merged in, then
     * the V3 event. An alert click also reports a go-detail event.
     */
    public static void reportClickIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            Uri uri = intent.getData();
            String pushExtra = intent.getStringExtra("message_push_extra");
            int msgFrom = intent.getIntExtra("msg_from", -1);
            String mediaId = intent.getStringExtra("media_id");
            MessageHandler.MessageExtras extras = new MessageHandler.MessageExtras();
            EventParams params = new EventParams(EventParams.class);
            AppEvents.PushEventBase event = createEvent(msgFrom);
            // Intent data is read before the null-event check. For an unknown `msg_from`,
            // `createEvent` gives null, the fill tolerates the null event, and the method then
            // returns without sending.
            fillFromIntentMessage(context, event, params, intent, uri, extras);
            params.putString("media_id", mediaId);
            boolean fromDelayShow = extras.mFromDelayShow;
            boolean fromLocalPull = extras.mFromLocalPull;
            if (event == null) {
                return;
            }
            switch (msgFrom) {
                case 3:
                    params.putString("enter_from", "click_news_window");
                    // The delay-test flag is true only for a delay-shown, non-local message. For
                    // example, delay true and local false gives true.
                    sendWithExtra(context, event, pushExtra, extras, fromDelayShow &&
                            !fromLocalPull);
                    sendIfAllowed(context, event.toV3(params), extras);
                    break;
                case 2:
                    params.putString("enter_from", "click_news_alert");
                    sendWithExtra(context, event, pushExtra, extras, fromDelayShow &&
                            !fromLocalPull);
                    sendIfAllowed(context, event.toV3(params), extras);

                    EventNames.GoDetailEvent goDetailEvent = new EventNames.GoDetailEvent();
                    // The go-detail event reuses the same params bag, so it carries `enter_from`
                    // `click_news_alert` and the media id.
                    goDetailEvent.combineMap(EventParamUtils.topicParams(params, null));
                    EventReporter.reportEvent(goDetailEvent);
                    break;
                case 4:
                case 1:
                    params.putString("enter_from", "click_news_notify");
                    boolean fromFcm = msgFrom == 4;
                    if (event instanceof AppEvents.PushNotifyClick) {
                        ((AppEvents.PushNotifyClick) event).mFromFcm = fromFcm;
                    }
                    sendWithExtra(context, event, pushExtra, extras, fromDelayShow &&
                            !fromLocalPull);
                    sendIfAllowed(context, event.toV3(params), extras);
                    break;
            }
        } catch (Exception t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Maps the click source to its legacy event class: 3 gives a window click, 2 an alert click, 1
     * and 4 a notification click, and any other value null.
     */
    private static AppEvents.PushEventBase createEvent(final int messageFrom) {
        AppEvents.PushEventBase event = null;
        switch (messageFrom) {
            case 3:
                event = new AppEvents.PushWindowClick();
                break;
            case 2:
                event = new AppEvents.PushAlertClick();
                break;
            case 4:
            case 1:
                event = new AppEvents.PushNotifyClick();
                break;
        }
        return event;
    }

    /**
     * Reports the user dismissing a notification, using only params read from the delete intent.
     * It has no legacy event and does not go through the `isAllowed` gate.
     */
    public static void reportDelete(Context context, Intent deleteIntent) {
        if (context == null || deleteIntent == null) {
            return;
        }
        try {
            EventParams params = new EventParams(NotifyStatsReporter.class);

            fillFromIntentMessage(context, null, params, deleteIntent, null, null);

            NotifyStatEvents.PushDeleteEvent event = new NotifyStatEvents.PushDeleteEvent();
            event.combineMapV3(EventParamUtils.pushMessageParams(params, null));
            EventReporter.reportEvent(event);

        } catch (Exception e) {
            Logger.log(TAG, "onNotificationDelete sendNotification Error " + e);
        }
    }

    /**
     * Builds image params from the message, then overrides `enter_from` and the screen state with
     * the current screen. It reports them under the `PushDeleteEvent` class without the gate.
     */
    public static void reportWindowClick(Context context, PushMessage pushMessage) {
        if (context == null || pushMessage == null) {
            return;
        }
        try {
            NotifyStatEvents.PushDeleteEvent event = new NotifyStatEvents.PushDeleteEvent();
            EventParams params = NotifyStatsReporter.buildImageParams(context, pushMessage);
            params.putString("enter_from", "click_news_window");
            boolean screenOn = IntentHelper.isScreenOn(context);
            params.putString("screen_status", NotifyUtils.getSwitchState(screenOn));
            event.combineMapV3(EventParamUtils.pushMessageParams(params, null));
            EventReporter.reportEvent(event);
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Reports an article opened from a notification, using the route URL and the bundle the click
     * carried. The ids and aggregation type come from the URL's query parameters and default to 0.
     * Image flags, impression id and media id come from the bundle.
     */
    public static void reportOpenFromBundle(Context context, final String openUrl, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(openUrl) || bundle == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(openUrl);
            int messageFrom = bundle.getInt("msg_from", -1);
            long imprId = bundle.getLong("message_impr_id", 0);
            bundle.getString("message_push_extra");
            long groupId = UrlRouter.getLongParamOrDefault(uri, "group_id", 0);
            long itemId = UrlRouter.getLongParamOrDefault(uri, "item_id", 0);
            int aggrType = UrlRouter.getIntParamOrDefault(uri, "aggr_type", 0);
            String logExtra = UrlRouter.getParameterString(uri, "log_extra");
            boolean hasImage = bundle.getBoolean("has_image", false);
            boolean hasImageUrl = bundle.getBoolean("has_image_url", false);
            String mediaId = bundle.getString("media_id");

            EventParams params = new EventParams(UrlRouter.class);
            params.putLong("group_id", groupId);
            params.putLong("item_id", itemId);
            params.putLong("impr_id", imprId);
            params.putString("media_id", mediaId);

            AppEvents.ArticleClick click = new AppEvents.ArticleClick();
            click.mSource = "Notification";
            // A source outside 1 to 4 leaves both `enter_from` and the view type unset; the events
            // are still reported.
            switch (messageFrom) {
                case 4:
                case 1:
                    params.putString("enter_from", "click_news_notify");
                    click.mViewNotificationType = "Notify";
                    break;
                case 2:
                    params.putString("enter_from", "click_news_alert");
                    click.mViewNotificationType = "Alert";
                    break;
                case 3:
                    click.mViewNotificationType = "Window";
                    params.putString("enter_from", "click_news_window");
                    break;
            }
            click.mHasImage = hasImage;
            click.mHasImageUrl = hasImageUrl;
            click.mView = "Notification";
            click.mAggrType = aggrType;
            click.mGroupId = String.valueOf(groupId);
            click.mItemId = String.valueOf(itemId);
            // The `log_extra` query value is merged as JSON into the legacy click event only; the
            // V3 event is built from `params` alone.
            if (!StringUtils.isEmpty(logExtra)) {
                click.combineJsonObject(logExtra);
            }

            EventReporter.reportEvent(click);
            EventReporter.reportEvent(click.toV3(params));
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Reports a delay-show failure, with how long the screen has been on. `alert_not_show` is
     * counted as an alert entry, and every other fail type as a notification entry.
     */
    public static void reportFailure(Context context, PushMessage pushMessage,
                                     final String failType) {
        if (context == null || pushMessage == null) {
            return;
        }
        EventParams params = buildBaseParams(context, pushMessage);
        // set enter_from param
        if ("alert_not_show".equals(failType)) {
            params.putString("enter_from", "click_news_alert");
        } else {
            params.putString("enter_from", "click_news_notify");
        }
        NotifyStatEvents.PushDelayShowFailEvent event = new NotifyStatEvents
                .PushDelayShowFailEvent();
        long screenOnTime = DelayShowModel.getInstance().delayShowScreenOnTime.getValue();
        long nowTime = System.currentTimeMillis();
        // Elapsed time since the stored screen-on moment, in milliseconds. It is truncated to
        // whole seconds and then cast to int. For example, now 125000 and stored 5000 gives 120000
        // ms, which is 120 s.
        long duration = nowTime - screenOnTime;
        event.screenOnDuration = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
        event.mFailType = failType;
        event.combineMapV3(EventParamUtils.pushMessageParams(params, null));
        sendIfAllowed(context, event, pushMessage);
    }

    /**
     * Reports the app-level and system-level push permission states together with the message's
     * identity params.
     */
    public static void reportPushStatus(Context context, PushMessage pushMessage) {
        if (context == null || pushMessage == null) {
            return;
        }
        EventParams params = buildBaseParams(context, pushMessage);

        final NotifyStatEvents.NotifyStatusClosedFilterEvent filter = new NotifyStatEvents
                .NotifyStatusClosedFilterEvent();
        boolean appEnable = PushNotifyStatusController.isAppPushEnable();
        filter.mAppNotifyStatus = NotifyUtils.boolToInt(appEnable);
        boolean sysEnable = PushNotifyStatusController.isSystemPushEnable(BaseApplication
                .getInstance());
        filter.mSysNotifyStatus = NotifyUtils.boolToInt(sysEnable);
        filter.combineMapV3(EventParamUtils.pushMessageParams(params, null));
        sendIfAllowed(context, filter, pushMessage);
    }

    /**
     * Single gate for all gated sends. It returns true for every input, so its arguments, the
     * delay-test flag included, have no effect on what is sent.
     */
    public static boolean isAllowed(Context context, MessageHandler.MessageExtras extras,
                                    AbstractEvent event, boolean allowDelayTest) {
        return true;
    }

    /**
     * Reports the outcome of an update request with its URL, request body and reason. No message
     * or gate is involved, and any throwable is logged.
     */
    public static void reportRequest(Context context, boolean hasShow, final String url,
                                     final String request, final String reason) {
        if (context == null) return;
        try {
            NotifyStatEvents.UpdateSenderRequestEvent UpdateSenderEvent = new NotifyStatEvents
                    .UpdateSenderRequestEvent();
            UpdateSenderEvent.mIsSuccess = NotifyUtils.boolToInt(hasShow);
            UpdateSenderEvent.mUrl = url;
            UpdateSenderEvent.mRequest = request;
            UpdateSenderEvent.mResponse = reason;
            EventReporter.reportEvent(UpdateSenderEvent);
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Same as `reportRequest`, but for a response, so it has no request body.
     */
    public static void reportResponse(Context context, boolean hasShow, final String url,
                                      final String reason) {
        if (context == null) return;
        try {
            NotifyStatEvents.NotifyStatusRequestEvent requestEvent = new NotifyStatEvents
                    .NotifyStatusRequestEvent();
            requestEvent.mIsSuccess = NotifyUtils.boolToInt(hasShow);
            requestEvent.mUrl = url;
            requestEvent.mResponse = reason;
            EventReporter.reportEvent(requestEvent);
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * Reads the message identity from a notification intent's extras into any of three optional
     * targets: the legacy event, the V3 params and the extras. Each target may be null and is then
     * skipped. With no URI given and no parseable open URL, it returns before filling anything.
     */
    private static void fillFromIntent(Context context, AppEvents.PushBase event,
                                       EventParams params, Intent intent, Uri uri,
                                       MessageHandler.MessageExtras extras) {
        if (intent == null || context == null) {
            return;
        }
        try {
            String openUrl = intent.getStringExtra("message_open_url");
            if (uri == null && !TextUtils.isEmpty(openUrl)) {
                try {
                    uri = Uri.parse(openUrl);
                } catch (Throwable t) {
                }
            }
            if (uri == null) {
                return;
            }
            int messageFrom = intent.getIntExtra("msg_from", -1);
            String enterFrom = enterFromName(messageFrom);
            long groupId = intent.getLongExtra("message_group_id", 0);
            // Parses the item id from the same open-URL extra used to build the URI, not from the
            // URI argument.
            long itemId = NotifyUtils.parseItemId(intent.getStringExtra
                    ("message_open_url"));
            long imprId = intent.getLongExtra("message_impr_id", 0);
            long ruleId = intent.getLongExtra("message_rule_id", 0);
            boolean isLocalPull = intent.getBooleanExtra("message_is_local_pull",
                    false);
            boolean isDelayShow = intent.getBooleanExtra("message_is_delay_show",
                    false);
            String pushExtra = intent.getStringExtra("message_push_extra");
            String pushArticleClass = intent.getStringExtra("push_article_class");
            String pushArticleType = intent.getStringExtra("push_article_type");
            String pushLogPb = intent.getStringExtra("push_log_pb");
            if (event != null) {
                event.mGroupId = String.valueOf(groupId);
                event.mFromLocalPull = NotifyUtils.boolToInt(isLocalPull);
                event.mRuleId = String.valueOf(ruleId);
                event.mPushArticleClass = pushArticleClass;
                event.mPushArticleType = pushArticleType;
                event.mImprId = String.valueOf(imprId);
                event.mItemId = String.valueOf(itemId);
                // Also merges the push's extra JSON into the legacy event.
                // `fillMessageFieldsFlagged` does the same later on the `PushMessage` path.
                event.combineJsonObject(pushExtra);
            }

            if (extras != null) {
                extras.mFromLocalPull = isLocalPull;
                extras.mFromDelayShow = isDelayShow;
            }

            if (params != null) {
                // `enter_from` is put only for a known source, so a caller's value set earlier
                // survives an unknown `msg_from`.
                if (!TextUtils.isEmpty(enterFrom)) {
                    params.putString("enter_from", enterFrom);
                }
                params.putLong("group_id", groupId);
                params.putInt("is_local_push", NotifyUtils.boolToInt(isLocalPull));
                params.putLong("impr_id", imprId);
                params.putLong("item_id", itemId);
                params.putLong("message_id", ruleId);
                params.putString("push_article_class", pushArticleClass);
                params.putString("push_article_type", pushArticleType);
                params.putString("push_log_pb", pushLogPb);
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    /**
     * Runs the identity fill and then adds display data: image flags from the intent, and screen
     * state and orientation read now from the context. Local-pull and delay-show are re-read and
     * written again over what `fillFromIntent` set.
     */
    private static void fillFromIntentMessage(Context context, AppEvents.PushEventBase event,
                                              EventParams params, Intent intent, Uri uri,
                                              MessageHandler.MessageExtras extras) {
        if (intent == null || context == null) {
            return;
        }
        try {
            String openUrl = intent.getStringExtra("message_open_url");
            if (uri == null && !TextUtils.isEmpty(openUrl)) {
                try {
                    uri = Uri.parse(openUrl);
                } catch (Throwable t) {
                }
            }
            // Returning here skips `fillFromIntent`, so callers such as `reportDelete` then report
            // an event with no identity params.
            if (uri == null) {
                return;
            }

            fillFromIntent(context, event, params, intent, uri, extras);

            boolean hasImage = intent.getBooleanExtra("has_image", false);
            boolean hasImageUrl = intent.getBooleanExtra("has_image_url", false);
            boolean isLocalPull = intent.getBooleanExtra("message_is_local_pull",
                    false);
            boolean isDelayShow = intent.getBooleanExtra("message_is_delay_show",
                    false);
            boolean scrennOn = IntentHelper.isScreenOn(context);
            boolean isLand = ViewUtils.isLandscape(context);

            if (extras != null) {
                extras.mFromLocalPull = isLocalPull;
                extras.mFromDelayShow = isDelayShow;
            }

            if (event != null) {
                event.mHasImage = hasImage;
                event.mHasImageUrl = hasImageUrl;
                event.mFromLocalPull = NotifyUtils.boolToInt(isLocalPull);
                event.mFromDelayShow = NotifyUtils.boolToInt(isDelayShow);
                event.mScreenStatus = NotifyUtils.getSwitchState(scrennOn);
                event.mScreenIsLandScape = isLand;
            }

            if (params != null) {
                params.putInt("is_local_push", NotifyUtils.boolToInt(isLocalPull));
                params.putInt("is_delay_show", NotifyUtils.boolToInt(isDelayShow));
                params.putInt("has_image", NotifyUtils.boolToInt(hasImage));
                params.putInt("has_image_url", NotifyUtils.boolToInt(hasImageUrl));
                params.putString("screen_status", NotifyUtils.getSwitchState(scrennOn));
                params.putInt("screen_islandscape", NotifyUtils.boolToInt(isLand));
            }
        } catch (Exception e) {
            Logger.log(TAG, "onNotificationDelete sendNotification Error " + e);
        }
    }

    /**
     * Copies one JSON string field into the params under a possibly different key. A missing key
     * gives an empty string from `optString`, and empty values are not put.
     */
    private static void putJsonString(EventParams params, JSONObject jsonObject, final String src,
                                      final String dst) {
        try {
            String value = jsonObject.optString(src);
            if (TextUtils.isEmpty(value)) {
                return;
            }
            params.putString(dst, value);
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    // msg_from: 1 and 4 notification, 2 alert, 3 window
    private static String enterFromName(final int messageFrom) {
        // Shared mapping from click source to the `enter_from` value. Unknown sources, such as the
        // -1 default for a missing extra, give null.
        String enterFrom = null;
        switch (messageFrom) {
            case 4:
            case 1:
                enterFrom = "click_news_notify";
                break;
            case 2:
                enterFrom = "click_news_alert";
                break;
            case 3:
                enterFrom = "click_news_window";
                break;
        }
        return enterFrom;
    }
}
