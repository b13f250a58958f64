package com.ss.android.lockscreen.mvp.mode;

import com.ss.android.lockscreen.settings.LockScreenSettings;

/**
 * Mode manager provide the {@link ViewMode} to whole lock screen logic within a process.
 * And we have an internal {@link ModeFactory} to create {@link ViewMode}, which is based
 * on the strategy we had in {@link com.ss.android.lockscreen.settings.LockScreenSettings}.
 */
public class ModeManager {

    private static volatile ModeManager instance;

    private ViewMode mode;

    private int cachedCount;

    /**
     * Create the according {@link ViewMode} based on the strategy type.
     */
    public static class ModeFactory {

        /**
         * Unknown types give DefaultMode, but mode is still set to the requested number.
         */
        public static ViewMode create(int type) {
            ViewMode result = new ViewMode.DefaultMode();
            switch (type) {
                case 1:
                    result = new ViewMode.OnceMode();
                    break;
                case 2:
                    result = new ViewMode.CountedMode();

                    break;
            }
            result.mode = type;
            return result;
        }

    }

    private ModeManager() {
        reload();
    }

    private void reload() {
        cachedCount = LockScreenSettings.getLeadingStrategyType();
        mode = ModeFactory.create(cachedCount);
    }

    public static ModeManager getInstance() {
        // Double-checked locking; volatile makes the constructed instance visible to other
        // threads.
        if (instance == null) {
            synchronized (ModeManager.class) {
                if (instance == null) {
                    instance = new ModeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Compares the stored type with settings on every call and rebuilds the mode on change, so
     * callers holding an older mode object keep stale state.
     */
    public ViewMode getMode() {
        /*
         * The mode might have been changed in setting, while that operation
         * could not notify this feature to update the mode.
         * So when using the mode, we have to check if it need to update first.
         */
        if (cachedCount != LockScreenSettings.getLeadingStrategyType()) {
            reload();
        }
        return mode;
    }

}
