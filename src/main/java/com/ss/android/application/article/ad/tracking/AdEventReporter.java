/*
 * Reports ad events for ad items through two channels: typed event objects sent to EventReporter,
 * and AdEvent records built by the item and sent through AppLogManager. Most methods return early
 * on a null item, and some also return early on a null context; the context is not used otherwise.
 * Show, play start and play finish each set their own flag on the item's common info, so each is
 * reported at most once per item. The quartile and mute reports share one fixed set of extras, and
 * the deeplink check runs five seconds after it is scheduled.
 */
package com.ss.android.application.article.ad.tracking;

import android.content.Context;
import android.os.Handler;

import androidx.collection.ArrayMap;

import com.ss.android.ad.listener.ActionEvent;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.startup.lifecycle.ActivityLifecycleTracker;
import com.ss.android.application.article.ad.event.AdEvents;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.EventReporter;

import java.util.HashMap;
import java.util.Map;

public class AdEventReporter {
    public static void reportClick(Context context, AdItem adItem, String refer) {
        if (adItem == null) {
            return;
        }
        EventReporter.reportEvent(new AdEvents.AdClickEvent(adItem));
        Map<String, Object> extraParams = new ArrayMap<>();
        extraParams.put("has_v3", "1");
        // Without a refer, only the AdClickEvent is sent. With a refer, the item builds a click
        // AdEvent that carries has_v3, and it is reported twice: once as a realtime click event
        // with value, log_extra and source copied from it, and once as the raw AdEvent.
        if (refer != null) {
            AdEvent adEvent = adItem.createEventWithExtra(refer, "click", extraParams);
            if (adEvent != null) {
                AdEvents.RealtimeClickEvent clickEvent = new AdEvents.RealtimeClickEvent();
                clickEvent.mValue = String.valueOf(adEvent.getValue());
                clickEvent.mLogExtra = adEvent.getExtraJson().optString("log_extra");
                clickEvent.mCategory = adEvent.getSource();

                EventReporter.reportEvent(clickEvent);
                AppLogManager.sendAdEvent(adEvent);
            }
        }
    }

    public static void reportHideApp(Context context, AdItem adItem, String category) {
        // Unlike most methods here, a null category also skips the report, so no hide_app event is
        // built without one.
        if (adItem == null || category == null) {
            return;
        }
        AdEvent adEvent = adItem.createEventWithExtra(category, "hide_app", null);
        AppLogManager.sendAdEvent(adEvent);
    }

    public static void reportShow(Context context, AdItem adItem, String from) {
        // The flag is checked and then set before anything is sent, so repeated calls for the same
        // item send one show event. The show AdEvent is added only when a from value is given.
        if (adItem == null || adItem.getCommonInfo().isFlagOne()) {
            return;
        }
        adItem.getCommonInfo().setFlagOne();
        EventReporter.reportEvent(new AdEvents.AdShowEvent(adItem));
        adItem.recycle();
        if (from != null) {
            AdEvent adEvent = adItem.createEvent(from, "show");
            if (adEvent != null) {
                AppLogManager.sendAdEvent(adEvent);
            }
        }
    }

    public static void reportPlayStart(Context context, AdItem adItem) {
        if (adItem == null || adItem.getCommonInfo().isFlagTwo()) {
            return;
        }
        adItem.getCommonInfo().setFlagTwo();
        EventReporter.reportEvent(new AdEvents.AdSlotShowEvent(adItem));
    }

    public static void reportPlayFinish(Context context, AdItem adItem) {
        // This is guarded by its own flag, like the show report. The first call also sends a
        // request-succeeded event, but only for items that AdItem.isTtProvider accepts.
        if (adItem == null || adItem.getCommonInfo().isFlagThree()) {
            return;
        }
        adItem.getCommonInfo().setFlagThree();
        EventReporter.reportEvent(new AdEvents.AdSlotFillEvent(adItem));
        reportRequestSucceeded(context, adItem);
    }

    private static void reportRequestSucceeded(Context context, AdItem adItem) {
        if (adItem != null && AdItem.isTtProvider(adItem)) {
            // Each value is written to both the plain field and the V3 field: the item's tag as
            // slot, its placement id as slot type, and its type as provider id.
            AdEvents.AdRequestEvent event = new AdEvents.AdRequestEvent();
            event.mRequestStatus = "Succeed";
            event.mRequestStatusV3 = "succeed";
            event.mAdSlot = adItem.adTag;
            event.mAdSlotV3 = adItem.adTag;
            event.mAdSlotType = adItem.placementId;
            event.mAdSlotTypeV3 = adItem.placementId;
            event.mAdRequestTime = 0;
            event.mAdRequestTimeV3 = 0;
            event.mAdProviderId = adItem.getType();
            event.mAdProviderIdV3 = adItem.getType();

            EventReporter.reportEvent(event);
        }
    }

    public static void reportAdView(Context context, AdItem adItem) {
        if (adItem == null) {
            return;
        }
        EventReporter.reportEvent(new AdEvents.AdSdkShowEvent(adItem));
    }


    public static void reportDisappear(Context context, AdItem adItem, String from) {
        if (adItem == null || context == null) {
            return;
        }
        EventReporter.reportEvent(new AdEvents.AdDisappearEvent(adItem));

        // createEvent is called here even when from is null. Only a null result is dropped.
        AdEvent adEvent = adItem.createEvent(from, "ad_disappear");
        if (adEvent != null) {
            AppLogManager.sendAdEvent(adEvent);
        }
    }

