/*
 * Work that asks the bridge to run another runnable through its b method.
 */
package com.google.android.play.core.a;

final class d extends a_2 {

  private final b_2 b;
  private final a_2 a;

  d(b_2 bridge, a_2 task) {
    this.b = bridge;
    this.a = task;
  }

  @Override
  public final void b() {
    this.b.b(this.a);
  }
}
