/*
 * Account service whose single job is exposing a PrefKey auth client.
 */
package com.ss.android.application.social.account.client.placeholder;

import com.fensanor.sdk.core.auth.PrefKey;
import com.ss.android.application.social.account.core.AccountService;

public interface PlaceholderClient extends AccountService {
    PrefKey getAuthClient();
}
