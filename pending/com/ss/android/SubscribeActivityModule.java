package com.ss.android;

import com.ss.android.application.article.subscribe.SubscribedSourcesFragment;

import dagger.android.AndroidInjector;

public abstract class SubscribeActivityModule {

  /**
   * Subcomponent that injects SubscribedSourcesFragment.
   */
  public interface SubscribeSubcomponent extends AndroidInjector<SubscribedSourcesFragment> {

    abstract class Builder extends AndroidInjector.Builder<SubscribedSourcesFragment> {}
  }
}
