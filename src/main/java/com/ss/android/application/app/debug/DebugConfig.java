package com.ss.android.application.app.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug build's test environment: the API URLs that have a test form, and the host that
 * serves them (none until a debug screen sets them).
 */
public class DebugConfig {

    /** URLs whose requests go to the test host when the test-domain setting is on. */
    public List<String> supportTestEnvUrls = new ArrayList<>();

    /** Host of the test environment, e.g. "test.example.org"; null keeps the normal host. */
    public String testEnvHost;
}
