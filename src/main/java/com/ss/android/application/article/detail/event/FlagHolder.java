/*
 * Wraps a single mutable boolean so it can be shared and changed.
 */
package com.ss.android.application.article.detail.event;

public class FlagHolder {
  public boolean flag;

  public FlagHolder(boolean f) {
    flag = f;
  }
}
