// Stand-in for the outside com.bytedance.ttnet network library: what the library reports about one finished request.
package com.bytedance.ttnet.model;

public class ResponseInfo {

    public String url;
    public int statusCode;
    public long duration;
}
