/*
 * Immutable holder for two boolean flags, set once in the constructor and read within the package.
 */
package com.ss.android.application.app.mainpage;

/**
 * Holds two boolean values.
 */
public class BooleanPair {

  final boolean primary;

  final boolean secondary;

  public BooleanPair(boolean primary, boolean secondary) {
    this.primary = primary;
    this.secondary = secondary;
  }
}
