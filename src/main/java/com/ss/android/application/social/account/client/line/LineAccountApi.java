/*
 * Marker service type with no methods, used by LineClient.
 */
package com.ss.android.application.social.account.client.line;

import com.ss.android.application.social.account.core.AccountService;

public interface LineAccountApi extends AccountService {

}
