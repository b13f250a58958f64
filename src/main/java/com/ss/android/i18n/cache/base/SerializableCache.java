/*
 * Declares a string-keyed cache for Serializable values, typed by the caller at each get.
 */
package com.ss.android.i18n.cache.base;

import java.io.Serializable;

public interface SerializableCache {
    <T extends Serializable> T get(String key);

    <T extends Serializable> void put(String key, T value);
}
