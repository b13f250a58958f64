package com.ss.android.application.app.nativeprofile.init;

import com.ss.android.application.app.nativeprofile.NativeProfileActivity;

/**
 * The screens of the profile module that other modules open by route.
 */
public class ProfileRoutes {
  /**
   * Other modules open the profile screen through this class reference.
   */
  public static final Class<?> PROFILE_ACTIVITY = NativeProfileActivity.class;
}
