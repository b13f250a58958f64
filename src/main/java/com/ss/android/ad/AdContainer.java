package com.ss.android.ad;

import android.view.View;
import android.view.View.OnClickListener;

import com.ss.android.ad.core.AdWrapper;

/**
 * A view that holds one ad: the ad binds to it, and it hands the ad's events on to its listener.
 */
public interface AdContainer {

    /**
     * Hears what the user does with the ad in a container.
     */
    interface AdListener {
        void onOpenUrlApp();

        void onOpenUrlH5();

        void onClickButton();

        String getEventTagFeedOrDetail();

        default void onAdShown() {
        }

        default void onStatisticClick() {
        }

        /**
         * The dislike and close controls stay off unless a listener opts in.
         */
        default boolean canShowDislike() {
            return false;
        }

        default boolean canShowCloseButton() {
            return false;
        }
    }

    void setAdListener(AdListener adListener);

    AdListener getAdListener();

    View getInnerView();

    void bindAd(AdWrapper ad);

    /**
     * The default ignores forceRebind and binds as usual.
     */
    default void bindAd(AdWrapper ad, boolean forceRebind) {
        bindAd(ad);
    }

    default void attachAd(AdWrapper ad, boolean useThirdAdExpressRatio) {
    }

    default void detachAd(AdWrapper ad, boolean forceRelease) {
    }

    default void setAdViewVisible(AdWrapper ad, boolean visibleToUser) {
    }

    default void setAdClickListener(OnClickListener onClickListener) {
    }

    default void setOnAdClickListener(OnClickListener onAdClickListener) {
    }

    /**
     * The notify methods do nothing while no listener is set, so a container may report events
     * before it gets one.
     */
    default void notifyAdShown() {
        AdListener listener = getAdListener();
        if (listener != null) {
            listener.onAdShown();
        }
    }

    default void notifyOpenUrlApp() {
        AdListener listener = getAdListener();
        if (listener != null) {
            listener.onOpenUrlApp();
        }
    }

    default void notifyOpenUrlH5() {
        AdListener listener = getAdListener();
        if (listener != null) {
            listener.onOpenUrlH5();
        }
    }

    default void release() {
    }

    default void reset() {
    }

    default void refresh() {
    }
}
