/*
 * Holds a string key together with a mutable list of pairs that starts empty and is filled by
 * callers.
 */
package com.ss.android.framework.image;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ImageExtras {
  public final String key;
  public final List<Pair> extras = new ArrayList<>();


  public ImageExtras(String key) {
    this.key = key;
  }
}
