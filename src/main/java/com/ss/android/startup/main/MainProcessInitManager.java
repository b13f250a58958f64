/*
 * Runs registered startup actions in order. It is itself an InitAction whose doInit calls init on
 * each added action in insertion order, and whose onFinish forwards onFinish to each. Actions sit
 * in a static list, and null or already-present actions are ignored. The manager's own duration is
 * not reported, while each child times itself through its own init.
 */
package com.ss.android.startup.main;

import android.app.Application;

import com.ss.android.startup.action.InitAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化动作管理器
 */
public class MainProcessInitManager extends InitAction {

    private MainProcessInitManager() { }

    private static MainProcessInitManager instance;

    public static MainProcessInitManager getInstance() {
        if (null == instance) {
            instance = new MainProcessInitManager();
        }
        return instance;
    }

    private static List<InitAction> initActions = new ArrayList<>();

    /**
     * Returns this so calls chain, e.g. addAction(a).addAction(b).
     */
    public MainProcessInitManager addAction(InitAction action) {
        if (null == action) {
            return this;
        }

        if (initActions.contains(action)) {
            return this;
        }

        initActions.add(action);
        return this;
    }

    @Override
    public void doInit(Application app) {
        for (int i = 0; i < initActions.size(); i++) {
            initActions.get(i).init(app);
        }
    }

    @Override
    public void onFinish() {
        for (int i = 0; i < initActions.size(); i++) {
            initActions.get(i).onFinish();
        }
    }

    @Override
    public String getName() {
        return "MainProcessInitManager";
    }

    @Override
    protected boolean shouldSkipReport() {
        return true;
    }
}
