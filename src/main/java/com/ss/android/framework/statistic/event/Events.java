package com.ss.android.framework.statistic.event;

/**
 * The language choice's events.
 */
public class Events {

    /** The language dialog was shown. */
    public static class LanguageDialogShowEvent extends BaseV3Event {
        @Override
        public String getTagName() {
            // The tag is the name the event is reported under.
            return "language_dialog_show";
        }
    }

    /** The user changed the app's language; source: where (e.g. "first_active", the first-start dialog). */
    public static class LanguageChangeEvent extends BaseV3Event {
        /**
         * These public fields are the event's parameters, reported under their field names.
         */
        public String language;
        public String from_language;
        public String source;

        @Override
        public String getTagName() {
            return "language_change";
        }
    }
}
