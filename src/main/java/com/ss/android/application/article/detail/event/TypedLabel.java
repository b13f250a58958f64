/*
 * Immutable triple of an integer code, an integer level and a text label.
 */
package com.ss.android.application.article.detail.event;

public class TypedLabel {
  public final int code;
  public final int level;
  public final String text;

  public TypedLabel(int code, int level, String text) {
    this.code = code;
    this.level = level;
    this.text = text;
  }
}
