// Stand-in for the outside crash-reporting SDK (shrunk name c): what the app hands it about itself.
package com.bytedance.crash;

import java.util.List;
import java.util.Map;

public interface CrashCommonParams {

    /** Common parameters sent with each report. */
    Map<String, Object> getCommonParams();

    /** The device id. */
    String getDeviceId();

    String c();

    Map<String, Integer> d();

    List<String> e();
}
