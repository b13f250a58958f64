/*
 * Strategy for attaching one throwable to another as a suppressed throwable.
 */
package com.google.a.a.a.a.a;

abstract class b_2 {
  public abstract void a(Throwable throwable1, Throwable throwable2);
}
