package com.ss.android.init.allprocess;

import android.app.Application;

import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.startup.action.InitAction;
import com.ss.android.uilib.toast.ToastUtil;

/**
 * Publishes the application to the framework code that reads FrameworkGlobals.application, and
 * to ToastUtil, which builds every toast from it.
 */
public class ContextInitAction extends InitAction {

    @Override
    protected void doInit(Application app) {
        // A step that reads FrameworkGlobals.application has to be registered after this one,
        // since actions run in registration order.
        FrameworkGlobals.application = app;
        ToastUtil.init(app);
    }

    @Override
    public String getName() {
        return "ContextInitAction";
    }
}
