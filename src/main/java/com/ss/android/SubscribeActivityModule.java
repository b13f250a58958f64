/*
 * Declares the subcomponent type for SubscribeSourceFragment and its builder, both implemented by
 * DaggerAppComponent. AndroidInjector.Builder seeds the fragment and then builds.
 */
package com.ss.android;

import com.ss.android.application.article.subscribe.SubscribeSourceFragment;

import dagger.android.AndroidInjector;

public abstract class SubscribeActivityModule {

  /**
   * Subcomponent that injects SubscribeSourceFragment.
   */
  public interface SubscribeSubcomponent extends AndroidInjector<SubscribeSourceFragment> {

    abstract class Builder extends AndroidInjector.Builder<SubscribeSourceFragment> {}
  }
}
