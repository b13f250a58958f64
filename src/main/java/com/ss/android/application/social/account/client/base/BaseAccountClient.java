/*
 * Combines AccountServiceHolder with the AccountLifecycle hooks and adds no members; concrete
 * clients implement logout and initialize.
 */
package com.ss.android.application.social.account.client.base;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.core.AccountServiceHolder;

public abstract class BaseAccountClient<T extends AccountService>
    extends AccountServiceHolder<T> implements AccountLifecycle {
}
