/*
 * Stores an id from either a long or an int constructor; only the int has a getter.
 */
package com.ss.android.application.article.detail.event;

public class IdValue {
  private long longId;
  private int intId;

  public IdValue(long id) {
    longId = id;
  }

  public IdValue(int id) {
    intId = id;
  }

  public int getIntId() {
    return intId;
  }
}
