// Stand-in for the outside com.bytedance.retrofit2 HTTP client library: sends one request over the wire.
package com.bytedance.retrofit2.client;

import java.io.IOException;

public interface Client {

    Response execute(Request request) throws IOException;

    interface Provider {
        Client get();
    }
}
