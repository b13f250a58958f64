package com.ss.android.framework.retrofit;

/**
 * Request extra marking a call as third-party; the monitor reads it to label reports.
 */
public class ThirdPartyRequestInfo {
    public boolean thirdParty;
}
