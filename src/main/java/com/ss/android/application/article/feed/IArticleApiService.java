/*
 * Declares the app's HTTP endpoints for the standard Retrofit 2 library, one method per request,
 * each returning an unexecuted Call<String> that yields the raw response body text. Most paths
 * embed {api_version}, filled from the int apiVersion argument. Query values come from @QueryMap
 * maps and request bodies from String arguments, whose encoding depends on the converters of the
 * Retrofit instance that builds the service. A few methods take a full @Url instead, so the caller
 * chooses their address entirely.
 */
package com.ss.android.application.article.feed;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface IArticleApiService {

    @GET("/api/{api_version}/stream/card")
    Call<String> getCardItem(@Path("api_version") int apiVersion, @QueryMap Map<String, String> map);

    @GET
    Call<String> getJsBridgeRequest(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Call<String> postJsBridgeRequest(@Url String url, @Body String jsonData);

    @POST
    Call<String> postUserApps(@Url String url, @Body String  body);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's own path
     * instead of the host root. It gives the same address as "/api/..." only when the base URL has
     * no path beyond "/".
     */
    @GET("api/{api_version}/service/location_list")
    Call<String> getCityList(@Path("api_version") int apiVersion);

    @POST("api/{api_version}/location/search")
    Call<String> postCitySearch(@Path("api_version") int apiVersion, @Body String body);

    @POST("/api/{api_version}/service/update_device_token")
    Call<String> postDeviceToken(@Path("api_version") int apiVersion, @Body String diviceInfo);

    @GET("/api/{api_version}/notification/info")
    Call<String> getNotificationInfo(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> map);

    /**
     * Despite the get prefix, this is a POST that sends its parameters in the String body.
     */
    @POST("/api/{api_version}/notification/count")
    Call<String> getNotificationCount(@Path("api_version") int apiVersion, @Body String body);

    @POST("/api/{api_version}/notification/list")
    Call<String> getNotificationList(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> commonParams, @Body String body);

    @POST("/api/{api_version}/notification/read")
    Call<String> postNotificationRead(@Path("api_version") int apiVersion, @Body String body);

    @POST("/api/{api_version}/interest/update")
    Call<String> postUserAttribute(@Path("api_version") int apiVersion, @Body String body);

    @GET("/api/{api_version}/interest/list")
    Call<String> getUserAttribute(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> commonParams);

    @GET("/api/{api_version}/cold_boot")
    Call<String> getUserPortrait(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> commonParams);

    @POST("/api/{api_version}/user/update_profile")
    Call<String> postUserPortrait(@Path("api_version") int apiVersion, @Body String body);

    @POST("/api/{api_version}/action/interests")
    Call<String> postInterestPersonalize(@Path("api_version") int apiVersion, @Body String body);

    @GET("/api/{api_version}/follow_recommends")
    Call<String> getFollowRecommendList(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("/api/{api_version}/follow_recommends/supplement_cards")
    Call<String> getFollowRecommendSupplementItem(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    /**
     * Sends URL query parameters and a String body in one POST.
     */
    @POST("/api/{api_version}/article/info")
    Call<String> getArticleInfo(@Path("api_version") int apiVersion, @QueryMap Map<String,Object> params, @Body String body);

    /**
     * Retrofit omits the If-None-Match header when ifNoneMatch is null. With an entity tag, the
     * server may answer 304 with no body, which a caller reading the String result must handle.
     */
    @GET
    Call<String> getArticleDetail(@Url String url,@Header("If-None-Match") String ifNoneMatch,@QueryMap Map<String, Object> query);

    @GET("/api/{api_version}/ad/get")
    Call<String> getApiAd(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> query);

    @POST("/api/{api_version}/ad/dislike")
    Call<String> postAdDislike(@Path("api_version") int apiVersion, @Body String params);

    @GET("/api/{api_version}/video/get_url")
    Call<String> getPGCVideoLink(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> query);

    @GET("/api/{api_version}/video/get_url_list")
    Call<String> getPGCVideoBitrateLink(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> query);

    @GET("api/{api_version}/video/get_download_url")
    Call<String> getShareVideoDownloadLink(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> query);

    @GET("api/{api_version}/ad/splash")
    Call<String> getSplashAd(@Path("api_version") int apiVersion);

    @GET("/api/{api_version}/subscription/subscribed_full_list")
    Call<String> getSubscribedSourceList(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("api/{api_version}/push")
    Call<String> getLocalPullMessage(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> query);

    @GET("/api/{api_version}/subscription/media_collection")
    Call<String> getSubscribeMediasByCategory(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("/api/{api_version}/subscription/subscribed_list")
    Call<String> getSubscribeList(@Path("api_version") int apiVersion);

    @GET("/api/{api_version}/subscription/media_category")
    Call<String> getSubscribeCategories(@Path("api_version") int apiVersion);

    @GET("/api/{api_version}/user/profile/follower")
    Call<String> getFollowerList(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("/api/{api_version}/user/profile/following")
    Call<String> getFollowingList(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("/api/{api_version}/community/permission/request_count")
    Call<String> getFollowRequestCount(@Path("api_version") int apiVersion);

    @GET("/api/{api_version}/comment/replies")
    Call<String> getCommentReplies(@Path("api_version") int apiVersion,@QueryMap Map<String, Object> params);

    /**
     * The version is spliced after a literal "v", so apiVersion 2 requests
     * "/api/ad/v2/interstitial/".
     */
    @GET("/api/ad/v{api_version}/interstitial/")
    Call<String> getInterstitialAd(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> query);

    /**
     * There is no {api_version} segment: the path is fixed and the caller passes only the JSON
     * text.
     */
    @POST("/short_url/create")
    Call<String> getShortUrl(@Body String jsonData);

    /**
     * Fixed versionless path; query values go in the URL and the body in the POST payload.
     */
    @POST("/api/ad/post_patch/topbuzz/v1/")
    Call<String> getPostVideoAd(@QueryMap Map<String, Object> query, @Body String body);


    /** For debug **/
    @POST("api/{api_version}/stream/fake_add")
    Call<String> addToDebug(@Path("api_version") int apiVersion, @Body String body);

    @POST("api/{api_version}/stream/fake_del")
    Call<String> deleteFromDebug(@Path("api_version") int apiVersion, @Body String body);

    @GET("/api/{api_version}/music/search_song")
    Call<String> searchUgcBgmList(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    /**
     * Like the stream debug paths above, the publish and delete paths have no leading slash and
     * resolve relative to the base URL path.
     */
    @POST("api/{api_version}/article/pgc/publish")
    Call<String> publishArticle(@Path("api_version") int apiVersion, @Body String body);

    @POST("api/{api_version}/article/pgc/delete")
    Call<String> deleteArticle(@Path("api_version") int apiVersion, @Body String body);

    @GET("/api/{api_version}/ugc/info")
    Call<String> getUgcArticleStatus(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> query);

    @POST("/api/{api_version}/article/pgc/check_title")
    Call<String> checkUgcUploadVideoTitle(@Path("api_version") int apiVersion, @Body String body);

    @GET("/api/{api_version}/music/collection_list")
    Call<String> fetchUgcBgmCollections(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @GET("/api/{api_version}/music/song_list")
    Call<String> fetchUgcBgmListByCollection(@Path("api_version") int apiVersion, @QueryMap Map<String, Object> params);
}
