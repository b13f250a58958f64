package com.ss.android;

import com.ss.android.application.app.core.BaseApplication;

import dagger.android.AndroidInjector;

/** Base dagger component for the whole app. */
public interface AppComponent extends AndroidInjector<BaseApplication> {

  /**
   * Builder that takes the application instance and produces the component.
   */
  abstract class Builder extends AndroidInjector.Builder<BaseApplication> {}
}
