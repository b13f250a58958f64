package com.ralvotix.proxyserver.util;

public class ProxyUtils {

    /** -1 where the text is no number. */
    public static int parseInt(String text) {
        try {
            // Null and blank text fail to parse and give -1, as does "-1" itself; " 42 " gives 42.
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void execute(Runnable task) {
        TaskExecutor.execute(task);
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        // Used when the system property is unset or empty.
        return agent == null || agent.isEmpty() ? "VideoProxy" : agent;
    }
}
