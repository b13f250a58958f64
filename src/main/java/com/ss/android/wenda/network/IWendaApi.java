package com.ss.android.wenda.network;

import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.Comment;
import com.ss.android.wenda.model.detail.AnswerDetailData;
import com.ss.android.wenda.model.detail.AnswerInformation;
import com.ss.android.wenda.response.AnswerListResponse;
import com.ss.android.wenda.response.CommentListResponse;
import com.ss.android.wenda.response.FoldAnswerListResponse;
import com.ss.android.wenda.response.ImageUploadResponse;
import com.ss.android.wenda.response.PostQuestionResponse;
import com.ss.android.wenda.response.SimpleApiResponse;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 问答 api 接口
 */
public interface IWendaApi {

    /**
     * 通用表单请求
     *
     * @param url    表单接口地址
     * @param params 请求参数
     */
    @FormUrlEncoded
    @Headers("Content-Encoding: none")
    @POST
    Call<SimpleApiResponse<Void>> postFormUrl(@Url String url, @FieldMap Map<String, String> params);

    /**
     * 发问题
     *
     * @param url    接口地址
     * @param params 请求参数
     */
    @FormUrlEncoded
    @Headers("Content-Encoding: none")
    @POST
    Call<SimpleApiResponse<PostQuestionResponse>> postQuestion(@Url String url, @FieldMap Map<String, String> params);

    /**
     * 发布回答
     *
     * @param url    接口地址
     * @param params 请求参数
     */
    @FormUrlEncoded
    @Headers("Content-Encoding: none")
    @POST
    Call<SimpleApiResponse<Answer>> postAnswer(@Url String url, @FieldMap Map<String, String> params);

    /**
     * 发表评论
     *
     * @param url    接口地址
     * @param params 评论请求参数
     */
    @FormUrlEncoded
    @Headers("Content-Encoding: none")
    @POST
    Call<SimpleApiResponse<Comment>> postComment(@Url String url, @FieldMap Map<String, String> params);

    /**
     * 图片上传
     *
     * @param url        请求地址
     * @param imageParam 图片参数
     */
    @Headers("Content-Encoding: none")
    @POST
    Call<ImageUploadResponse> imageUpload(@Url String url, @Body RequestBody imageParam);

    /**
     * 回答列表
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    @GET
    Call<SimpleApiResponse<AnswerListResponse>> answerList(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 折叠回答列表
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    @GET
    Call<SimpleApiResponse<FoldAnswerListResponse>> foldAnswerList(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 回答详情
     *
     * @param url    接口地址
     * @param params 请求参数
     */
    @GET
    Call<SimpleApiResponse<AnswerDetailData>> answerDetailContent(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 回答详情下方信息
     *
     * @param url         接口地址
     * @param formUrlData 请求参数
     */
    @FormUrlEncoded
    @Headers("Content-Encoding: none")
    @POST
    Call<SimpleApiResponse<AnswerInformation>> answerDetailInfo(@Url String url, @FieldMap Map<String, String> formUrlData);

    /**
     * 获取评论列表
     *
     * @param url    接口地址
     * @param params 请求参数
     */
    @GET
    Call<SimpleApiResponse<CommentListResponse>> commentList(@Url String url, @QueryMap Map<String, String> params);
}
