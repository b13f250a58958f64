package com.ss.android.application.social.account.delegate.sso;

import com.ss.android.application.social.account.core.AccountService;

import java.io.File;

/**
 * Pluggable URL building and HTTP transport used by the account module.
 */
public interface SsoHandler extends AccountService {

    /**
     * Builds the full URL used for image uploads.
     *
     * @param pathOrUrl path to resolve
     */
    String buildMediaUrl(String pathOrUrl);

    /**
     * Builds the full URL of an API path.
     *
     * @param appUrl path to resolve
     */
    String buildApiUrl(String appUrl);

    /**
     * Appends further parameters to a URL under construction.
     *
     * @param url String Builder with url partial concatenation
     */
    StringBuilder appendCommonParams(StringBuilder url);

    /**
     * Sends a request with a body and returns the response content.
     *
     * @param url request url
     * @param body Body of the request
     */
    String executePost(String url, String body) throws Exception;

    /**
     * Requests the given url and returns the response content.
     *
     * @param url request url
     */
    String executeGet(String url) throws Exception;

    /**
     * Uploads a file and returns the response content.
     *
     * @param url request url
     * @param mediaName name of the media part
     * @param mediaType type of the media part
     * @param file file to upload
     */
    String uploadFile(String url, String mediaName, String mediaType,
            File file) throws Exception;
}
