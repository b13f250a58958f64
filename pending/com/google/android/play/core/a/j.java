/*
 * On disconnection, calls the bridge's f method and drops the stored service interface.
 */
package com.google.android.play.core.a;

final class j extends a_2 {

  private final h a;

  j(h connection) {
    this.a = connection;
  }

  @Override
  public final void b() {
    this.a.a.f();
    this.a.a.l = null;
    b_2.access$4000(this.a.a, false);
  }
}
