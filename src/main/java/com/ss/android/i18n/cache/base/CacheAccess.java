/*
 * Combines the serializable-value cache and the converter-based cache into one contract.
 */
package com.ss.android.i18n.cache.base;

public interface CacheAccess extends SerializableCache, ConverterCache {

}
