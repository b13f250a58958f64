/*
 * Switches the substyle of the ad items on a detail page between 200 and 202, depending on whether
 * the article is an inline video detail. It also hands out the shared default ad view factory.
 * Only items that AdViewUtils.isTypeOneAd accepts are changed; null items and other types keep
 * their substyle.
 */
package com.ss.android.application.article.ad.tracking;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.ad.view.factory.AdViewFactory;
import com.ss.android.application.article.ad.view.factory.DefaultAdViewFactory;
import com.ss.android.application.article.detail.ArticleDetailInfo;
import com.ss.android.application.article.detail.DetailState;

public class AdDetailHelper {
    public static void updateAdVisibility(DetailState detailState, Article article) {

        // With a null article or detail state nothing changes, so the items keep whatever substyle
        // they already had.
        if (article == null || detailState == null) {
            return;
        }

        boolean isRelatedVideo = article.isInlineVideoDetail();

        // An inline video detail sets the top, the bottom and every related-article ad to 200. Any
        // other article sets the same items back to 202.
        if (isRelatedVideo) {
            setAdHidden(detailState.topAdData);
            setAdHidden(detailState.bottomAdData);
            for (ArticleDetailInfo detailInfo : detailState.relatedArticles) {
                setAdHidden(detailInfo.ad);
            }
        } else {
            resetAdVisible(detailState.topAdData);
            resetAdVisible(detailState.bottomAdData);
            for (ArticleDetailInfo detailInfo : detailState.relatedArticles) {
                resetAdVisible(detailInfo.ad);
            }
        }
    }

    public static void markAdVisible(AdItem item) {
        if (item != null && AdViewUtils.isTypeOneAd(item)) {
            item.adSubstyle = 202;
        }
    }

    private static void setAdHidden(AdItem item) {
        if (item != null && AdViewUtils.isTypeOneAd(item)) {
            item.adSubstyle = 200;
        }
    }

    private static void resetAdVisible(AdItem item) {
        if (item != null && AdViewUtils.isTypeOneAd(item)) {
            item.adSubstyle = 202;
        }
    }

    public static AdViewFactory getAdViewHelper(){
        return DefaultAdViewFactory.getInstance();
    }
}
