/*
 * Holds tag strings for monitor log categories (setting, battery, perf, event, UI action) and
 * forwards each log call with its tag to Logger.log.
 */
package com.bytedance.apm.monitor;

import com.bytedance.common.utility.Logger;

public class MonitorLogger {

    public static String settingTag = "[monitor][setting]";
    public static String batteryTag = "[monitor][battery]";
    public static String perfTag = "[monitor][perf]";
    public static String eventTag = "[monitor][event]";
    public static String uiActionTag = "[monitor][ui_action]";

    public static void log(String tag,String msg){
        Logger.log(tag, msg);
    }
}
