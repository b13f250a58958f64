// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: turns an annotated service interface into calls sent through a Client.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.converter.Converter;
import com.bytedance.retrofit2.converter.ConverterFactory;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HEAD;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.TypedString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class Retrofit {

    private final String baseUrl;
    private final Client.Provider clientProvider;
    private final Executor httpExecutor;
    private final Executor callbackExecutor;
    private final List<ConverterFactory> converterFactories;
    private final List<Interceptor> interceptors;

    Retrofit(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.clientProvider = builder.clientProvider;
        this.httpExecutor = builder.httpExecutor;
        this.callbackExecutor = builder.callbackExecutor;
        this.converterFactories = Collections.unmodifiableList(new ArrayList<>(builder.converterFactories));
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The executor the app hands in for HTTP work; calls of this client run on the caller's thread. */
    public Executor httpExecutor() {
        return httpExecutor;
    }

    /** The executor the app hands in for callbacks; calls of this client return on the caller's thread. */
    public Executor callbackExecutor() {
        return callbackExecutor;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return newCall(method, args == null ? new Object[0] : args);
                    }
                });
    }

    private Call<Object> newCall(Method method, Object[] args) throws Exception {
        String httpMethod = null;
        String path = "";
        boolean form = false;
        boolean multipart = false;
        for (Annotation annotation : method.getAnnotations()) {
            if (annotation instanceof GET) {
                httpMethod = "GET";
                path = ((GET) annotation).a();
            } else if (annotation instanceof POST) {
                httpMethod = "POST";
                path = ((POST) annotation).a();
            } else if (annotation instanceof HEAD) {
                httpMethod = "HEAD";
                path = ((HEAD) annotation).a();
            } else if (annotation instanceof FormUrlEncoded) {
                form = true;
            } else if (annotation instanceof Multipart) {
                multipart = true;
            }
        }
        if (httpMethod == null) {
            throw new IllegalArgumentException("No HTTP method annotation on " + method);
        }

        StringBuilder query = new StringBuilder();
        List<Header> headers = new ArrayList<>();
        TypedOutput body = null;
        Object extraInfo = null;
        StringBuilder formBody = form ? new StringBuilder() : null;
        MultipartOutput parts = multipart ? new MultipartOutput() : null;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Type[] parameterTypes = method.getGenericParameterTypes();
        for (int p = 0; p < args.length; p++) {
            Object arg = args[p];
            for (Annotation annotation : parameterAnnotations[p]) {
                if (annotation instanceof Url) {
                    path = arg == null ? "" : arg.toString();
                } else if (annotation instanceof Path) {
                    path = path.replace("{" + ((Path) annotation).a() + "}",
                            encode(String.valueOf(arg)).replace("+", "%20"));
                } else if (annotation instanceof QueryMap && arg != null) {
                    boolean encode = ((QueryMap) annotation).a();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        if (entry.getKey() == null || entry.getValue() == null) {
                            continue;
                        }
                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        appendPair(query, encode ? encode(key) : key, encode ? encode(value) : value);
                    }
                } else if (annotation instanceof HeaderList && arg != null) {
                    for (Object header : (List<?>) arg) {
                        headers.add((Header) header);
                    }
                } else if (annotation instanceof Body) {
                    body = toBody(parameterTypes[p], arg);
                } else if (annotation instanceof FieldMap && arg != null && formBody != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            appendPair(formBody, encode(entry.getKey().toString()), encode(entry.getValue().toString()));
                        }
                    }
                } else if (annotation instanceof PartMap && arg != null && parts != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        parts.add(String.valueOf(entry.getKey()), (TypedOutput) entry.getValue());
                    }
                } else if (annotation instanceof ExtraInfo) {
                    extraInfo = arg;
                }
            }
        }
        if (formBody != null) {
            body = new TypedByteArray("application/x-www-form-urlencoded; charset=UTF-8",
                    formBody.toString().getBytes(StandardCharsets.UTF_8));
        } else if (parts != null) {
            body = parts;
        }
        if (body == null && "POST".equals(httpMethod)) {
            body = new TypedByteArray(null, new byte[0]);
        }

        String url = resolve(path);
        if (query.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        final Request request = new Request(httpMethod, url, headers, body);
        request.setExtraInfo(extraInfo);
        final Converter<TypedInput, ?> converter = responseConverter(method.getGenericReturnType());
        return new Call<Object>() {
            @Override
            public Response<Object> execute() throws Exception {
                return new RealChain(0, request, converter).proceed(request);
            }
        };
    }

    private final class RealChain implements Interceptor.Chain {
        private final int index;
        private final Request request;
        private final Converter<TypedInput, ?> converter;

        RealChain(int index, Request request, Converter<TypedInput, ?> converter) {
            this.index = index;
            this.request = request;
            this.converter = converter;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Response proceed(Request request) throws Exception {
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new RealChain(index + 1, request, converter));
            }
            if (clientProvider == null) {
                throw new IllegalStateException("No client provider");
            }
            com.bytedance.retrofit2.client.Response raw = clientProvider.get().execute(request);
            Object body = null;
            if (raw.getBody() != null) {
                try {
                    body = converter.convert(raw.getBody());
                } catch (Exception e) {
                    if (raw.getStatus() >= 200 && raw.getStatus() < 300) {
                        throw e;
                    }
                }
            }
            return new Response<>(raw, body);
        }
    }

    private String resolve(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (baseUrl == null) {
            throw new IllegalStateException("No base URL for " + path);
        }
        if (path.isEmpty()) {
            return baseUrl;
        }
        boolean baseSlash = baseUrl.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return baseUrl + path.substring(1);
        }
        return baseSlash || pathSlash ? baseUrl + path : baseUrl + "/" + path;
    }

    private static void appendPair(StringBuilder out, String key, String value) {
        if (out.length() > 0) {
            out.append('&');
        }
        out.append(key).append('=').append(value);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private TypedOutput toBody(Type type, Object value) throws Exception {
        if (value == null) {
            return null;
        }
        if (value instanceof TypedOutput) {
            return (TypedOutput) value;
        }
        for (ConverterFactory factory : converterFactories) {
            Converter<Object, TypedOutput> converter = (Converter<Object, TypedOutput>) factory.requestBodyConverter(type);
            if (converter != null) {
                return converter.convert(value);
            }
        }
        if (value instanceof String) {
            return new TypedString((String) value);
        }
        if (value instanceof byte[]) {
            return new TypedByteArray(null, (byte[]) value);
        }
        throw new IllegalArgumentException("No converter for a body of " + type);
    }

    private Converter<TypedInput, ?> responseConverter(Type returnType) {
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != Call.class) {
            throw new IllegalArgumentException("Service methods return Call<T>, not " + returnType);
        }
        final Type type = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        for (ConverterFactory factory : converterFactories) {
            Converter<TypedInput, ?> converter = factory.responseBodyConverter(type);
            if (converter != null) {
                return converter;
            }
        }
        if (type == String.class) {
            return new Converter<TypedInput, String>() {
                @Override
                public String convert(TypedInput value) throws Exception {
                    return new String(readAll(value), StandardCharsets.UTF_8);
                }
            };
        }
        if (type == byte[].class) {
            return new Converter<TypedInput, byte[]>() {
                @Override
                public byte[] convert(TypedInput value) throws Exception {
                    return readAll(value);
                }
            };
        }
        if (type == TypedInput.class) {
            return new Converter<TypedInput, TypedInput>() {
                @Override
                public TypedInput convert(TypedInput value) throws Exception {
                    return new TypedByteArray(value.mimeType(), readAll(value));
                }
            };
        }
        if (type == Void.class) {
            return new Converter<TypedInput, Void>() {
                @Override
                public Void convert(TypedInput value) {
                    return null;
                }
            };
        }
        throw new IllegalArgumentException("No converter for a response of " + type);
    }

    /** Reads a whole body. */
    public static byte[] readAll(TypedInput input) throws IOException {
        InputStream in = input.in();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** A multipart/form-data body made of the @PartMap entries. */
    private static final class MultipartOutput implements TypedOutput {
        private final String boundary = UUID.randomUUID().toString();
        private final List<String> names = new ArrayList<>();
        private final List<TypedOutput> parts = new ArrayList<>();

        void add(String name, TypedOutput part) {
            if (part != null) {
                names.add(name);
                parts.add(part);
            }
        }

        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public long length() {
            return -1;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            for (int k = 0; k < parts.size(); k++) {
                TypedOutput part = parts.get(k);
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(names.get(k)).append('"');
                if (part.fileName() != null) {
                    head.append("; filename=\"").append(part.fileName()).append('"');
                }
                head.append("\r\nContent-Type: ").append(part.mimeType()).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                part.writeTo(out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final class Builder {
        private String baseUrl;
        private Client.Provider clientProvider;
        private Executor httpExecutor;
        private Executor callbackExecutor;
        private final List<ConverterFactory> converterFactories = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder clientProvider(Client.Provider clientProvider) {
            this.clientProvider = clientProvider;
            return this;
        }

        public Builder httpExecutor(Executor httpExecutor) {
            this.httpExecutor = httpExecutor;
            return this;
        }

        public Builder callbackExecutor(Executor callbackExecutor) {
            this.callbackExecutor = callbackExecutor;
            return this;
        }

        public Builder addConverterFactory(ConverterFactory factory) {
            converterFactories.add(factory);
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Retrofit build() {
            if (baseUrl == null) {
                throw new IllegalStateException("Base URL required.");
            }
            return new Retrofit(this);
        }
    }
}
