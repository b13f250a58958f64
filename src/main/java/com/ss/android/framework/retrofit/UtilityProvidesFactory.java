/*
 * Dagger-style factory that supplies the NetworkClient held by a NetworkClientHolder. get, provide
 * and provideFrom all lead to provideNonNull, which reads the holder on every call and throws if
 * the holder returns null.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.common.utility.NetworkClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UtilityProvidesFactory implements Factory<NetworkClient> {
    private final NetworkClientHolder module;

    public UtilityProvidesFactory(NetworkClientHolder module) {
        this.module = module;
    }

    @Override
    public NetworkClient get() {
        return provide();
    }

    public NetworkClient provide() {
        return provideFrom(module);
    }

    public static NetworkClient provideFrom(NetworkClientHolder instance) {
        return provideNonNull(instance);
    }

    public static UtilityProvidesFactory create(NetworkClientHolder module) {
        return new UtilityProvidesFactory(module);
    }

    public static NetworkClient provideNonNull(NetworkClientHolder instance) {
        // A null client throws NullPointerException with this message instead of being injected.
        return Preconditions.checkNotNull(instance.getNetworkClient(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
