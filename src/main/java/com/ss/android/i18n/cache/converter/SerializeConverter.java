package com.ss.android.i18n.cache.converter;

import com.ss.android.i18n.cache.base.ObjectConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores a value with Java serialization; a value that cannot be written or read gives null.
 */
public class SerializeConverter implements ObjectConverter<Serializable> {
    @Override
    public byte[] encode(Serializable object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing (and so flushing) the stream before toByteArray puts every byte in out.
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(object);
        } catch (IOException e) {
            // A null result makes CacheAccessImpl.put drop the entry.
            return null;
        }
        return out.toByteArray();
    }

    @Override
    public Serializable decode(byte[] buffer) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buffer))) {
            return (Serializable) ois.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
}
