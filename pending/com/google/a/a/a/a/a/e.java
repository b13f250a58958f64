/*
 * Records a suppressed throwable against its caller through the helper c. Self-suppression and a
 * null suppressed throwable are rejected before anything is stored.
 */
package com.google.a.a.a.a.a;

final class e extends b_2 {

  private final c a = new c();

  @Override
  public final void a(Throwable caller, Throwable suppressed) {
    if (suppressed == caller) {
      throw new IllegalArgumentException(
          "Self suppression is not allowed.", suppressed);
    } else if (suppressed == null) {
      throw new NullPointerException("The suppressed exception cannot be null.");
    } else {
      a.a(caller, true).add(suppressed);
    }
  }
}
