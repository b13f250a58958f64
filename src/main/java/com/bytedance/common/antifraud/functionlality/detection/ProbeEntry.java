package com.bytedance.common.antifraud.functionlality.detection;

/**
 * One device check of the ProbeRegistry: its kind, a flag, the target it looks at and the
 * hex-encoded value expected there (null when only presence or readability counts).
 */
public class ProbeEntry {

    public final int kind;
    public final boolean flag;
    public final String target;
    public final String expectedHex;

    /**
     * All fields are final, so an entry never changes after construction.
     */
    public ProbeEntry(int kind, boolean flag, String target, String expectedHex) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
        this.expectedHex = expectedHex;
    }
}
