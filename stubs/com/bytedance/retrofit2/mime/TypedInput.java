// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: a response body.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.InputStream;

public interface TypedInput {

    String mimeType();

    long length();

    InputStream in() throws IOException;
}
