// Stand-in for the push SDK (not served): which push channels the app allows.
package com.ss.android.pushmanager;

public class PushChannelManager {

    private static final PushChannelManager INSTANCE = new PushChannelManager();

    private volatile boolean defaultChannelEnabled;
    private volatile boolean backupChannelEnabled;
    private volatile boolean optionalChannelEnabled;

    public static PushChannelManager getInstance() {
        return INSTANCE;
    }

    public void setDefaultChannelEnabled(boolean enabled) {
        defaultChannelEnabled = enabled;
    }

    public void setBackupChannelEnabled(boolean enabled) {
        backupChannelEnabled = enabled;
    }

    public void setOptionalChannelEnabled(boolean enabled) {
        optionalChannelEnabled = enabled;
    }
}
