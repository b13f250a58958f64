// Stand-in for the outside cloud-message SDK: the store whose logs a cloud command asks for.
package com.monitor.cloudmessage.operations;

import org.json.JSONObject;

public interface DataStore {
    /** The log types a command asks for. */
    String[] parseKeys(JSONObject command);

    /** The logs of a type kept between the two times. */
    String read(long timestampFrom, long timestampTo, String keys);

    /** Drops the logs of a type kept between the two times. */
    void write(long timestampFrom, long timestampTo, String keys);
}
