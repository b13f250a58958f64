package com.ss.android.application.app.core.sdk.init;

import android.content.Context;

/** One SDK's start-up step (the crash reporter, the monitor), run by InitRegistry. */
public interface InitTask {

    void init(Context context);

    /**
     * InitRegistry writes this name to its log once init returns.
     */
    String getName();
}
