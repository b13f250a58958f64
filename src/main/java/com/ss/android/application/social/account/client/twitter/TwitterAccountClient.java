package com.ss.android.application.social.account.client.twitter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.application.social.account.client.base.BaseAccountClient;
import com.ss.android.application.social.account.core.AccountService;
import com.ss.android.application.social.account.service.AccountConfigProvider;
import com.ss.android.framework.Singleton;

/**
 * Client class for TwitterKit related features
 *
 */
public class TwitterAccountClient extends BaseAccountClient implements TwitterConfig {

    /**
     * Created lazily on the first getInstance call.
     */
    private static Singleton<TwitterAccountClient> instanceHolder =
            new Singleton<TwitterAccountClient>() {
                @Override
                protected TwitterAccountClient create() {
                    return new TwitterAccountClient();
                }
            };

    /*
     *-----------------------
     * Overridden / Implemented Methods of BaseAccountClient
     *-----------------------
     */
    @Override
    @NonNull
    public AccountService createService() {
        // The fallback service returns empty strings for key and secret, not null.
        return createEmptyConfig();
    }

    @Override
    @Nullable
    public AccountService findService() {
        // May be null; the base class then presumably falls back to createService.
        return getSocialConfig();
    }

    /*
     *-----------------------
     * Overridden / Implemented Methods of AccountService
     *-----------------------
     */
    @Override
    public void initialize(Context context) {
        // Place holder
    }

    @Override
    public void logout() {
        // Place holder
    }

    /*
     *-----------------------
     * Public Methods
     *-----------------------
     */
    /**
     * Get the singleton instance of TwitterAccountClient
     *
     * @return the singleton instance of TwitterAccountClient
     */
    public static TwitterAccountClient getInstance() {
        return instanceHolder.get();
    }

    /*
     *-----------------------
     * Private Methods
     *-----------------------
     */
    /**
     * Constructor
     *
     */
    private TwitterAccountClient() {
    }

    /**
     * Create TwitterConfig with empty fields
     *
     * @return TwitterConfig with empty fields
     */
    public TwitterConfig createEmptyConfig() {
        // Both getters return "" so callers can use the values without null checks.
        return new TwitterConfig() {
            @Override
            public String getConsumerSecret() {
                return "";
            }

            @Override
            public String getConsumerKey() {
                return "";
            }
        };
    }

    /**
     * Get TwitterConfig instance
     *
     * @return TwitterConfig instance
     */
    @Nullable
    public TwitterConfig getSocialConfig() {
        return AccountConfigProvider.getInstance().getTwitterConfig();
    }

    /*
     *-----------------------
     * Wrap Methods of TwitterConfig
     *-----------------------
     */
    @Override
    public String getConsumerKey() {
        // Casts the resolved service; this holds only while createService and findService return
        // TwitterConfig instances.
        return ((TwitterConfig) getService()).getConsumerKey();
    }

    @Override
    public String getConsumerSecret() {
        return ((TwitterConfig) getService()).getConsumerSecret();
    }
}
