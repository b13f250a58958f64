/*
 * Holds a single process-wide instance that keeps a SubscribeParams. The nested holder class
 * creates that instance the first time getInstance is called, and the JVM's class initialization
 * makes that creation thread-safe.
 */
package com.ss.android.application.subscribe;

public class SubscribeManager {

  private SubscribeParams params;

  private SubscribeManager() {}

  public static SubscribeManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void setParams(SubscribeParams params) {
    this.params = params;
  }

  private static class InstanceHolder {
    private static final SubscribeManager INSTANCE = new SubscribeManager();
  }

}
