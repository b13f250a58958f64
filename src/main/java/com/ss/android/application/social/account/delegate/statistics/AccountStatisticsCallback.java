package com.ss.android.application.social.account.delegate.statistics;

import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.framework.statistic.context.EventParams;

/**
 * Receiver of account statistics reports. Implementations are registered through
 * AccountManager.setStatisticsCallback.
 */
public interface AccountStatisticsCallback extends AccountService {

    /**
     * Reports a login
     *
     * @param authLoginInfo Login information
     * @param eventParams Event source page
     * @param bIssignup Register or not
     */
    void reportLogin(AccountModels.AuthLoginInfo authLoginInfo,
            EventParams eventParams, boolean bIssignup);

    /**
     * Reports a change of user information
     *
     * @param extraParams User information
     * @param eventParams Event source page */
    void reportProfileUpdate(AccountModels.AccountProfileInfo extraParams,
            EventParams eventParams);

    /**
     * Reports the binding of a platform
     *
     * @param params platform information
     * @param eventParams Event source page */
    void reportPlatformBind(AccountModels.AuthPlatformInfo params,
            EventParams eventParams);

}
