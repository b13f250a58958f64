package com.ss.android.framework.config;

/**
 * The API client's fixed network choices: requests carry the anti-fraud token ("fp"), and a
 * failed https request is not retried over plain http.
 */
public class NetworkConfig {
    private static final NetworkConfig INSTANCE = new NetworkConfig();

    public static NetworkConfig getInstance() {
        return INSTANCE;
    }

    private NetworkConfig() {
    }

    /**
     * Always true; nothing here turns the token off.
     */
    public boolean isFingerprintEnabled() {
        return true;
    }

    /**
     * Always false, whatever the host or scheme; the arguments are not read.
     */
    public static boolean shouldRetryWithHttp(String host, boolean isHttps) {
        return false;
    }
}
