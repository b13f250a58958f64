package com.ss.android.wenda.network;

import android.text.TextUtils;

import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.response.SimpleApiResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches an answer's detail from the app API; the callback hears the response, or the error (a
 * server's err_no as a {@link WendaApiError}), on the main thread.
 */
public class AnswerDetailApi {
    static final String ANSWER_DETAIL_PATH = "/wenda/v1/answer/detail/";

    /**
     * groupId always goes as ansid; type and api_param are sent only when non-empty.
     */
    public static void fetchAnswerDetail(String apiType, String groupId, String apiParam,
                                         final ApiCallback<SimpleApiResponse<AnswerDetailData>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ansid", groupId);
        if (!TextUtils.isEmpty(apiType)) {
            params.put("type", apiType);
        }
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        // The host is joined here because this client's calls take whole URLs.
        WendaApiClient.getApi().answerDetailContent(ApiEndpoints.API_HOST + ANSWER_DETAIL_PATH, params)
                .enqueue(new Callback<SimpleApiResponse<AnswerDetailData>>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse<AnswerDetailData>> call,
                                           Response<SimpleApiResponse<AnswerDetailData>> response) {
                        SimpleApiResponse<AnswerDetailData> body = response.body();
                        // A non-2xx reply becomes a WendaApiError with the HTTP status code and
                        // message.
                        if (!response.isSuccessful()) {
                            callback.onAnswerError(new WendaApiError(response.code(), response.message()));
                        } else if (body != null && !body.isSuccess()) {
                            // The server's own error code and tips
                            callback.onAnswerError(new WendaApiError(body.err_no, body.err_tips));
                        } else {
                            // Also reached when a 2xx reply has no body, so the callback gets
                            // null.
                            callback.onAnswerResponse(body);
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse<AnswerDetailData>> call, Throwable t) {
                        // Transport and conversion failures pass on as thrown, so WendaMonitor
                        // reports -1 for them unless one is a WendaApiError.
                        callback.onAnswerError(t);
                    }
                });
    }
}
