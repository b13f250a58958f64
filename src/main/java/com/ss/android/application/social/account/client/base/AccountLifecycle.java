/*
 * Lifecycle hooks for account clients: initialize with a Context, and logout.
 */
package com.ss.android.application.social.account.client.base;

import android.content.Context;

public interface AccountLifecycle {

  void logout();
  void initialize(Context context);
}
