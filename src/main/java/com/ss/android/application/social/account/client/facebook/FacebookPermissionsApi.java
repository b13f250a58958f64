/*
 * Account service supplying the Facebook read permissions; a null or empty list selects the login
 * defaults.
 */
package com.ss.android.application.social.account.client.facebook;

import com.ss.android.application.social.account.core.AccountService;

import java.util.List;

public interface FacebookPermissionsApi extends AccountService {

  List<String> getPermissions();
}
