/*
 * Holds three independent one-way boolean flags that start false; each setter can only raise its
 * flag to true, no method clears one, and the fields are plain unsynchronized booleans.
 */
package com.ss.android.application.article.ad.event;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AdFlags {
    private boolean flagOne = false;
    private boolean flagTwo = false;
    private boolean flagThree = false;

    public boolean isFlagOne() {
        return flagOne;
    }

    public void setFlagOne() {
        this.flagOne = true;
    }

    public boolean isFlagTwo() {
        return flagTwo;
    }

    public void setFlagTwo() {
        this.flagTwo = true;
    }

    public boolean isFlagThree() {
        return flagThree;
    }

    public void setFlagThree() {
        this.flagThree = true;
    }
}
