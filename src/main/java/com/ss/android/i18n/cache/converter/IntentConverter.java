package com.ss.android.i18n.cache.converter;

import android.content.Intent;
import android.os.Parcel;

import com.ss.android.i18n.cache.base.ObjectConverter;

/**
 * Stores an intent as its parcel bytes.
 */
public class IntentConverter implements ObjectConverter<Intent> {
    @Override
    public byte[] encode(Intent object) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            // Parcel bytes are not meant to last across platform versions. marshall() copies the
            // bytes out before recycle.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public Intent decode(byte[] buffer) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(buffer, 0, buffer.length);
            // Rewinds after unmarshall, which leaves the position at the end.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
