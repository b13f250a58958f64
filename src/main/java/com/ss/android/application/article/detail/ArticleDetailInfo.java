/*
 * Pairs a detail page's related article with its ad and reports whether each is usable.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.model2.AdItem;

public class ArticleDetailInfo {

  public ArticleRelated related;

  public AdItem ad;

  public boolean hasRelated() {
    return related != null && related.mGroupId > 1;
  }

  public boolean hasAd() {
    return ad != null;
  }

}
