/*
 * Declares a string-keyed cache that reads and writes values through an ObjectConverter, plus a
 * clear operation.
 */
package com.ss.android.i18n.cache.base;

public interface ConverterCache {
    <T> T get(String key, ObjectConverter<T> converter);

    <T> void put(String key, T value, ObjectConverter<T> converter);

    void clear();
}
