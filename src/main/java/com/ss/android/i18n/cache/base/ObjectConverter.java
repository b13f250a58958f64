package com.ss.android.i18n.cache.base;

/**
 * Implementations pair encode and decode so decode(encode(x)) yields the value again.
 */
public interface ObjectConverter<T> {
    /**
     * 包装数据
     *
     * @param object the original value
     */
    byte[] encode(T object);

    /**
     * 解析为原始数据
     */
    T decode(byte[] buffer);


}
