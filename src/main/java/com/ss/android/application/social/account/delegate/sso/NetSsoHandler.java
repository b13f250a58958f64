package com.ss.android.application.social.account.delegate.sso;

import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.NetApiClient;

import java.io.File;

/**
 * The account module's URL building and HTTP transport over the app's own API client; the start
 * registers it through AccountManager.setSsoHandler.
 */
public class NetSsoHandler implements SsoHandler {

    @Override
    public String buildMediaUrl(String pathOrUrl) {
        return ApiEndpoints.getUrl(pathOrUrl);
    }

    @Override
    public String buildApiUrl(String appUrl) {
        return ApiEndpoints.getUrl(appUrl);
    }

    @Override
    public StringBuilder appendCommonParams(StringBuilder url) {
        return BaseApiClient.appendCommonParamsTo(url);
    }

    @Override
    public String executePost(String url, String body) throws Exception {
        return NetApiClient.getInstance().post(url, body);
    }

    @Override
    public String executeGet(String url) throws Exception {
        return NetApiClient.getInstance().getPlain(url);
    }

    @Override
    public String uploadFile(String url, String mediaName, String mediaType, File file) throws Exception {
        return NetApiClient.getInstance().postSingleFile(url, mediaName, mediaType, file);
    }
}
