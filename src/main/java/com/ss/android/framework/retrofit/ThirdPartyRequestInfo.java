package com.ss.android.framework.retrofit;

/**
 * Request extra marking a call as third-party.
 */
public class ThirdPartyRequestInfo {
    public boolean thirdParty;
}
