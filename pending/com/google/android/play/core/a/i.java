/*
 * On connection, turns the binder into the service interface through the bridge's h and stores it
 * in l. It then runs every pending runnable in e and empties that queue.
 */
package com.google.android.play.core.a;

import android.os.IBinder;
import android.os.IInterface;

import java.util.Iterator;

final class i extends a_2 {

  private final h b;
  private final IBinder a;

  i(h connection, IBinder binder) {
    this.b = connection;
    this.a = binder;
  }

  @Override
  public final void b() {
    this.b.a.l = (IInterface) this.b.a.h.a(this.a);
    this.b.a.e();
    b_2.access$4000(this.b.a, false);
    for (Iterator iterator = this.b.a.e.iterator(); iterator.hasNext();) {
      Runnable runnable = (Runnable) iterator.next();
      runnable.run();
    }
    this.b.a.e.clear();
  }
}
