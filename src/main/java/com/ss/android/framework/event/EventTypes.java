/*
 * Groups event type classes; the nested one reports a fixed tag for V3 events.
 */
package com.ss.android.framework.event;

import com.ss.android.framework.statistic.event.BaseV3Event;

public class EventTypes {

    public static class UnimplementedV3TransEvent extends BaseV3Event{

        @Override
        public String getTagName() {
            return "V3 Trans Not Implement";
        }
    }

}
