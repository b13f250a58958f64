/*
 * Declares the subcomponent and builder for ArticleFeedFragment. DaggerAppComponent implements
 * them and reaches them through its support-fragment injector map.
 */
package com.ss.android;

import com.ss.android.application.article.feed.ArticleFeedFragment;

import dagger.android.AndroidInjector;

public abstract class FeedActivityModule {

  public interface FeedSubcomponent extends AndroidInjector<ArticleFeedFragment> {

    abstract class Builder extends AndroidInjector.Builder<ArticleFeedFragment> {}
  }
}
