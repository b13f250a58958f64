package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.apiclient.RequestExtra;

/**
 * Request extra marking a call as third-party; the monitor reads it to label reports.
 */
public class ThirdPartyRequestInfo extends RequestExtra {
    public boolean thirdParty;
}
