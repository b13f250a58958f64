package com.ss.android.article.ugc.service;

/**
 * The video editor's settings: the options the user last chose on the publish screen and how
 * often the title reminder was shown.
 */
public class UgcFullScreenHint {

    /**
     * Save to device and background music start on; sharing and fast-synthesis-off start off.
     */
    private boolean saveToDeviceEnabled = true;
    private boolean shareToFbEnabled;
    private boolean bgmEnabled = true;
    private boolean fastSynthesisDisabled;
    private int titleReminderCount;

    public boolean isSaveToDeviceEnabled() {
        return saveToDeviceEnabled;
    }

    public void setSaveToDeviceEnabled(boolean enabled) {
        saveToDeviceEnabled = enabled;
    }

    public void setShareToFbEnabled(boolean enabled) {
        shareToFbEnabled = enabled;
    }

    public boolean isBgmEnabled() {
        return bgmEnabled;
    }

    public boolean isFastSynthesisDisabled() {
        return fastSynthesisDisabled;
    }

    public int getTitleReminderCount() {
        return titleReminderCount;
    }

    /** Counts one showing of the title reminder; a publish (true) ends the reminders. */
    public void setTitleReminderShown(boolean published) {
        // Example: from 0, three showings give 3; a publish from 0 or 1 jumps to 2, from 3 keeps
        // 3.
        titleReminderCount = published ? Math.max(titleReminderCount, 2) : titleReminderCount + 1;
    }
}
