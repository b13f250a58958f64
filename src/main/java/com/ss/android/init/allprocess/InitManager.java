package com.ss.android.init.allprocess;

import com.ss.android.init.core.CoreInitManager;

/**
 * The init actions that every process runs, after the core ones.
 */
public class InitManager extends CoreInitManager {

    private static final InitManager instance = new InitManager();

    private InitManager() {
        super("AllProcessInitManager");
    }

    public static InitManager getInstance() {
        return instance;
    }
}
