package com.ss.android.module.verify_applog;

import java.util.List;

/**
 * A demand's event definition from the verify server: the event names, the parameters they carry,
 * and whether the server filters by the demand.
 */
public class VerifyRequest {
    public List<String> eventNames;
    public List<EventParam> eventParams;
    public boolean enabled;

    /**
     * True when the definition holds no event name; VerifyDemandManager takes a definition whose
     * isEmpty() is false as loaded.
     */
    public boolean isEmpty() {
        return eventNames == null || eventNames.isEmpty();
    }
}
