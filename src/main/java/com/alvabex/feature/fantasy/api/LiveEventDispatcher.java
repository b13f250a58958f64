package com.alvabex.feature.fantasy.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alvabex.feature.fantasy.config.UrlConfig;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.model.RewardResult;
import com.alvabex.feature.fantasy.pb.AnswerV1Sign;
import com.alvabex.feature.fantasy.pb.ClientV1ShareAddLife;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the player's actions to the game's HTTP API (protobuf bodies, the host's common
 * parameters in the query) and hands the replies to the caller on the main thread.
 */
public class LiveEventDispatcher {

    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");
    /**
     * One shared client, so all calls reuse its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * A single worker thread runs every request in order, so a sign-in and a share claim never
     * overlap. A slow call delays whatever is queued behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Replies are posted here so that callbacks and listeners always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Told once the server took the player's sign-in to the round, whether it accepted it or not. */
    public interface LiveEventListener {
        void onEventTriggered();
    }

    /** The reply to a reward claim. */
    public interface Callback extends RankDataSource.RankCallback<RewardResult> {
    }

    /**
     * Claims the extra life of the share task; callback may be null.
     */
    public void request(final RankDataSource.RankCallback<RewardResult> callback) {
        // The body is filled on the caller's thread. Only the network call and the parsing move to
        // the worker.
        final ClientV1ShareAddLife.client_v1_share_add_life_request body =
                new ClientV1ShareAddLife.client_v1_share_add_life_request();
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RewardResult result = null;
                try {
                    byte[] reply = post("client/v1/share_add_life", body);
                    ClientV1ShareAddLife.client_v1_share_add_life_response response = MessageNano.mergeFrom(
                            new ClientV1ShareAddLife.client_v1_share_add_life_response(), reply);
                    result = new RewardResult(response.errNo, response.errTips);
                } catch (IOException e) {
                    // A transport failure, a non-success status or a reply that does not parse
                    // ends here. The callback then gets onRankLoadFailed.
                    result = null;
                }
                final RewardResult delivered = result;
                // With no callback the claim is still sent and its reply is dropped.
                if (callback == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delivered != null) {
                            callback.onRankInfoLoaded(delivered);
                        } else {
                            callback.onRankLoadFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs the player in to the round on offer (after a login), then tells the listener.
     */
    public void addListener(final LiveEventListener listener) {
        final AnswerV1Sign.answer_v1_sign_request body = new AnswerV1Sign.answer_v1_sign_request();
        // Without activity info the sign-in goes out with activityId left unset.
        if (FantasyController.getInstance().getActivityInfo() != null) {
            body.activityId = FantasyController.getInstance().getActivityInfo().id;
        }
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply is not read. The listener is told once the call returns, whatever
                    // the server answered.
                    post("answer/v1/sign", body);
                } catch (IOException ignored) {
                    // The listener is told either way: the screen goes on without the sign-in.
                }
                if (listener != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEventTriggered();
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks until the reply is in, so callers run it off the main thread. Returns the raw reply
     * bytes. Throws IOException on a transport failure, a non-success status or an empty body.
     */
    public static byte[] post(String path, MessageNano body) throws IOException {
        Uri.Builder url = Uri.parse(UrlConfig.apiUrl(path)).buildUpon();
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            Map<String, String> params = new HashMap<>();
            // The host's common parameters go in the query string, not the protobuf body. Without
            // an info provider the request carries none.
            info.putCommonParams(params, true);
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(url.build().toString())
                .post(RequestBody.create(PROTOBUF, MessageNano.toByteArray(body))).build();
        // The response is closed on every path, which frees its connection. Because of that, the
        // body has to be read inside this block.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " from " + path);
            }
            return response.body().bytes();
        }
    }
}
