// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: picks the converters for a service method's types.
package com.bytedance.retrofit2.converter;

import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.lang.reflect.Type;

public abstract class ConverterFactory {

    /** A converter from a response body to type, or null when this factory does not take it. */
    public Converter<TypedInput, ?> responseBodyConverter(Type type) {
        return null;
    }

    /** A converter from a value of type to a request body, or null when this factory does not take it. */
    public Converter<?, TypedOutput> requestBodyConverter(Type type) {
        return null;
    }
}
