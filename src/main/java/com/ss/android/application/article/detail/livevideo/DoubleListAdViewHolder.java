/*
 * Shows one ad cell in the double-list video feed. bind() takes the cell's ad item, reuses it if
 * it is still valid or fetches a fresh ad through AdSettings, and only on success builds the card
 * view and wires clicks, so a false return is how the adapter learns to drop the cell. The holder
 * is also the card view's listener and turns its callbacks into logged ad events under the
 * "story_detail" tag, while back and more taps go with the adapter position to the activity's
 * listener. adModel is shared by all these paths and is replaced on every bind.
 */
package com.ss.android.application.article.detail.livevideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.AdSettings;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.application.article.ad.view.basic.TouchDetector;
import com.ss.android.application.article.ad.view.compound.AdCardView;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.decoration.VisibilityListener;

public class DoubleListAdViewHolder extends RecyclerView.ViewHolder implements AdContainer.AdListener,
        VisibilityListener{
    private Context context;
    private DoubleListVideoActivity.ItemActionListener listener;
    private EventParams statsHelper;
    private IconFontImageView backButton;
    private IconFontImageView moreButton;

    private AdView adView;
    private AdItem adModel;
    private ViewGroup adContainer;

    public DoubleListAdViewHolder(View itemView, DoubleListVideoActivity.ItemActionListener listener,
                                  EventParams statsHelper) {
        super(itemView);
        this.context = itemView.getContext();
        this.listener = listener;
        this.statsHelper = statsHelper;

        initViews(itemView);
    }

    private void initViews(View itemView) {
        backButton = (IconFontImageView) itemView.findViewById(R.id.back);
        moreButton = (IconFontImageView) itemView.findViewById(R.id.more);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    /**
     * Returns false for a null cell, a cell without ad data or an ad that could not be loaded; the
     * view is set up only after all three checks pass.
     */
    public boolean bind(CellRef cell) {
        if (cell == null) {
            return false;
        }

        adModel = cell.adData;
        if (adModel == null) {
            return false;
        }
        Logger.debug("DoubleListAdViewHolder", "bindCell");

        if (!loadAd(cell)) {
            return false;
        }

        setupAdView();
        return true;
    }

    private void setupAdView() {
        adContainer = (ViewGroup) itemView.findViewById(R.id.root_view);
        // The card view is created and attached once per holder; later binds of a recycled holder
        // reuse it and only rebind the new ad.
        if (adView == null) {
            adView = new AdCardView(context);

            // 给adView添加parent
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Index 0 makes the card the first child of the container, so it is drawn beneath the
            // views already in the layout, such as the back and more buttons.
            adContainer.addView((View) adView, 0, layoutParam);
        }
        moreButton.setVisibility(canShowDislike() ? View.VISIBLE : View.GONE);
        adView.setAdListener(this);
        adView.setTitleWithIcon(adModel.labelText, String.valueOf(adModel.getType()));
        adView.bindAd(adModel);

        // Clickable ads reach handleAdClick through the ad's show listener, others through a touch
        // detector on the card view; each bind attaches only one of the two hooks.
        if (adModel.isClickable()) {
            adModel.setShowListener(new Ad.ShowListener() {
                @Override
                public void onShow() {
                    handleAdClick();
                }
            });
        } else {
            adView.setOnViewClickListener(new TouchDetector.OnDetectedClickListener() {
                @Override
                public void onDetectedClick() {
                    handleAdClick();
                }
            });
        }
    }

    private boolean loadAd(CellRef cell) {
        // An ad item that is still valid is kept as is, so rebinding the same cell does not
        // request another ad.
        if (adModel.isValid()) {
            return true;
        }

        AdSettings settings = AdSettings.getInstance(context);
        AdSettings.PreloadedAd requestParams = new AdSettings.PreloadedAd();
        adModel.setEventParamHelper(statsHelper);
        // An in-house ad built from the item's own data is passed to fetchAd along with the
        // strategy and placement; without that data null is passed.
        InhouseAd inhouseAd = adModel.adData != null ? new InhouseAd(context, adModel.adData) : null;
        Ad ad = settings.fetchAd(adModel.strategy, adModel.placementId, requestParams, inhouseAd);

        // -1 marks that no ad came back: a null result gives providerId -1 and loadAd returns
        // false, while any returned ad yields its type and true.
        int providerId = ad != null ? ad.getType() : -1;
        Logger.debug("DoubleListAdViewHolder", "providerId-->" + providerId);
        if (null != ad) {
            adModel.bindAdData(ad, requestParams, "story_detail");
            reportAdBind();
        }
        return providerId != -1;
    }

    public ViewGroup getPinView() {
        return adView == null ? null : adView.getPinView() ;
    }

    @Override
    public void onOpen() {
        pauseAd();
        Logger.debug("DoubleListAdViewHolder", "onMovedToRecycle");
    }

    @Override
    public void onClose() {
        Logger.debug("DoubleListAdViewHolder", "onViewDetached");
    }

    /**
     * Reached from onOpen, which the adapter calls when the holder is recycled; the card view is
     * unbound while adView and adModel stay set for the next bind.
     */
    private void pauseAd() {
        if (adView != null && adModel != null) {
            adView.setAdViewVisible(adModel, true);
            adView.unbind();
        }
    }

    /**
     * pendingFlag makes exposure count once per ad item: the first call sets it and sends both
     * reports, and later calls for the same cell skip them.
     */
    public void exposeAd(CellRef cell) {
        if (cell != null && cell.adData != null && !cell.adData.pendingFlag) {
            markAdShown(cell);
            reportAdShow();
        }
    }

    private void markAdShown(CellRef cell) {
        if (cell != null && cell.adData != null) {
            cell.adData.pendingFlag = true;
            AdEventReporter.reportPlayStart(context, adModel);
        }
    }

    public void reportAdShow() {
        AdEventReporter.reportShow(context, adModel, "story_detail");
    }

    private void reportAdBind() {
        AdEventReporter.reportPlayFinish(context, adModel);
    }

    private void reportAdEvent() {
        if (adModel == null) {
            return;
        }
        AdEventReporter.reportClick(context, adModel, "story_detail");
    }

    public boolean shouldPauseOnScroll() {
        return false;
    }

    public boolean isAutoPlayEnabled() {
        return false;
    }

    @Override
    public void onAdShown() {
        // view event
        AdEventReporter.reportAdView(context, adModel);
    }

    @Override
    public void onOpenUrlApp() {
        AdEvent openUrlEvent = adModel.createEvent("story_detail", "open_url_app");
        if (openUrlEvent != null) {
            AppLogManager.logAdEvent(openUrlEvent);
        }
        AdEventReporter.scheduleDeeplinkCheck(adModel, AdEvent.normalizeCategory("story_detail"));
    }

    @Override
    public void onOpenUrlH5() {
        AdEvent openUrlH5Event = adModel.createEvent(AdEvent.normalizeCategory("story_detail"),
                "open_url_h5");
        if (openUrlH5Event != null) {
            AppLogManager.logAdEvent(openUrlH5Event);
        }
    }

    @Override
    public String getEventTagFeedOrDetail() {
        return AdEvent.normalizeCategory("story_detail");
    }

    @Override
    public void onClickButton() {
        AdEvent buttonEvent = adModel.createEvent("story_detail", "click_button");
        if (buttonEvent != null) {
            AppLogManager.logAdEvent(buttonEvent);
        }
    }

    public void onAdPlayed() {
        AdEventReporter.reportAdPlayed(context, adModel);
    }

    /**
     * Shared by both click hooks set in setupAdView: the click is reported first, then AdSettings
     * performs the ad's click action.
     */
    private void handleAdClick() {
        reportAdEvent();
        AdSettings.getInstance(context).handleClick(adModel);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is no longer in
            // the adapter, so the listener has to cope with that value.
            if (DoubleListAdViewHolder.this.listener != null) {
                DoubleListAdViewHolder.this.listener.onItemAction(view, getAdapterPosition());
            }
        }
    };

}
