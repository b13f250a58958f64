/*
 * Holds a key string and a version number that is 1 unless the constructor is given another.
 */
package com.ss.android.framework.sharedpref;

/**
 * 不带泛型参数的key和版本号
 */
public class VersionedPrefKey {

  public String key;
  public int version = 1;

  public VersionedPrefKey(String key) {
    this.key = key;
  }

  public VersionedPrefKey(String key, int version) {
    this.key = key;
    this.version = version;
  }
}
