/*
 * Process-wide agent holding one MonitorConfig built from the builder defaults; the nested holder
 * class defers creation until the first getInstance() call, and class initialization makes that
 * creation happen once.
 */
package com.bytedance.apm.agent.core;

import com.bytedance.apm.agent.config.MonitorConfig;
import com.bytedance.apm.agent.config.MonitorConfigBuilder;

public class ApmAgent {

    private MonitorConfig config;

    private static class SingletonHolder {
        private static final ApmAgent instance = new ApmAgent();
    }

    public static ApmAgent getInstance(){
        return SingletonHolder.instance;
    }

    private ApmAgent(){
        this.config = new MonitorConfigBuilder().build();
    }

    public MonitorConfig getConfig(){
        return config;
    }
}
