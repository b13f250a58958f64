// Stand-in for the account SDK (no registry serves it): the HTTP client the app hands to the SDK.
package com.bytedance.sdk.account;

import android.content.Context;

import java.util.Map;

public interface AccountNetworkClient {

    String executePost(int type, String url, Map<String, String> paramsMap) throws Exception;

    String executeGet(int type, String url) throws Exception;

    int mapExceptionToErrorCode(Context context, Throwable throwable);
}
