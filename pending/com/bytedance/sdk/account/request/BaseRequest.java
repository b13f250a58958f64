/*
 * Template for account HTTP requests. start() hands the request to a TaskFactory, which wraps it
 * in a RequestTask and submits it. That task's run calls run2, which fetches, calls onResult, and
 * then posts a CallbackResult to the RequestManager handler. fetch runs doRequest, which checks
 * context and network, sends a GET or POST, and parses the JSON reply into the subclass's
 * onSuccess or onError. Errors are recorded in the shared ResponseState. Subclasses build their
 * response from that state and their parsed fields, and applyErrorCode fills in any negative code
 * the subclass left unset.
 */
package com.bytedance.sdk.account.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.sdk.account.api.response.BaseResponse;
import com.bytedance.sdk.account.api.response.ErrorResponse;
import com.bytedance.sdk.account.api.response.ResponseCallback;
import com.bytedance.sdk.account.api.task.Detachable;
import com.bytedance.sdk.account.api.task.Task;
import com.bytedance.sdk.account.api.task.TaskFactory;
import com.bytedance.sdk.account.api.task.TaskHandle;
import com.bytedance.sdk.account.network.RequestConfig;
import com.bytedance.sdk.account.network.ResponseState;
import com.bytedance.sdk.account.model.result.ErrorState;
import com.bytedance.sdk.account.utils.BaseTask;
import com.bytedance.sdk.account.utils.ErrorMapper;
import com.bytedance.sdk.account.utils.NetworkUtils;
import com.bytedance.sdk.account.utils.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest<R extends BaseResponse> implements Detachable, Task {
    /**
     * The task is submitted immediately inside create, so network work begins as soon as start()
     * is called.
     */
    private static TaskFactory taskFactory = new TaskFactory() {
        @Override
        public TaskHandle create(Task task) {
            RequestTask res = new RequestTask(task);
            res.submit();
            return res;
        }
    };

    /**
     * Delivery posts message code 100 with the CallbackResult as obj to the RequestManager
     * handler, so callbacks run on that handler's thread rather than the worker.
     */
    private static ResultDispatcher resultDispatcher = new ResultDispatcher() {
        @Override
        public void dispatch(CallbackResult result) {
            RequestManager manager = (RequestManager) RequestManager.getInstance();
            Handler handler = manager.getHandler();
            Message msg = Message.obtain(handler, 100);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    };

    private TaskHandle task;

    /**
     * Keeps the callback reachable while the request runs even though callbackRef is weak;
     * detach() clears only this strong field.
     */
    private ResponseCallback callback;
    /**
     * Used for result delivery and subclass event logging; once nothing else holds the callback,
     * get() can return null.
     */
    protected WeakReference<? extends ResponseCallback> callbackRef;

    private String url;
    private boolean success;
    protected RequestConfig config;
    protected WeakReference<Context> contextRef;
    /**
     * Written by doRequest, handleErrorResponse and fetch's catch block, then read by
     * createResponse and applyErrorCode.
     */
    private ResponseState state;

    //v-----------------#创建#------------------------
    public BaseRequest(Context context, RequestConfig config, ResponseCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.url = config.url;
        this.config = config;
        this.callback = callback;
        if (callback != null) {
            callback.attach(this);
        }
        this.callbackRef = new WeakReference<>(callback);
        this.state = new ResponseState(config);
    }

    @Override
    public void detach() {
        this.callback = null;
    }
    //^-----------------#创建#------------------------


    //v-----------------#接口模板方法#----------------------
    protected abstract R createResponse(boolean success, ResponseState state);

    protected abstract void onError(JSONObject dataObject, JSONObject rawObject);

    protected abstract void onSuccess(JSONObject rawObject, JSONObject dataObject) throws Exception;
    //^-----------------#接口模板方法#----------------------




    private void postResult(R result) {
        CallbackResult res = new CallbackResult(this.callbackRef, result);
        dispatch(res);
    }

    private void runAndDispatch() {
        R res = fetch();
        // A null response from createResponse means neither onResult nor the callback delivery
        // happens.
        if (res == null) {
            return;
        }

        // Event logging in onResult runs on the worker thread before the result is queued for the
        // callback.
        onResult(res);
        postResult(res);
    }

    @Override
    public void run2() {
        runAndDispatch();
    }

    public abstract void onResult(R res);

    public final void start() {
        this.task = taskFactory.create(this);
    }

    public R fetch() {
        this.success = false;
        try {
            this.success = doRequest();
        } catch (Throwable throwable) {
            // Any throwable ends up here, including a reply without a "message" key or an
            // exception from onSuccess. In that case success stays false and the mapped code
            // overwrites state.errorCode.
            this.state.errorCode = ErrorMapper.getErrorCode(contextRef.get(), throwable);
        }

        // createResponse is called even on failure, so subclasses always get a chance to build an
        // error response.
        R result = createResponse(this.success, this.state);
        applyErrorCode(result);
        return result;
    }

    //请求出错时，把状态里的错误码补到尚未赋值的返回结果上
    private void applyErrorCode(BaseResponse result) {
        if (result == null) {
            return;
        }

        // Only negative state codes are copied, and only into a zero field. Example: with no
        // network the state holds -12, and a response whose errorCode is 0 becomes -12, while one
        // already set to a server code keeps it.
        if (this.state.errorCode < 0) {
            if (result.errorCode == 0) {
                result.errorCode = this.state.errorCode;
            }

            if (result instanceof ErrorResponse) {
                ErrorState errorState = ((ErrorResponse) result).errorState;
                if (errorState != null && errorState.errorCode == 0) {
                    errorState.errorCode = this.state.errorCode;
                }
            }
        }
    }

    private void handleErrorResponse(String message, JSONObject rawObject, JSONObject dataObject) {
        // Any non-success message other than "error" returns false without touching the state or
        // calling onError.
        if ("error".equals(message)) {
            if (dataObject == null) {
                // Without a data object, onError is skipped and the subclass's parsed fields keep
                // their defaults.
                return;
            }

            // "error_code" wins over "code". The current state value is the optInt fallback, so a
            // non-numeric field leaves the code unchanged.
            if (dataObject.has("error_code")) {
                this.state.errorCode = dataObject.optInt("error_code", this.state.errorCode);
            } else if (dataObject.has("code")) {
                this.state.errorCode = dataObject.optInt("code", this.state.errorCode);
            }

            // optString yields an empty string when "description" is absent.
            this.state.errorMessage = dataObject.optString("description");

            onError(dataObject, rawObject);
        }
    }

    private boolean doRequest() throws Exception {
        String response = null;
        if (contextRef.get() == null) {
            // A collected context and an empty reply both produce -18, so the code alone cannot
            // tell them apart.
            this.state.errorCode = -18;
            return false;
        } else if (NetworkUtils.getNetworkType(contextRef.get()) == NetworkUtils.NetworkType.NONE) {
            this.state.errorCode = -12;
            return false;
        }

        // The method must be exactly "get" or "post". Any other value leaves response null, which
        // then fails as an empty reply.
        if (TextUtils.equals(this.config.method, "get")) {
            response = executeGet(this.url, this.config.params);
        } else if (TextUtils.equals(this.config.method, "post")) {
            response = executePost(this.url, this.config.params);
        }

        if (StringUtils.isEmpty(response)) {
            this.state.errorCode = -18;
            return false;
        }

        JSONObject rawObject = new JSONObject(response);
        JSONObject dataObject = rawObject.optJSONObject("data");
        String message = rawObject.getString("message");
        if ("success".equals(message)) {
            // A success reply without "data" still counts as success, but onSuccess is not called.
            if (dataObject != null) {
                onSuccess(rawObject, dataObject);
            }
            return true;
        } else {
            handleErrorResponse(message, rawObject, dataObject);
            return false;
        }
    }

    private final String executeGet(String url, Map<String, String> params) throws Exception {
        UrlBuilder builder = new UrlBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> kv : params.entrySet()) {
                // Entries with an empty key or value are dropped silently rather than sent as
                // blanks.
                if (TextUtils.isEmpty(kv.getKey()) || TextUtils.isEmpty(kv.getValue())) {
                    continue;
                }
                builder.addParam(kv.getKey(), kv.getValue());
            }
        }
        builder.addIntParam("account_sdk_version", 344);
        return NetworkUtils.executeGet(Integer.MAX_VALUE, builder.toString());
    }

    private final String executePost(String url, Map<String, String> params) throws Exception {
        Map<String, String> postParams = new HashMap<String, String>();
        // For POST, the parameters go in the body, and only the SDK version is added to the URL.
        UrlBuilder builder = new UrlBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> kv : params.entrySet()) {
                if (TextUtils.isEmpty(kv.getKey()) || TextUtils.isEmpty(kv.getValue())) {
                    continue;
                }
                postParams.put(kv.getKey(), kv.getValue());
            }
        }
        builder.addIntParam("account_sdk_version", 344);
        return NetworkUtils.executePost(Integer.MAX_VALUE, builder.toString(), postParams);
    }

    private static void dispatch(CallbackResult callbackResult) {
        resultDispatcher.dispatch(callbackResult);
    }

    //v----------------#Task#-------------------------
    private static class RequestTask extends BaseTask implements TaskHandle {
        private Task task;

        private RequestTask(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Bridges the executor's run into the request's run2, which performs fetch and
            // dispatch.
            task.run2();
        }
    }
    //^----------------#Task#-------------------------
}
