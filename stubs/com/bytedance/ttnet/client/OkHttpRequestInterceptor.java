// Stand-in for the outside com.bytedance.ttnet network library: the Client that sends a retrofit2 request through the served okhttp3, first handing its URL to the app's formatter (the app's common params), and tells the app's API callback (TtnetInitializer) how it ended.
package com.bytedance.ttnet.client;

import com.bytedance.frameworks.baselib.network.http.ApiProcessHook;
import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.TtnetInitializer;
import com.bytedance.ttnet.model.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

public class OkHttpRequestInterceptor implements Client {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public Response execute(Request request) throws IOException {
        String url = formatUrl(request.getUrl());
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Header header : request.getHeaders()) {
            if (header.getName() != null && header.getValue() != null) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        RequestBody body = null;
        TypedOutput output = request.getBody();
        if (output != null && HttpMethod.permitsRequestBody(request.getMethod())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            output.writeTo(bytes);
            body = RequestBody.create(output.mimeType() == null ? null : MediaType.parse(output.mimeType()),
                    bytes.toByteArray());
        } else if (HttpMethod.requiresRequestBody(request.getMethod())) {
            body = RequestBody.create(null, new byte[0]);
        }
        builder.method(request.getMethod(), body);

        long start = System.currentTimeMillis();
        okhttp3.Response response;
        try {
            response = CLIENT.newCall(builder.build()).execute();
        } catch (IOException e) {
            report(url, start, 0, e);
            throw e;
        }
        report(url, start, response.code(),
                response.isSuccessful() ? null : new IOException("HTTP " + response.code()));
        try {
            List<Header> headers = new ArrayList<>();
            for (int k = 0; k < response.headers().size(); k++) {
                headers.add(new Header(response.headers().name(k), response.headers().value(k)));
            }
            ResponseBody responseBody = response.body();
            byte[] content = responseBody == null ? new byte[0] : responseBody.bytes();
            MediaType type = responseBody == null ? null : responseBody.contentType();
            return new Response(response.request().url().toString(), response.code(), response.message(),
                    headers, new TypedByteArray(type == null ? null : type.toString(), content));
        } finally {
            response.close();
        }
    }

    /** The app's formatter adds what each API request carries (its common params) to the URL. */
    private static String formatUrl(String url) {
        ApiProcessHook<ResponseInfo> callback = TtnetInitializer.getApiCallback();
        return callback == null ? url : callback.formatUrl(url, true);
    }

    /** The app's callback must not break the request it hears about. */
    private static void report(String url, long start, int statusCode, Throwable failure) {
        ApiProcessHook<ResponseInfo> callback = TtnetInitializer.getApiCallback();
        if (callback == null) {
            return;
        }
        ResponseInfo info = new ResponseInfo();
        info.url = url;
        info.statusCode = statusCode;
        info.duration = System.currentTimeMillis() - start;
        try {
            if (failure == null) {
                callback.onSuccess(url, info.duration, info);
            } else {
                callback.onFailure(url, failure, info.duration, info);
            }
        } catch (Throwable ignored) {
            // a fault in the app's monitoring is not the request's
        }
    }
}
