package com.ss.android.application.app.bus;

/** Posted when the feed's blank-page guide sends the user to another category; type 0 is the home feed's. */
public class SwitchCategoryFromBlankGuideEvent {
    /**
     * Unlike the other events' fields, the type can still be changed after posting.
     */
    public int type;

    public SwitchCategoryFromBlankGuideEvent(int type) {
        this.type = type;
    }
}
