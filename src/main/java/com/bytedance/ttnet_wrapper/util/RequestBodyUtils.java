/*
 * Static helpers for outgoing requests. They gzip a body into a new byte array, pass URLs through
 * an optional process-wide rewriter, and copy a request's headers into a fresh list.
 */
package com.bytedance.ttnet_wrapper.util;

import android.text.TextUtils;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class RequestBodyUtils {
    /**
     * Shared by all callers in the process; setUrlRewriter replaces it and null turns rewriting
     * off.
     */
    public static UrlRewriter sUrlRewriter;

    /**
     * Returns the input unchanged when it is null or when compression throws. Write errors inside
     * writeTo also return the uncompressed input.
     */
    public static TypedOutput gzipCompress(TypedOutput typedOutput) {
        if (typedOutput == null) {
            return typedOutput;
        }
        try {
            // The buffer starts at the uncompressed length, cast from long to int.
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int) typedOutput.length());
            GZIPOutputStream out = new GZIPOutputStream(baos);
            try {
                typedOutput.writeTo(out);
            } catch (Throwable t) {
                // write failures are passed on so that partial data is never used
                throw t;
            } finally {
                // Closing writes the gzip trailer, so it must finish before toByteArray reads the
                // buffer.
                out.close();
            }
            // Only reached when writing and closing succeed; the result keeps the original MIME
            // type.
            typedOutput = new TypedByteArray(typedOutput.mimeType(), baos.toByteArray());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return typedOutput;
    }

    public static String rewriteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The field is read once into a local so a concurrent setUrlRewriter(null) cannot land
        // between the null check and the call.
        UrlRewriter urlRewriter = sUrlRewriter;
        if (urlRewriter != null) {
            return urlRewriter.rewrite(url);
        }
        return url;
    }

    public static void setUrlRewriter(UrlRewriter urlRewriter) {
        sUrlRewriter = urlRewriter;
    }

    public static List<Header> extractHeaders(Request args) {
        List<Header> headers = new ArrayList<>();
        if (args == null || args.getHeaders() == null) {
            return headers;
        }

        // Headers are copied into a new list, so changes to the returned list do not touch the
        // Request's own list.
        headers.addAll(args.getHeaders());
        return headers;
    }

    /**
     * url重定向
     */
    public interface UrlRewriter {
        String rewrite(String url);
    }

}
