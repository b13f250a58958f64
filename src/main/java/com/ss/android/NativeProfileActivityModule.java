/*
 * Declares the subcomponent and builder for ProfilePage, which DaggerAppComponent dispatches
 * through its support-fragment injector map.
 */
package com.ss.android;

import com.ss.android.application.app.nativeprofile.ProfilePage;

import dagger.android.AndroidInjector;

public abstract class NativeProfileActivityModule {
  public interface NativeProfileSubcomponent extends AndroidInjector<ProfilePage> {

    abstract class Builder extends AndroidInjector.Builder<ProfilePage> {}
  }
}
