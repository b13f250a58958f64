/*
 * Sends content with a content type and returns an HttpResponse.
 */
package com.bytedance.frameworks.core.monitor.upload;

@SuppressWarnings("unused")
public abstract interface Transport {

    HttpResponse send(long id, String url, byte[] content, int auth, String contentType);

}
