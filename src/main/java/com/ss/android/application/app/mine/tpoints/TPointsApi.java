package com.ss.android.application.app.mine.tpoints;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.mine.tpoints.data.CashOutInfo;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.utils.GsonHolder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The points API of the app's server (cash out, invites, payment account): each call runs on the
 * background pool and answers on the main thread; a reply whose message is not "success" is an error.
 */
public class TPointsApi {

    /** The last cash-out figures the server gave, for callers that may take them again. */
    private static volatile CashOutInfo lastCashOutInfo;

    public static class CashOutResult {
        @SerializedName("success")
        public boolean success;
        @SerializedName("message")
        public String message;
    }

    public static class InviteInfo {
        @SerializedName("invite_count")
        public int inviteCount;
        @SerializedName("action_url")
        public String actionUrl;
    }

    /** valid: the server answered; linked: a payment account is linked. */
    public static class AccountStatus {
        /**
         * Not taken from the reply: it is set after parsing and overwrites any "valid" field Gson
         * filled.
         */
        public boolean valid;
        @SerializedName("linked")
        public boolean linked;
    }

    /**
     * The user's cash-out figures: the last ones when useCache and there are some, then the
     * server's when refresh.
     */
    public static Observable<CashOutInfo> fetchCashOutInfo(Context context, boolean useCache, boolean refresh) {
        // The cache is read when this method is called, not on subscription. A later subscribe
        // still emits this snapshot.
        Observable<CashOutInfo> cached = useCache && lastCashOutInfo != null
                ? Observable.just(lastCashOutInfo) : Observable.<CashOutInfo>empty();
        // Without refresh only the cache is used. With useCache also false, the stream completes
        // with no value.
        if (!refresh) {
            return cached;
        }
        Observable<CashOutInfo> fetched = data(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return NetApiClient.getInstance().getWithQueries(AppApiUrls.CASH_OUT_INFO_URL, null);
            }
        }, new TypeToken<ApiResponse<CashOutInfo>>() {
        }.getType());
        // The cached value comes first, then the server's, so a subscriber may get two values. A
        // failed fetch leaves the cache as it was.
        return cached.concatWith(fetched.doOnNext(new rx.functions.Action1<CashOutInfo>() {
            @Override
            public void call(CashOutInfo info) {
                // Runs on the main thread, since fetched already observes there.
                lastCashOutInfo = info;
            }
        }));
    }

    /** Asks to cash out amount; the server's answer says whether it went through and why. */
    public static Observable<CashOutResult> cashOut(Context context, final int amount) {
        return data(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("amount", String.valueOf(amount));
                // The amount is sent as a decimal string, e.g. 500 as "500".
                return NetApiClient.getInstance().postForm(AppApiUrls.CASH_OUT_URL, params);
            }
        }, new TypeToken<ApiResponse<CashOutResult>>() {
        }.getType());
    }

    /** The user's invites; dialogType is the invite dialog the screen may show (0 asked for, 1 automatic). */
    public static Observable<InviteInfo> fetchInviteInfo(Context context, final int dialogType) {
        return data(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Map<String, String> params = new HashMap<>();
                // dialogType is sent unchecked; values other than 0 and 1 reach the server as they
                // are.
                params.put("dialog_type", String.valueOf(dialogType));
                return NetApiClient.getInstance().getWithQueries(AppApiUrls.INVITE_INFO_URL, params);
            }
        }, new TypeToken<ApiResponse<InviteInfo>>() {
        }.getType());
    }

    /** Reports a points task as done (groupId -1: no article); sent at once, its answer is not read. */
    public static void completeTask(Context context, final int taskId, final long groupId) {
        // Fire and forget: no stream is returned, and a failure is dropped with no retry.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("task_id", String.valueOf(taskId));
                params.put("group_id", String.valueOf(groupId));
                try {
                    NetApiClient.getInstance().postForm(AppApiUrls.TASK_DONE_URL, params);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /** Unlinks the payment account: true when the server did. */
    public static Observable<Boolean> unlinkPaymentAccount(Context context) {
        return call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String json = NetApiClient.getInstance().postForm(AppApiUrls.PAYMENT_UNLINK_URL, new HashMap<String, String>());
                // Parsed without a data type, because only the success flag is read.
                ApiResponse<?> response = GsonHolder.getGson().fromJson(json, ApiResponse.class);
                // An empty or unparsable reply gives false, but a network exception goes to
                // onError.
                return response != null && response.isSuccess();
            }
        });
    }

    /** Whether a payment account is linked; a reply that is not a success is not valid. */
    public static Observable<AccountStatus> getPaymentAccountStatus(Context context) {
        return call(new Callable<AccountStatus>() {
            @Override
            public AccountStatus call() throws Exception {
                String json = NetApiClient.getInstance().getWithQueries(AppApiUrls.PAYMENT_STATUS_URL, null);
                ApiResponse<AccountStatus> response = GsonHolder.getGson().fromJson(json,
                        new TypeToken<ApiResponse<AccountStatus>>() {
                        }.getType());
                // With no data, a default status is used, so linked is false.
                AccountStatus status = response != null && response.data != null ? response.data : new AccountStatus();
                // Set after the data is taken, so it reflects the reply, not any field in the
                // data.
                status.valid = response != null && response.isSuccess();
                return status;
            }
        });
    }

    private static <T> Observable<T> data(final Callable<String> request, final Type type) {
        return call(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // The request runs inside this callable, so it starts on the background pool at
                // subscription, not when data() is called.
                ApiResponse<T> response = GsonHolder.getGson().fromJson(request.call(), type);
                if (response == null || !response.isSuccess() || response.data == null) {
                    // The error message is the server's and may be null.
                    throw new IllegalStateException(response == null ? "no reply" : response.message);
                }
                return response.data;
            }
        });
    }

    private static <T> Observable<T> call(Callable<T> callable) {
        // fromCallable defers the work to subscription, so each subscribe sends a new request.
        // Thrown exceptions arrive as onError on the main thread.
        return Observable.fromCallable(callable)
                .subscribeOn(ThreadPools.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
