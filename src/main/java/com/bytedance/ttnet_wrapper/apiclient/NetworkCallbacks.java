/*
 * Groups three callback interfaces: a logger and an event listener, both generic over a
 * RequestInfo type, and a source of string tags. The class holds no state or code of its own and
 * only acts as a namespace for them.
 */
package com.bytedance.ttnet_wrapper.apiclient;

import java.util.List;

public class NetworkCallbacks {

    /**
     * The type parameter lets an implementation take a specific RequestInfo type, such as
     * ConfigAdapter.
     */
    public interface Logger<T extends RequestInfo> {

        void clear();

        void logEvent(String tag, long endTime, T info);
        void logError(String tag, Throwable error, long endTime, T info);

        String format(String fmt, Object... args);
        String formatWithFlag(String s, boolean withPrefix, Object... args);

    }

    public interface EventListener<T extends RequestInfo> {

        void onEvent(long callId, long requestId, String request, String result, T info);
        void onError(long callId, long requestId, String request, String tag, T info, Throwable error);

    }

    public interface StringListSource {
        void setTags(List<String> tags);
        String getTag();
    }

}
