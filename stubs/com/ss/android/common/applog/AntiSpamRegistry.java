// Stand-in for the app-log SDK (not served): holds the registered URL signer.
package com.ss.android.common.applog;

public class AntiSpamRegistry {

    private static final AntiSpamRegistry INSTANCE = new AntiSpamRegistry();

    private volatile AntiSpamHandler handler;

    public static AntiSpamRegistry getInstance() {
        return INSTANCE;
    }

    public void register(AntiSpamHandler handler) {
        this.handler = handler;
    }
}
