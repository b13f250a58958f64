/*
 * Starts startup work that later code can wait on. After initialising statistics, it runs an
 * InitTask through a ParallelTasks group and stores that group in BaseApplication.waitInit, where
 * other code can reach it.
 */
package com.ss.android.startup.main;

import android.app.Application;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.ParallelTasks;
import com.ss.android.application.app.core.init.AppInitializer;
import com.ss.android.application.app.core.init.InitTask;
import com.ss.android.startup.action.InitAction;

/**
 * 开机必须要做完的动作
 */
public class MustDoneInitAction extends InitAction {

    @Override
    public void doInit(Application application) {
        AppInitializer.initStatistics();
        ParallelTasks waitInit = new ParallelTasks();
        waitInit.addTask(new InitTask());
        waitInit.runAll();
        BaseApplication.getInstance().waitInit = waitInit;
    }

    @Override
    public String getName() {
        return "MainProcessMustDoneInitAction";
    }
}
