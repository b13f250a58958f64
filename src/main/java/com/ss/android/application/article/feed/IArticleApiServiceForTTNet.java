/*
 * Repeats the fixed-path endpoints of IArticleApiService, without the @Url-based calls or the
 * ugc/info status call, for a second Retrofit-style client whose annotations hold the path
 * template in the attribute a. Each method returns that client's Call<String> for the raw response
 * text, and {api_version} is filled from the int argument. Query parameters come from maps, and
 * request bodies are Gson JsonObject trees rather than preformatted strings. A caller moving
 * between the two interfaces must build a JsonObject where the other takes a String.
 */
package com.ss.android.application.article.feed;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Path;
import com.bytedance.retrofit2.http.QueryMap;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.http.GET;

public interface IArticleApiServiceForTTNet {

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/stream/card")
    Call<String> getCardItem(@Path(a = "api_version") int apiVersion,
            @QueryMap Map<String, String> queryMap);

    /**
     * Takes only the version and sends no query or body.
     */
    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/service/location_list")
    Call<String> getCityList(@Path(a = "api_version") int apiVersion);

    /**
     * The body is a Gson JsonObject; how it is written to the wire depends on the converter set on
     * the client that creates this service.
     */
    @POST(a = "/api/{api_version}/service/update_device_token")
    Call<String> postDeviceToken(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    @POST(a = "/api/{api_version}/location/search")
    Call<String> postCitySearch(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    /**
     * Unlike getCardItem, whose map is typed Map<String, String>, this and the later query maps
     * take Object values, so callers may pass non-string values and leave their string form to the
     * client.
     */
    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/notification/info")
    Call<String> getNotificationInfo(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> map);
    /**
     * A POST despite the get prefix; its parameters travel in the JsonObject body.
     */
    @POST(a = "/api/{api_version}/notification/count")
    Call<String> getNotificationCount(@Path(a = "api_version") int apiVersion, @Body JsonObject body);
    @POST(a = "/api/{api_version}/notification/list")
    Call<String> getNotificationList(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> commonParams, @Body JsonObject body);
    @POST(a = "/api/{api_version}/notification/read")
    Call<String> postNotificationRead(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    @POST(a = "/api/{api_version}/interest/update")
    Call<String> postUserAttribute(@Path(a = "api_version") int apiVersion, @Body JsonObject commonParams);

    @GET("/api/{api_version}/interest/list")
    Call<String> getUserAttribute(@retrofit2.http.Path("api_version") int apiVersion, @QueryMap Map<String, Object> commonParams);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/cold_boot")
    Call<String> getUserPortrait(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> commonParams);

    @POST(a = "/api/{api_version}/user/update_profile")
    Call<String> postUserPortrait(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    @POST(a = "/api/{api_version}/action/interests")
    Call<String> postInterestPersonalize(@Path(a = "api_version") int apiVersion, @Body JsonObject params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/follow_recommends")
    Call<String> getFollowRecommendList(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/follow_recommends/supplement_cards")
    Call<String> getFollowRecommendSupplementItem(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    /**
     * Carries URL query parameters and a JsonObject body in the same POST.
     */
    @POST(a = "/api/{api_version}/article/info")
    Call<String> getArticleInfo(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params, @Body JsonObject jsonObject);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/ad/get")
    Call<String> getApiAd(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @POST(a = "/api/{api_version}/ad/dislike")
    Call<String> postAdDislike(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    /**
     * Both video link calls are GETs keyed only by query parameters; the second differs only in
     * its get_url_list path.
     */
    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/video/get_url")
    Call<String> getPGCVideoLink(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/video/get_url_list")
    Call<String> getPGCVideoBitrateLink(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);


    /**
     * A POST that sends no body; all parameters go into the URL through the query map.
     */
    @POST(a = "api/{api_version}/video/get_download_url")
    Call<String> getShareVideoDownloadLink(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/ad/splash")
    Call<String> getSplashAd(@Path(a = "api_version") int apiVersion);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/subscription/subscribed_full_list")
    Call<String> getSubscribedSourceList(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> mapQuery);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/push")
    Call<String> getLocalPullMessage(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/subscription/media_collection")
    Call<String> getSubscribeMediasByCategory(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    /**
     * The subscription list and category calls take only the version and send no query or body.
     */
    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/subscription/subscribed_list")
    Call<String> getSubscribeList(@Path(a = "api_version") int apiVersion);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/subscription/media_category")
    Call<String> getSubscribeCategories(@Path(a = "api_version") int apiVersion);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/user/profile/follower")
    Call<String> getFollowerList(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/user/profile/following")
    Call<String> getFollowingList(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/community/permission/request_count")
    Call<String> getFollowRequestCount(@Path(a = "api_version") int apiVersion);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/comment/replies")
    Call<String> getCommentReplies(@Path(a = "api_version") int apiVersion,@QueryMap Map<String, Object> params);

    /**
     * The version follows a literal "v", so apiVersion 3 yields "/api/ad/v3/interstitial/", with
     * the trailing slash kept.
     */
    @com.bytedance.retrofit2.http.GET(a = "/api/ad/v{api_version}/interstitial/")
    Call<String> getInterstitialAd(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> query);

    /**
     * Fixed path without {api_version}; the JsonObject is the entire request.
     */
    @POST(a = "/short_url/create")
    Call<String> getShortUrl(@Body JsonObject body);

    /**
     * Fixed versionless path that puts a query map in the URL and a JsonObject in the body.
     */
    @POST(a = "/api/ad/post_patch/topbuzz/v1/")
    Call<String> getPostVideoAd(@QueryMap Map<String, Object> query, @Body JsonObject body);

    /** For debug **/
    @POST(a = "/api/{api_version}/stream/fake_add")
    Call<String> addToDebug(@Path(a = "api_version") int apiVersion, @Body JsonObject jsonObject);

    /**
     * Pairs with addToDebug above: both POST a JsonObject to a stream path under the same api
     * version.
     */
    @POST(a = "/api/{api_version}/stream/fake_del")
    Call<String> deleteFromDebug(@Path(a = "api_version") int apiVersion, @Body JsonObject jsonObject);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/music/search_song")
    Call<String> searchUgcBgmList(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    /**
     * The publish, delete and title-check calls below all POST a JsonObject under the pgc article
     * path and differ only in the final segment.
     */
    @POST(a = "/api/{api_version}/article/pgc/publish")
    Call<String> publishArticle(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    @POST(a = "/api/{api_version}/article/pgc/delete")
    Call<String> deleteArticle(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    @POST(a = "/api/{api_version}/article/pgc/check_title")
    Call<String> checkUgcUploadVideoTitle(@Path(a = "api_version") int apiVersion, @Body JsonObject body);

    /**
     * The music collection and song list calls are GETs with no body, so every filter must go in
     * the query map.
     */
    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/music/collection_list")
    Call<String> fetchUgcBgmCollections(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

    @com.bytedance.retrofit2.http.GET(a = "/api/{api_version}/music/song_list")
    Call<String> fetchUgcBgmListByCollection(@Path(a = "api_version") int apiVersion, @QueryMap Map<String, Object> params);

}
