/*
 * Maps between converter kinds, the ObjectConverter implementations and short key prefixes, so a
 * stored key can reveal which converter decodes it. Each constant carries its prefix in desc. The
 * constant other has an empty prefix and serves only as the fallback when nothing matches.
 */
package com.ss.android.i18n.cache.base;

import android.text.TextUtils;

import com.ss.android.i18n.cache.converter.BitmapConverter;
import com.ss.android.i18n.cache.converter.BytesConverter;
import com.ss.android.i18n.cache.converter.IntentConverter;
import com.ss.android.i18n.cache.converter.SerializeConverter;

public enum ObjectType {
    bitmap("1#"),
    bytes("2#"),
    intent("3#"),
    serialize("4#"),
    other("");

    public String desc;

    ObjectType(String desc) {
        this.desc = desc;
    }

    /**
     * Returns a new converter instance on every call; other and null both yield null, so callers
     * must check the result before decoding.
     */
    public static ObjectConverter parseMapper(ObjectType type) {
        ObjectConverter mapper = null;
        if (type != null) {
            switch (type) {
                case bitmap:
                    mapper = new BitmapConverter();
                    break;
                case bytes:
                    mapper = new BytesConverter();
                    break;
                case intent:
                    mapper = new IntentConverter();
                    break;
                case serialize:
                    mapper = new SerializeConverter();
                    break;
            }
        }
        return mapper;
    }

    /**
     * Matches by instanceof in a fixed order; null or an unknown converter gives other.
     */
    public static ObjectType parseType(ObjectConverter mapper) {
        ObjectType type = other;
        if (mapper instanceof BitmapConverter) {
            type = bitmap;
        } else if (mapper instanceof BytesConverter) {
            type = bytes;
        } else if (mapper instanceof IntentConverter) {
            type = intent;
        } else if (mapper instanceof SerializeConverter) {
            type = serialize;
        }
        return type;
    }

    /**
     * Picks the type from the key's prefix, e.g. "3#photo" gives intent; a null or empty key, or
     * one with no known prefix, gives other.
     */
    public static ObjectType parseType(String key) {
        ObjectType type = other;
        if (!TextUtils.isEmpty(key)) {
            if (key.startsWith(ObjectType.bitmap.desc)) {
                type = bitmap;
            } else if (key.startsWith(ObjectType.bytes.desc)) {
                type = bytes;
            } else if (key.startsWith(ObjectType.intent.desc)) {
                type = intent;
            } else if (key.startsWith(ObjectType.serialize.desc)) {
                type = serialize;
            }
        }
        return type;
    }


}
