package com.ss.android.init.subprocess;

import com.ss.android.init.core.CoreInitManager;

/**
 * The init actions of the processes other than the main one.
 */
public class SubProcessInitManager extends CoreInitManager {

    /**
     * A separate instance from CoreInitManager's, so the two keep separate action lists.
     */
    private static final SubProcessInitManager instance = new SubProcessInitManager();

    private SubProcessInitManager() {
        super("SubProcessInitManager");
    }

    public static SubProcessInitManager getInstance() {
        return instance;
    }
}
