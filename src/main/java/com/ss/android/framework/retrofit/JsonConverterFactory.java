/*
 * Retrofit converter factory that passes String bodies through as raw text. Responses declared as
 * String are read whole through ResponseBody.string(), and other response types go to the base
 * factory, whose default of null lets Retrofit try the next factory. Every request body parameter
 * gets the String converter, whatever type it is declared as.
 */
package com.ss.android.framework.retrofit;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {

    /**
     * Parsed once and shared by every request body this factory creates.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // TypeToken<String>().getType() yields String.class itself, so this identity check matches
        // only a plain String return type.
        if (type == new TypeToken<String>() {
        }.getType()) {
            return new JsonResponseConverter();
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returned for every type, so this factory claims all request bodies it is asked about.
        return new JsonRequestConverter();
    }

    private class JsonRequestConverter implements Converter<String, RequestBody> {

        @Override
        public RequestBody convert(String o) throws IOException {
            return toRequestBody(o);
        }

        public RequestBody toRequestBody(String value) {
            // The body is sent as application/json; charset=UTF-8, with the string encoded in that
            // charset.
            return RequestBody.create(JSON_MEDIA_TYPE, value);
        }
    }

    private class JsonResponseConverter implements Converter<ResponseBody, String> {

        @Override
        public String convert(ResponseBody o) throws IOException {
            return toJsonString(o);
        }

        public String toJsonString(ResponseBody value) throws IOException {
            // string() reads the whole body into memory and closes it, so the body can be consumed
            // only once.
            return value.string();
        }
    }
}
