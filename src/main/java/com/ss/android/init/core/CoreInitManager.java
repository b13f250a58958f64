package com.ss.android.init.core;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the init actions registered with it, in order, on the calling thread; complete() hands
 * each one its onFinish once the application's start pass is over.
 */
public class CoreInitManager extends InitAction {

    /**
     * Shared by every caller of getInstance; subclasses hold their own, separate action lists.
     */
    private static final CoreInitManager instance = new CoreInitManager("CoreInitManager");

    private final List<InitAction> actions = new ArrayList<>();

    private final String name;

    protected CoreInitManager(String name) {
        this.name = name;
    }

    public static CoreInitManager getInstance() {
        return instance;
    }

    public CoreInitManager register(InitAction action) {
        return register(action, true);
    }

    /**
     * A null action, or one whose condition is false, is not registered.
     */
    public CoreInitManager register(InitAction action, boolean condition) {
        // contains compares with equals, so an action registered twice keeps a single entry at its
        // first position.
        if (action != null && condition && !actions.contains(action)) {
            actions.add(action);
        }
        return this;
    }

    public void start(Application app) {
        init(app);
    }

    @Override
    protected void doInit(Application app) {
        // Actions run in registration order, so register each one after those it depends on.
        for (InitAction action : actions) {
            action.init(app);
        }
    }

    public void complete() {
        onFinish();
    }

    @Override
    public void onFinish() {
        // Finishes in the same order the actions were started.
        for (InitAction action : actions) {
            action.onFinish();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected boolean shouldSkipReport() {
        // The manager's own pass is not reported; its actions keep their own setting.
        return true;
    }
}
