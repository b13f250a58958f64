// Stand-in for the app-log SDK's choice of log domain (not served): which host family the logs go to.
package com.ss.android.common.applog;

public enum AppLogDomain {
    ISNSSDK,
    SGSNSSDK
}
