/*
 * Suppression strategy whose method does nothing, so nothing is ever recorded.
 */
package com.google.a.a.a.a.a;

final class f extends b_2 {
  @Override
  public final void a(Throwable caller, Throwable suppressed) {}
}
