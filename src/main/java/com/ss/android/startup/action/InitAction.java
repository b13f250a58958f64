/*
 * Base for timed startup steps: init records a start time, runs the subclass's doInit, then
 * reports the elapsed milliseconds under getName() unless shouldSkipReport returns true or
 * reporting is off. onFinish does nothing unless overridden.
 */
package com.ss.android.startup.action;

import android.app.Application;

import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.framework.config.AppStateUtils;

/**
 * 初始化动作，统计了耗时
 */
public abstract class InitAction implements NamedAction {

    private long startTime;

    private void markStart() {
        startTime = System.currentTimeMillis();
    }

    private void reportDuration() {
        if (shouldSkipReport()) {
            return;
        }

        // For example, a start at 1000 ms and an end at 1250 ms reports 250. Work that doInit
        // hands to other threads is not counted.
        if (startTime > 0 && AppStateUtils.isReportEnabled()) {
            long duration = System.currentTimeMillis() - startTime;
            MonitorReporter.reportMetricValue("init_action_list", getName(), duration);
        }
    }

    public void init(Application app) {
        markStart();
        doInit(app);
        reportDuration();
    }

    protected abstract void doInit(Application app);

    protected boolean shouldSkipReport() {
        return false;
    }

    public void onFinish() {

    }
}
