/*
 * Base class for pre-roll ad controllers that take both ad actions and lifecycle callbacks for one
 * preloaded ad item. Each callback becomes a state notification on that item, an AdEventReporter
 * report, or both. Subclasses supply only the log tag. The context and the item are fixed at
 * construction and are passed unchanged to every report.
 */
package com.ss.android.application.article.ad.preroll;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.listener.ActionEvent;
import com.ss.android.ad.listener.AdActionListener;
import com.ss.android.ad.model.IntHolder;
import com.ss.android.application.article.ad.controller.AdLifecycleController;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.ad.tracking.AdEventReporter;

public abstract class PreRollAdController implements AdActionListener, AdLifecycleController<PreloadAdItem> {

    private Context context;
    private PreloadAdItem adModel;

    public PreRollAdController(Context context, PreloadAdItem adModel) {
        this.context = context;
        this.adModel = adModel;
    }

    @Override
    public void onShow() {
        Logger.log(getLogTag(), "pre roll ad play start");
        // Marking the item preloaded means a later PreVideoAdHelper.bindAd uses the item's own
        // type instead of fetching a new ad.
        adModel.setPreloaded(true);
        AdEventReporter.reportShow(context, adModel, null);
        AdEventReporter.reportLandingShow(context, adModel);
    }

    @Override
    public void onClose() {
        Logger.log(getLogTag(), "pre roll ad play complete");
        adModel.notifyVideoState(new IntHolder(3));
    }

    @Override
    public void onAction(ActionEvent event) {
        Logger.log(getLogTag(), "pre roll ad play error");
        // An action event is handled as an error: the item is marked preloaded, gets state 3 as on
        // close, and the event goes on to the error report.
        adModel.setPreloaded(true);
        adModel.notifyVideoState(new IntHolder(3));
        AdEventReporter.reportPlayError(context, adModel, event);
    }

    public abstract String getLogTag();

    @Override
    public void onClick() {
        AdEventReporter.reportVideoStart(context, adModel);
    }

    @Override
    public void onDismiss() {
        AdEventReporter.reportClick(context, adModel, null);
    }

    @Override
    public void resume() {
        adModel.notifyVideoState(new IntHolder(1));
    }

    @Override
    public void pause() {
        adModel.notifyVideoState(new IntHolder(2));
    }

    @Override
    public void release() {
        adModel.notifyVideoState(new IntHolder(3));
    }
}
