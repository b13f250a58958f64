/*
 * A Dagger factory that supplies the ApiConfig built by ApiParamsProvider and rejects a null
 * result. get and the static methods all reach the same build, and one shared factory instance is
 * kept.
 */
package com.ss.android.framework.config;

import com.ss.android.utils.ApiConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiParamsFactory implements Factory<ApiConfig> {
    @Override
    public ApiConfig get() {
        return provideApiParams();
    }


    public static ApiConfig provideApiParams() {
        return createApiParams();
    }

    private static final ApiParamsFactory instance = new ApiParamsFactory();

    public static ApiParamsFactory getInstance() {
        return instance;
    }

    public static ApiConfig createApiParams() {
        // Throws NullPointerException with this message when the provider returns null.
        return Preconditions.checkNotNull(ApiParamsProvider.createApiParams(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
