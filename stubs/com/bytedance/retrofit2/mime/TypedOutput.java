// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: a request body.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {

    /** The file name of a multipart part, or null. */
    String fileName();

    String mimeType();

    /** The length in bytes, or -1 when it is not known. */
    long length();

    void writeTo(OutputStream out) throws IOException;
}
