package com.ss.android.i18n.cache.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ss.android.i18n.cache.base.ObjectConverter;

import java.io.ByteArrayOutputStream;

/**
 * Stores a bitmap as PNG.
 */
public class BitmapConverter implements ObjectConverter<Bitmap> {
    @Override
    public byte[] encode(Bitmap object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 is ignored.
        object.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public Bitmap decode(byte[] buffer) {
        // BitmapFactory returns null for bytes that do not decode, which the cache treats as a
        // miss.
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }
}
