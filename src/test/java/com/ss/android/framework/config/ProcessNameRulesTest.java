package com.ss.android.framework.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The process-name rules of AppStateUtils.init: a push process, and a helper process that runs no startup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessNameRulesTest {

    @Test
    public void pushAndHelperProcessesAreToldApart() {
        // A plain Application skips the app's attachBaseContext, so nothing has been initialized
        // yet.
        assertFalse(AppStateUtils.isReady());
        AppStateUtils.init("", RuntimeEnvironment.getApplication());
        assertFalse("an empty name leaves the class uninitialized", AppStateUtils.isReady());

        // The package part of the name is not the app's here; the suffix after ':' sets the
        // process kind.
        AppStateUtils.init("com.example.app:push", RuntimeEnvironment.getApplication());
        assertTrue(AppStateUtils.isPushProcess());
        assertFalse(AppStateUtils.isMainProcess());
        assertTrue(AppStateUtils.isInBackground());
        // A push process counts as background but still runs startup. Only the :multidex helper
        // skips startup.
        assertFalse(AppStateUtils.shouldSkipInit());

        AppStateUtils.init("com.example.app:multidex", RuntimeEnvironment.getApplication());
        assertTrue(AppStateUtils.isMultidexProcess());
        assertTrue(AppStateUtils.shouldSkipInit());
    }
}
