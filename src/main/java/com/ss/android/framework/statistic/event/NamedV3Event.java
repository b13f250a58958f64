/*
 * V3 event taking its tag name from the constructor; the transient field stays out of default Gson
 * output.
 */
package com.ss.android.framework.statistic.event;

@Deprecated
public class NamedV3Event extends BaseV3Event {

    private final transient String tagName;

    public NamedV3Event(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String getTagName() {
        return tagName;
    }
}
