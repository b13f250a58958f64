/*
 * An ad view for type-one items that hands its own frame to the AdWrapper's bindViewWithMarker and
 * takes its tap capture from CaptureClickFrameLayout. Most AdView members do nothing or return
 * null here. CommonAdView only sets the view-click listener and calls bindAd, and its destroy
 * calls detachAd.
 */
package com.ss.android.application.article.ad.view.compound;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdContainer;
import com.ss.android.ad.listener.AdMarker;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.application.article.ad.view.basic.CaptureClickFrameLayout;

public class CompoundAdView extends CaptureClickFrameLayout implements AdView {
    private AdWrapper adWrapper;

    public CompoundAdView(Context context) {
        super(context);
    }

    /**
     * Anything that is not a type-one AdItem is ignored and adWrapper stays unset, so a later
     * detachAd does nothing.
     */
    @Override
    public void bindAd(AdWrapper adWrapper) {
        if (!(adWrapper instanceof AdItem) || !AdViewUtils.isTypeOneAd((AdItem) adWrapper)) {
            return;
        }
        this.adWrapper = adWrapper;
        this.adWrapper.bindViewWithMarker(this, true, new AdMarker() {
        });
    }

    /**
     * No-op; binding happens only in bindAd.
     */
    @Override
    public void attachAd(AdWrapper adWrapper, boolean useThirdAdExpressRatio) {
    }

    /**
     * Hides the ad through the stored wrapper and removes this view from its parent, which must be
     * a ViewGroup. Clearing adWrapper makes repeat calls no-ops, and the arguments are not used.
     */
    @Override
    public void detachAd(AdWrapper adWrapper, boolean forceRelease) {
        if (this.adWrapper != null) {
            this.adWrapper.setAdViewVisible((AdContainer) this, false);
            ((ViewGroup) getParent()).removeView(this);
            this.adWrapper = null;
        }
    }

    /**
     * The text and image setters ignore their arguments and return null.
     */
    @Override
    public AdView setTitle(String s) {
        return null;
    }

    @Override
    public AdView setDescription(String s) {
        return null;
    }

    @Override
    public AdView setButtonText(String s) {
        return null;
    }

    /**
     * A null pin view means CommonAdView's cover-click handler returns early for this type.
     */
    @Override
    public ViewGroup getPinView() {
        return null;
    }

    @Override
    public void setAdClickListener(OnClickListener onClickListener) {

    }

    @Override
    public void setAdListener(AdContainer.AdListener adListener) {

    }

    @Override
    public AdContainer.AdListener getAdListener() {
        return null;
    }

    @Override
    public View getInnerView() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void unbind() {

    }

    @Override
    public void setOnCloseClickListener(OnClickListener listener) {

    }

    @Override
    public void setOnPopIconClickListener(OnClickListener listener) {

    }

    @Override
    public void setOnVideoCoverClickListener(OnClickListener listener) {

    }

    @Override
    public AdView setImageWidth(int targetImageWidth) {
        return null;
    }

    @Override
    public AdView setImageSize(int width, int height) {
        return null;
    }

    @Override
    public AdView setTitleWithIcon(String title, String imageUrl) {
        return null;
    }
}
