/*
 * Declares the subcomponent and builder for NativePostsFragment. DaggerAppComponent keys this
 * builder in its support-fragment map.
 */
package com.ss.android;

import com.ss.android.application.app.nativeprofile.NativePostsFragment;

import dagger.android.AndroidInjector;

public abstract class NativeProfileFragmentModule {

  public interface NativeProfileFragmentSubcomponent
      extends AndroidInjector<NativePostsFragment> {

    abstract class Builder extends AndroidInjector.Builder<NativePostsFragment> {}
  }
}
