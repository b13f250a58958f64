/*
 * Service connection callbacks that log each event and then pass the real work to the bridge's c
 * method as a runnable: i for a connection, j for a disconnection.
 */
package com.google.android.play.core.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class h implements ServiceConnection {
  final b_2 a;

  private h(b_2 bridge) {
    this.a = bridge;
  }

  /**
   * The byte parameter is never read; it only tells this constructor apart from the private one.
   */
  h(b_2 bridge, byte marker) {
    this(bridge);
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.a.c.a("ServiceConnectionImpl.onServiceConnected(%s)", name);
    this.a.c(new i(this, binder));
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.a.c.a("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
    this.a.c(new j(this));
  }
}
