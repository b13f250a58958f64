/*
 * Hands a SplashAdTask to the shared thread pool and returns, so the duration InitAction reports
 * covers only the submission, not the splash ad work.
 */
package com.ss.android.startup.main;

import android.app.Application;

import com.ss.android.startup.action.InitAction;
import com.ss.android.application.app.core.init.SplashAdTask;
import com.ss.android.framework.threadpool.ThreadPools;

/**
 * 闪屏初始化
 */
public class SplashInitAction extends InitAction {

    @Override
    public void doInit(Application application) {
        ThreadPools.execute(new SplashAdTask());
    }

    @Override
    public String getName() {
        return "MainProcessSplashInitAction";
    }
}
