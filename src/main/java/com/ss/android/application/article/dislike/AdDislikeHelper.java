/*
 * Builds the dislike reasons for an ad, reports dislike clicks and submissions, and shows the ad
 * dislike dialog. getDislikeReasons turns the ad's server-sent reasons into options. submitDislike
 * reports the chosen option and posts it to the API on a background thread. showDislikeDialog
 * keeps at most one dialog tracked through a weak reference, which is cleared when that dialog is
 * dismissed. All of this runs on a single lazily created instance, so the reasons list and the
 * dialog reference are shared by every caller.
 */
package com.ss.android.application.article.dislike;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.bytedance.common.utility.Logger;
import com.google.gson.JsonObject;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.application.article.ad.event.AdEvents;
import com.ss.android.application.article.ad.model2.AdInfo;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.dislike.ui.AdDislikeDialog;
import com.ss.android.application.article.dislike.ui.BaseDislikeDialog;
import com.ss.android.application.article.dislike.ui.DislikeCallback;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.GsonHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告不喜欢类
 */
public class AdDislikeHelper {
    private static AdDislikeHelper instance;
    /**
     * Shared result list: each getDislikeReasons call clears and refills it, so a list a caller
     * got earlier changes under it.
     */
    List<DislikeConfig.DislikeOption> reasons = new ArrayList<>();

    public static AdDislikeHelper getInstance() {
        if (instance == null) {
            instance = new AdDislikeHelper();
        }
        return instance;
    }

    /**
     * Each server reason becomes one option with its text as title and its id as type, flag off
     * and level 5; two reasons give a two-item list. A null context or model, or no ad data or
     * reasons, returns the list empty.
     */
    public List<DislikeConfig.DislikeOption> getDislikeReasons(Context context, AdItem model) {
        reasons.clear();
        if (context == null || model == null || model.adData == null
                || model.adData.mDislikeReasons == null) {
            return reasons;
        }

        LocaleHelper.initLocaleContext(context);
        for (AdInfo.DislikeReason reason : model.adData.mDislikeReasons) {
            DislikeConfig.DislikeOption option = new DislikeConfig.DislikeOption();
            option.title = reason.mText;
            option.setFlag(false);
            option.setLevel(5);
            option.type = reason.mId;
            reasons.add(option);
        }
        return reasons;
    }

    public void submitDislike(final AdItem model, Context context, DislikeConfig.DislikeOption reason) {
        if (model == null) {
            return;
        }
        AdEvents.AdDislikeSubmitEvent event = new AdEvents.AdDislikeSubmitEvent(model);
        event.setDislikeReason(reason);
        EventReporter.reportEvent(event);
        // The dislike is also passed to the ad model as the "ad_dislike_submit_click" request, and
        // whatever event that returns is logged.
        AdEvent nextEvent = model
                .requestAd("ad_dislike_submit_click", event.toMap());
        if (nextEvent != null) {
            AppLogManager.logAdEvent(nextEvent);
        }
        // Any exception while building the payload, such as a log extra that does not parse into a
        // JSON object or a null reason, is logged and no post is scheduled.
        try {
            final JsonObject jsonObject = GsonHolder.getGson()
                    .fromJson(model.adData.mLogExtra, JsonObject.class);
            jsonObject.addProperty("creative_id", model.adData.mId);
            jsonObject.addProperty("dislike_reason", Integer.valueOf(reason.type));
            // The network post runs on the thread pool, so its failure is caught and logged there,
            // after submitDislike has already returned.
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArticleApiClient.getInstance().postAdDislike(jsonObject);
                    } catch (Exception e) {
                        Logger.logError("AdDislikeHelper", "post dislike fail", e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError("AdDislikeHelper", "post dislike fail", e);
        }

    }

    /**
     * Only reports the dislike click; it neither shows a dialog nor submits anything.
     */
    public void onDislikeAd(AdItem model, Context context) {
        if (model == null) {
            return;
        }
        AdEventReporter.reportDislikeClick(context, model, null);
    }

    /**
     * Held weakly so the static helper does not keep the dialog alive after it is gone.
     */
    private WeakReference<BaseDislikeDialog> dialogRef;

    public void showDislikeDialog(Activity activity, AdItem model, DislikeCallback callback) {
        if (activity == null) {
            return;
        }

        // A dialog from an earlier call that is still showing is dismissed first, so only one ad
        // dislike dialog is tracked at a time.
        if (dialogRef != null && dialogRef.get() != null) {
            BaseDislikeDialog dialog = dialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                IntentHelper.dismissDialog(dialog);
            }
        }
        BaseDislikeDialog dialog = new AdDislikeDialog(activity, model);
        dialog.setCallback(callback);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogRef != null) {
                    dialogRef.clear();
                    dialogRef = null;
                }
            }
        });
        dialog.showWithAnimation();
        // The reference is assigned after the dialog is shown; the dismiss listener above resets
        // it to null.
        dialogRef = new WeakReference<>(dialog);
    }

    private AdDislikeHelper() {
    }
}
