// Stand-in for Play app indexing's AppIndex (not served on Maven Central): keeps the started actions, sends nothing.
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener listener) {
                    // Builds no client (null), unlike the real API, which returns one.
                    return null;
                }
            }, new Api.ClientKey<Api.Client>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static class AppIndexApi {
        /** Actions started and not yet ended. */
        public final List<Action> started = new ArrayList<>();

        public void start(GoogleApiClient client, Action action) {
            started.add(action);
        }

        public void end(GoogleApiClient client, Action action) {
            for (int i = 0; i < started.size(); i++) {
                Action a = started.get(i);
                if (a.type.equals(action.type) && a.object != null && action.object != null
                        && String.valueOf(a.object.url).equals(String.valueOf(action.object.url))) {
                    started.remove(i);
                    return;
                }
            }
        }
    }
}
