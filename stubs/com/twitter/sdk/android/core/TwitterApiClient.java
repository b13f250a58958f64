// Stand-in for the Twitter Kit SDK (not served on Maven Central): the API client of a signed-in session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    private final StatusesService statusesService;

    public TwitterApiClient(TwitterSession session) {
        this.statusesService = new StatusesService(session);
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
