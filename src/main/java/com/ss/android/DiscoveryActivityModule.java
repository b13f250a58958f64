/*
 * Declares the Dagger subcomponent and builder types that inject DiscoveryListFragment.
 * DaggerAppComponent implements both for its support-fragment injector.
 */
package com.ss.android;

import com.ss.android.application.article.discovery.DiscoveryListFragment;

import dagger.android.AndroidInjector;

public abstract class DiscoveryActivityModule {

  public interface DiscoverySubcomponent extends AndroidInjector<DiscoveryListFragment> {

    abstract class Builder extends AndroidInjector.Builder<DiscoveryListFragment> {}
  }
}
