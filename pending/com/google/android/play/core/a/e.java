/*
 * When the bridge holds a service interface, unbinds from the service and clears the interface and
 * related bridge state.
 */
package com.google.android.play.core.a;

final class e extends a_2 {

  private final b_2 a;

  e(b_2 bridge) {
    this.a = bridge;
  }

  @Override
  public final void b() {
    if (this.a.l != null) {
      this.a.c.a("Unbind from service.");
      this.a.b.unbindService(this.a.k);
      b_2.access$4000(this.a, false);
      this.a.l = null;
      b_2.access$3500(this.a, null);
    }
  }
}
