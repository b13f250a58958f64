// Stand-in for the outside com.bytedance.ttnet network library: the id of this process's network session.
package com.bytedance.ttnet;

import java.util.UUID;

public class SessionInfo {

    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }
}