    public static void reportDislikeClick(Context context, AdItem adItem, String refer) {
        if (adItem == null || context == null) {
            return;
        }
        EventReporter.reportEvent(new AdEvents.AdDislikeClickEvent(adItem));

        AdEvent adEvent = null;
        // With no refer, the item's default request builds the event; otherwise createEvent builds
        // it from the refer.
        if (refer == null) {
            adEvent = adItem.requestAdDefault("ad_dislike_click");
        } else {
            adEvent = adItem.createEvent(refer, "ad_dislike_click");
        }
        if (adEvent != null) {
            AppLogManager.sendAdEvent(adEvent);
        }
    }

    public static void reportClose(Context context, AdItem adItem, String refer, long duration) {
        if (adItem == null || context == null) {
            return;
        }
        AdEvents.AdCloseEvent event = new AdEvents.AdCloseEvent(adItem);
        event.mDuration = duration;
        EventReporter.reportEvent(event);

        // The duration goes into both the close event's field and the AdEvent's extra map. That
        // AdEvent comes from requestAd when refer is null and from createEventWithExtra otherwise.
        Map<String, Object> extraParams = new HashMap<>();
        extraParams.put("duration", duration);
        AdEvent adEvent = null;
        if (refer == null) {
            adEvent = adItem.requestAd("close", extraParams);
        } else {
            adEvent = adItem.createEventWithExtra(refer, "close", extraParams);
        }
        if (adEvent != null) {
            AppLogManager.sendAdEvent(adEvent);
        }
    }

    public static void reportAdPlayed(Context context, AdItem adItem) {
        if (adItem == null) {
            return;
        }
        EventReporter.reportEvent(new AdEvents.AdSelfMotionShowEvent(adItem));
    }

    public static void reportPlayError(Context context, AdItem adItem, ActionEvent event) {
        if (adItem == null) {
            return;
        }
        EventReporter.reportEvent(new AdEvents.AdErrorEvent(adItem, event));
    }

    public static void reportVideoStart(Context context, AdItem adItem) {
        if (adItem == null) {
            return;
        }
        AdEvents.AdSkipEvent event = new AdEvents.AdSkipEvent(adItem);
        // The V3 map is extended with the category log params from the item's param helper.
        // reportLandingShow and reportMuteChange use the alternate param set instead.
        event.combineMapV3(EventParamUtils.categoryLogParams(adItem.getEventParamHelper(), null));
        EventReporter.reportEvent(event);
    }

    public static void reportLandingShow(Context context, AdItem adItem) {
        if (adItem == null) {
            return;
        }
        AdEvents.AdPlayStartEvent event = new AdEvents.AdPlayStartEvent(adItem);
        event.combineMapV3(EventParamUtils.categoryLogAltParams(adItem.getEventParamHelper(), null));
        EventReporter.reportEvent(event);
    }

    public static void reportMuteChange(Context context, AdItem adItem, boolean isMuted) {
        if (adItem == null) {
            return;
        }
        AdEvents.AdMuteClickEvent event = new AdEvents.AdMuteClickEvent(adItem, isMuted);
        event.combineMapV3(EventParamUtils.categoryLogAltParams(adItem.getEventParamHelper(), null));
        EventReporter.reportEvent(event);
    }

    public static void reportFirstQuartile(AdItem adModel) {
        // Each quartile and mute report builds the same three extras and sends an AdEvent with
        // feed_ad as its first argument. The reports differ only in the event label.
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("category", "umeng");
        extraMap.put("is_ad_event", "1");
        extraMap.put("refer", "video");
        AppLogManager.sendAdEvent(adModel.createEventWithExtra("feed_ad", "firstquartile", extraMap));
    }

    public static void reportMidpoint(AdItem adModel) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("category", "umeng");
        extraMap.put("is_ad_event", "1");
        extraMap.put("refer", "video");
        AppLogManager.sendAdEvent(adModel.createEventWithExtra("feed_ad", "midpoint", extraMap));
    }

    public static void reportThirdQuartile(AdItem adModel) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("category", "umeng");
        extraMap.put("is_ad_event", "1");
        extraMap.put("refer", "video");
        AppLogManager.sendAdEvent(adModel.createEventWithExtra("feed_ad", "thirdquartile", extraMap));
    }

    public static void reportMute(AdItem adModel) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("category", "umeng");
        extraMap.put("is_ad_event", "1");
        extraMap.put("refer", "video");
        AppLogManager.sendAdEvent(adModel.createEventWithExtra("feed_ad", "mute", extraMap));
    }

    public static void reportUnmute(AdItem adModel) {
        Map<String, Object> extraMap = new HashMap<>();
        extraMap.put("category", "umeng");
        extraMap.put("is_ad_event", "1");
        extraMap.put("refer", "video");
        AppLogManager.sendAdEvent(adModel.createEventWithExtra("feed_ad", "unmute", extraMap));
    }

    public static void scheduleDeeplinkCheck(Ad ad, String category) {
        if (ad == null) {
            return;
        }
        // The click time is taken when the check is scheduled. The check runs on a new Handler
        // 5000 ms later, so it compares against the last background time recorded by then.
        long clickTime = System.currentTimeMillis();
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            reportDeeplinkResult(clickTime, ad, category);
        }, 5000);
    }

    // The deeplink counts as opened if the app went to the background within 5 seconds of the click.
    private static void reportDeeplinkResult(long clickTime, Ad ad, String category) {
        boolean success = false;
        // Example: a click at 10000 and a last background time of 13000 give a difference of 3000,
        // which counts as success. A background time at or before the click gives 0 or less and
        // fails, and so does a difference over 5000.
        long timeDiff = ActivityLifecycleTracker.lastBackgroundTime - clickTime;
        if (timeDiff <= 5000 && timeDiff > 0) {
            success = true;
        }
        AdEvent event = ad.createEvent(category, success ? "deeplink_success" : "deeplink_failed");
        if(event != null){
            AppLogManager.sendAdEvent(event);
        }
    }
}
