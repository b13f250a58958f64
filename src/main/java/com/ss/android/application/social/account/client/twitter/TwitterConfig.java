/*
 * Supplies the Twitter consumer key and secret as an AccountService that account clients can
 * return.
 */
package com.ss.android.application.social.account.client.twitter;

import com.ss.android.application.social.account.core.AccountService;

/**
 * Service that provides twitter info/parameter
 *
 */
public interface TwitterConfig extends AccountService {
    String getConsumerSecret();

    String getConsumerKey();
}
