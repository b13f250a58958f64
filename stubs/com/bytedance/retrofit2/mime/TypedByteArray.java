// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: a body held in memory.
package com.bytedance.retrofit2.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypedByteArray implements TypedInput, TypedOutput {

    private final String mimeType;
    private final byte[] bytes;

    /** A null mime type means application/octet-stream. */
    public TypedByteArray(String mimeType, byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }
        this.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(bytes);
    }

    @Override
    public InputStream in() {
        return new ByteArrayInputStream(bytes);
    }
}
