// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: a body read from a file.
package com.bytedance.retrofit2.mime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypedFile implements TypedInput, TypedOutput {

    private final String mimeType;
    private final File file;

    /** A null mime type means application/octet-stream. */
    public TypedFile(String mimeType, File file) {
        if (file == null) {
            throw new NullPointerException("file");
        }
        this.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        this.file = file;
    }

    @Override
    public String fileName() {
        return file.getName();
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    @Override
    public InputStream in() throws IOException {
        return new FileInputStream(file);
    }
}
