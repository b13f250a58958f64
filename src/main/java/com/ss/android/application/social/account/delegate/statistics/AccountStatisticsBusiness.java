/*
 * Singleton AccountStatisticsCallback that forwards login, profile-update and platform-bind
 * reports to the callback registered through AccountManager.setStatisticsCallback, read from
 * AccountConfigProvider on every call. When none is registered, reports go to a cached callback
 * whose methods do nothing, so they are dropped without error. Callers can report through
 * getInstance without first checking whether statistics are set up.
 */
package com.ss.android.application.social.account.delegate.statistics;

import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.application.social.account.core.AccountServiceHolder;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.statistic.context.EventParams;

public class AccountStatisticsBusiness extends
        AccountServiceHolder<AccountStatisticsCallback> implements AccountStatisticsCallback {

    private static Singleton<AccountStatisticsBusiness> instance = new Singleton<AccountStatisticsBusiness>() {

        @Override
        protected AccountStatisticsBusiness create() {
            return new AccountStatisticsBusiness();
        }
    };

    private AccountStatisticsBusiness() {
    }

    public static AccountStatisticsBusiness getInstance() {
        return instance.get();
    }

    @Override
    public AccountStatisticsCallback createService() {
        // Built only when findService returns null, and then kept in serviceInstance for later
        // fallbacks.
        return createNoopCallback();
    }

    @Override
    public AccountStatisticsCallback findService() {
        // Consulted before the fallback on every call, so a callback registered after a report was
        // dropped still receives the next one.
        return getStatisticsCallback();
    }

    /**
     * Returns a statistics callback that does nothing
     */
    public AccountStatisticsCallback createNoopCallback() {
        return new AccountStatisticsCallback() {
            @Override
            public void reportLogin(AccountModels.AuthLoginInfo authLoginInfo, EventParams eventParams,
                    boolean bIssignup) {

            }

            @Override
            public void reportProfileUpdate(AccountModels.AccountProfileInfo extraParams,
                    EventParams eventParams) {

            }

            @Override
            public void reportPlatformBind(AccountModels.AuthPlatformInfo params,
                    EventParams eventParams) {

            }
        };
    }

    /**
     * Returns the statistics callback registered in the account configuration
     */
    public AccountStatisticsCallback getStatisticsCallback() {
        return AccountConfigProvider.getInstance().getStatisticsCallback();
    }

    @Override
    public void reportLogin(
            AccountModels.AuthLoginInfo authLoginInfo, EventParams eventParams, boolean bIssignup) {
        // The arguments, including the bIssignup flag, pass through unchanged; this layer adds
        // nothing to the report.
        getService().reportLogin(authLoginInfo, eventParams, bIssignup);
    }

    @Override
    public void reportProfileUpdate(
            AccountModels.AccountProfileInfo extraParams, EventParams eventParams) {
        getService().reportProfileUpdate(extraParams, eventParams);
    }

    @Override
    public void reportPlatformBind(
            AccountModels.AuthPlatformInfo params, EventParams eventParams) {
        getService().reportPlatformBind(params, eventParams);
    }
}
