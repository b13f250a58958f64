package com.ss.android.application.app.core;

/**
 * The app core's user settings that the statistic layer reads.
 */
public class CoreSettings {

    /** This version ships no React Native pages, so no user is counted as an RN user. */
    public boolean isRnUser() {
        return false;
    }

    public static class Holder {
        /**
         * Built when Holder is first loaded, so every caller reads the same one CoreSettings.
         */
        private static final Holder INSTANCE = new Holder();

        public final CoreSettings settings = new CoreSettings();

        public static Holder getInstance() {
            return INSTANCE;
        }
    }
}
