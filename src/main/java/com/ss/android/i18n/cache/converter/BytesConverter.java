package com.ss.android.i18n.cache.converter;

import com.ss.android.i18n.cache.base.ObjectConverter;

/**
 * Stores bytes as they are.
 */
public class BytesConverter implements ObjectConverter<byte[]> {
    @Override
    public byte[] encode(byte[] object) {
        // This is the same array, not a copy; later changes to it also change the value held in
        // memory.
        return object;
    }

    @Override
    public byte[] decode(byte[] buffer) {
        return buffer;
    }
}
