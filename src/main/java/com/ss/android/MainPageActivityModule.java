/*
 * Declares the subcomponent and builder for BottomTabMainActivity, the only class keyed in
 * DaggerAppComponent's activity injector map.
 */
package com.ss.android;

import com.ss.android.application.app.mainpage.BottomTabMainActivity;

import dagger.android.AndroidInjector;

public abstract class MainPageActivityModule {

  public interface MainPageSubcomponent extends AndroidInjector<BottomTabMainActivity> {

    abstract class Builder extends AndroidInjector.Builder<BottomTabMainActivity> {}
  }
}
