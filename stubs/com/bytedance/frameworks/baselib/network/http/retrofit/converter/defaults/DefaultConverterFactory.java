// Stand-in for the outside com.bytedance.frameworks.baselib network library: converts JSON bodies with Gson.
package com.bytedance.frameworks.baselib.network.http.retrofit.converter.defaults;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.converter.Converter;
import com.bytedance.retrofit2.converter.ConverterFactory;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class DefaultConverterFactory extends ConverterFactory {

    private final Gson gson = new Gson();

    public static DefaultConverterFactory create() {
        return new DefaultConverterFactory();
    }

    /** Plain types (String, byte[], the typed bodies, Void) are left to the client itself. */
    private static boolean plain(Type type) {
        return type == String.class || type == byte[].class || type == Void.class
                || type == TypedInput.class || type == TypedOutput.class;
    }

    @Override
    public Converter<TypedInput, ?> responseBodyConverter(final Type type) {
        if (plain(type)) {
            return null;
        }
        return new Converter<TypedInput, Object>() {
            @Override
            public Object convert(TypedInput value) throws Exception {
                return gson.fromJson(new String(Retrofit.readAll(value), StandardCharsets.UTF_8), type);
            }
        };
    }

    @Override
    public Converter<?, TypedOutput> requestBodyConverter(final Type type) {
        if (plain(type)) {
            return null;
        }
        return new Converter<Object, TypedOutput>() {
            @Override
            public TypedOutput convert(Object value) {
                return new TypedByteArray("application/json; charset=UTF-8",
                        gson.toJson(value, type).getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
