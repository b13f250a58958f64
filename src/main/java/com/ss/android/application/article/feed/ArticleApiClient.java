/*
 * Sends the app's article, feed, notification, follow, ad, city and Ugc Bgm requests and returns
 * the response body as a string, except for the three video-link calls, which parse the body and
 * return a URL or a URL list. A single lazily created instance holds three things: a Retrofit
 * service, the raw TTNet HttpClient and, when the TTNet api client is available, a TTNet service
 * bound to ApiEndpoints.API_HOST. Most public methods branch on useTtnet(). The JS bridge and
 * article detail calls instead branch on NetModelPref.getNetSdkType() and on whether the raw
 * client is available. The TTNet service takes request bodies as JsonObject and the Retrofit
 * service takes them as strings, so each method converts its argument into the form its chosen
 * path expects.
 */
package com.ss.android.application.article.feed;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttnet_wrapper.TtnetManager;
import com.bytedance.ttnet_wrapper.apiclient.frame.HttpClient;
import com.bytedance.ttnet_wrapper.apiclient.service.ApiClient;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.bus.FeedRefreshEvent;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.article.local.SearchRequest;
import com.ss.android.application.article.notification.MessageIdsRequest;
import com.ss.android.application.article.share.video.VideoShareUtils;
import com.ss.android.application.article.video.VideoModel;
import com.ss.android.application.article.video.VideoUrlExtractor;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.retrofit.NetModelPref;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.app.UrlUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Client for the article, feed, notification, follow and ad endpoints. Each public call goes
 * through the TTNet service when useTtnet() allows it and otherwise through the Retrofit
 * service wrapped by executeCall.
 */
public class ArticleApiClient extends BaseApiClient {

    public static String minCursorKey = "min_cursor";
    public static String maxCursorKey = "max_cursor";

    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked first check also sees
     * its fully constructed fields.
     */
    private static volatile ArticleApiClient instance;
    /**
     * Retrofit service behind every fallback path; the constructor creates it unconditionally
     * before looking at TTNet.
     */
    IArticleApiService apiService;

    /**
     * Raw TTNet client, used only by the JS bridge and article detail calls, which address a
     * caller-given URL rather than a service method.
     */
    private final HttpClient ttNetRequestClient;
    /**
     * Read only in the constructor, to decide whether ttNetApiService can be built.
     */
    private final ApiClient ttNetApiClient;
    /**
     * Non-null only if the TTNet api client was available when the constructor ran. Both
     * checkCondition and getShareVideoDownloadLink test it directly.
     */
    IArticleApiServiceForTTNet ttNetApiService;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static ArticleApiClient getInstance() {
        if (instance == null) {
            synchronized (ArticleApiClient.class) {
                if (instance == null) {
                    instance = new ArticleApiClient();
                }
            }
        }

        return instance;
    }

    /**
     * ttNetApiService stays null when the TTNet api client is unavailable at construction time.
     * checkCondition reports that, so callers fall back to Retrofit.
     */
    private ArticleApiClient() {
        // customRetrofitBuilder comes from BaseApiClient; the Retrofit service is built whatever
        // state TTNet is in, so it exists for any call that falls back.
        apiService = customRetrofitBuilder.build().create(IArticleApiService.class);

        ttNetRequestClient = TtnetManager.getInstance().getHttpClient();
        ttNetApiClient = TtnetManager.getInstance().getApiClient();
        if (ttNetApiClient.isAvailable()) {
            ttNetApiService = ttNetApiClient.getService(
                    ApiEndpoints.API_HOST,
                    IArticleApiServiceForTTNet.class);
        }
    }

    /**
     * The same requestData goes to TTNet as a JsonObject and to Retrofit as its toString() JSON
     * text, so both stacks send identical content along with the header map; the fixed 830 is
     * passed unchanged to either service.
     */
    public String getArticleInfo(Map<String, Object> header, JsonObject requestData) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getArticleInfo(
                    830,
                    header,
                    requestData).execute().body();
        }
        return executeCall(apiService.getArticleInfo(
                830,
                header,
                requestData.toString()), null);

    }

    @Override
    protected boolean checkCondition() {
        return ttNetApiService != null;
    }

    /**
     * requestData is JSON text: on the TTNet path parseJsonObject turns it into the JsonObject
     * body, while Retrofit sends the string unchanged, so it has to hold a JSON object for the
     * TTNet path.
     */
    public String postDeviceToken(String requestData) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.postDeviceToken(
                    830,
                    parseJsonObject(requestData)).execute().body();
        }
        return executeCall(apiService.postDeviceToken(
                830,
                requestData), null);
    }


    /**
     * JS bridge calls use the raw TTNet HttpClient rather than the API service, so they check the
     * client's own availability instead of useTtnet().
     */
    public String postJsBridgeRequest(String url, String params) throws Exception {
        // net sdk type 1 selects the TTNet stack
        if (NetModelPref.getNetSdkType() == 1
                && ttNetRequestClient.isAvailable()) {
            // params is posted as the body text to the caller's url, and the raw response text is
            // returned as is.
            return ttNetRequestClient.postBody(
                    url,
                    params,
                    null,
                    null);
        }
        // Taken when the net sdk type isn't 1 or the raw client is unavailable; useTtnet() plays
        // no part here, so the state of ttNetApiService doesn't affect the route.
        return executeCall(apiService.postJsBridgeRequest(url, params), null);
    }

    /**
     * On the TTNet path the header map's values are turned into strings with
     * UrlUtils.stringifyValues before reaching the raw client, while Retrofit receives the Object
     * map itself.
     */
    public String getJsBridgeRequest(String url, Map<String, Object> header) throws Exception {
        if (NetModelPref.getNetSdkType() == 1
                && ttNetRequestClient.isAvailable()) {
            // The typed null casts pin the same request overload that requestArticleDetail calls
            // with real header lists.
            return ttNetRequestClient.request(
                    url,
                    UrlUtils.stringifyValues(header),
                    (List<Header>) null,
                    (List<Headers>) null);
        }
        return executeCall(apiService.getJsBridgeRequest(url, header), null);
    }

    /**
     * Takes no caller input beyond the fixed 830, so every call sends the same request;
     * getSubscribeCategories below has the same shape.
     */
    public String getSubscribeList() throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getSubscribeList(
                    830
            ).execute().body();
        }
        return executeCall(apiService.getSubscribeList(
                830
        ), null);
    }

    public String getSubscribeCategories() throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getSubscribeCategories(
                    830
            ).execute().body();
        }
        return executeCall(apiService.getSubscribeCategories(
                830
        ), null);
    }

    /**
     * The caller's map is passed unchanged to either service, alongside 830.
     */
    public String getSubscribeMediasByCategory(Map<String, Object> header) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getSubscribeMediasByCategory(
                    830,
                    header
            ).execute().body();
        }
        return executeCall(apiService.getSubscribeMediasByCategory(
                830,
                header
        ), null);
    }

    /**
     * JsonObject to TTNet and its toString() text to Retrofit, as in getArticleInfo.
     */
    public String getNotificationCount(JsonObject requestData) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getNotificationCount(
                    830,
                    requestData
            ).execute().body();
        }
        return executeCall(apiService.getNotificationCount(
                830,
                requestData.toString()
        ), null);
    }

    public String getNotificationList(Map<String, Object> header, JsonObject requestData) throws Exception {
        // Posted before the request is sent and on both routes, so subscribers get a
        // FeedRefreshEvent even when the request then throws.
        EventBus.getDefault().post(new FeedRefreshEvent());
        if (useTtnet()) {
            return ttNetApiService.getNotificationList(
                    830,
                    header,
                    requestData
            ).execute().body();
        }
        return executeCall(apiService.getNotificationList(
                830,
                header,
                requestData.toString()
        ), null);
    }

    /**
     * toJsonObject builds the JsonObject body for TTNet, while Retrofit gets GsonHolder's toJson
     * text of the same request object.
     */
    public String postNotificationRead(MessageIdsRequest request) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.postNotificationRead(
                    830,
                    toJsonObject(request)
            ).execute().body();
        }
        return executeCall(apiService.postNotificationRead(
                830,
                GsonHolder.getGson().toJson(request)
        ), null);
    }

    public String getNotificationInfo(Map<String, Object> header) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getNotificationInfo(
                    830,
                    header
            ).execute().body();
        }
        return executeCall(apiService.getNotificationInfo(
                830,
                header
        ), null);
    }


    /**
     * Returns null when the response is not a success or has no data. A null or unparsable body
     * makes Gson yield null or throw, and the "success".equals(response.message) call then fails.
     */
    public String getPGCVideoLink(String itemId) throws Exception {
        Map<String, Object> header = VideoUrlExtractor.buildRequestParams(itemId, true);
        String result;
        if (useTtnet()) {
            result = ttNetApiService.getPGCVideoLink(
                    830,
                    header).execute().body();
        } else {
            result = executeCall(apiService.getPGCVideoLink(
                    830,
                    header), null);
        }

        // The anonymous TypeToken subclass keeps ApiResponse's generic argument at runtime, so
        // Gson builds a SingleUrlResponse for the data field.
        ApiResponse<VideoUrlExtractor.SingleUrlResponse> response = GsonHolder.getGson().fromJson(
                result,
                new TypeToken<ApiResponse<VideoUrlExtractor.SingleUrlResponse>>() {
                }.getType());

        String url = null;
        if ("success".equals(response.message) && response.getData() != null) {
            url = response.getData().mVideoUrl;
        }
        return url;
    }

    /**
     * Same request and parse steps as getPGCVideoLink but with UrlListResponse. Returns the parsed
     * response's mVideoUrls list object itself, or null when message isn't "success" or data is
     * absent.
     */
    public List<VideoModel.VideoUrlItem> getPGCVideoBitrateLink(String itemId) throws Exception {
        Map<String, Object> header = VideoUrlExtractor.buildRequestParams(itemId, true);
        String result;
        if (useTtnet()) {
            result = ttNetApiService.getPGCVideoBitrateLink(
                    830,
                    header).execute().body();
        } else {
            result = executeCall(apiService.getPGCVideoBitrateLink(
                    830,
                    header), null);
        }

        ApiResponse<VideoUrlExtractor.UrlListResponse> response = GsonHolder.getGson().fromJson(
                result,
                new TypeToken<ApiResponse<VideoUrlExtractor.UrlListResponse>>() {
                }.getType());

        List<VideoModel.VideoUrlItem> list = null;
        if ("success".equals(response.message) && response.getData() != null) {
            list = response.getData().mVideoUrls;
        }
        return list;
    }

    public String getLocalPullMessage(Map<String, Object> header) throws Exception {
        // A null header map ends the call with null before any request is made on either stack.
        if (header == null) {
            return null;
        }
        if (useTtnet()) {
            return ttNetApiService.getLocalPullMessage(830, header).execute().body();
        }
        return executeCall(apiService.getLocalPullMessage(830, header), null);

    }

    /**
     * come_from favours preload: isPreloadPush=true sets "preload_push" whatever isLocalPush is,
     * isLocalPush=true alone sets "push", and both false leave the map empty.
     */
    public String getArticleDetail(String mLinkUrl, String etag,
                                          List<Headers> headers, boolean isLocalPush,
                                          boolean isPreloadPush) throws Exception {
        Map<String, Object> header = new HashMap<>();
        if (isPreloadPush) {
            header.put("come_from", "preload_push");
        } else if (isLocalPush) {
            header.put("come_from", "push");
        }
        return requestArticleDetail(mLinkUrl, etag, headers, header);
    }

    /**
     * Routes on the net sdk type and the raw client's availability, like the JS bridge calls, not
     * on useTtnet().
     */
    private String requestArticleDetail(String mLinkUrl,
                                          String etag,
                                          List<Headers> headers,
                                          Map<String, Object> header) throws Exception {
        if (NetModelPref.getNetSdkType() == 1
                && ttNetRequestClient.isAvailable()) {
            List<Header> apiHeaderList = new ArrayList<>();
            // A non-null etag becomes an HTTP If-None-Match header, making the request
            // conditional; on the Retrofit path etag is handed to the service method as is, null
            // included.
            if (etag != null) {
                Header apiHeader1 = new Header("If-None-Match", etag);
                apiHeaderList.add(apiHeader1);
            }

            // The caller's headers list is handed to the raw client here and to executeCall on the
            // Retrofit path, so both stacks get the same list object.
            return ttNetRequestClient.request(
                    mLinkUrl,
                    UrlUtils.stringifyValues(header),
                    apiHeaderList,
                    headers);
        }
        return executeCall(apiService.getArticleDetail(
                mLinkUrl,
                etag,
                header), headers);
    }

    public String getCityList() throws  Exception {
        if (useTtnet()) {
            return ttNetApiService.getCityList(830).execute().body();
        }
        return executeCall(apiService.getCityList(830), null);
    }

    /**
     * Serializes the SearchRequest the same two ways postNotificationRead does: toJsonObject for
     * TTNet and Gson toJson text for Retrofit.
     */
    public String postCitySearch(SearchRequest searchRequest) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.postCitySearch(
                    830,
                    toJsonObject(searchRequest)
            ).execute().body();
        }
        return executeCall(apiService.postCitySearch(
                830,
                GsonHolder.getGson().toJson(searchRequest)
        ), null);
    }

    /**
     * url is treated as JSON text on the TTNet path, since parseJsonObject turns it into the body,
     * while Retrofit sends the string as given; deleteFromDebug and deleteArticle follow the same
     * rule.
     */
    public String addToDebug(String url) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.addToDebug(
                    830,
                    parseJsonObject(url)
            ).execute().body();
        }
        return executeCall(apiService.addToDebug(830, url), null);
    }

    public String deleteFromDebug(String url) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.deleteFromDebug(
                    830,
                    parseJsonObject(url)
            ).execute().body();
        }
        return executeCall(apiService.deleteFromDebug(830, url), null);
    }

    public String deleteArticle(String url) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.deleteArticle(
                    830,
                    parseJsonObject(url)
            ).execute().body();
        }
        return executeCall(apiService.deleteArticle(830, url), null);
    }


    /**
     * Unlike most calls here, neither service gets the 830 argument. longUrl is parsed as a JSON
     * object for TTNet and sent raw to Retrofit.
     */
    public String getShortUrl(String longUrl) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getShortUrl(
                    parseJsonObject(longUrl)
            ).execute().body();
        }
        return executeCall(apiService.getShortUrl(longUrl), null);

    }

    public String getShareVideoDownloadLink(String groupId, String itemId) throws Exception {
        Map<String, Object> header = VideoShareUtils.buildParams(groupId, itemId);
        String result;
        // This checks ttNetApiService directly instead of useTtnet(). Changing the gate here
        // would change which stack this call uses.
        if (NetModelPref.getNetSdkType() == 1 &&
                ttNetApiService != null) {
            result = ttNetApiService.getShareVideoDownloadLink(
                    830,
                    header).execute().body();
        } else {
            result = executeCall(apiService.getShareVideoDownloadLink(
                    830,
                    header), null);
        }

        // Parsed like getPGCVideoLink; the URL comes back only when message equals "success" and
        // data is present, otherwise null.
        ApiResponse<VideoShareUtils.VideoInfo> response = GsonHolder.getGson().fromJson(
                result,
                new TypeToken<ApiResponse<VideoShareUtils.VideoInfo>>() {
                }.getType());

        String videoUrl = null;
        if ("success".equals(response.message) && response.getData() != null) {
            videoUrl = response.getData().mVideoUrl;
        }
        return videoUrl;
    }

    /**
     * Also passes no 830 argument: parameters go as the query map, and postData goes as a
     * JsonObject to TTNet or as its toString() text to Retrofit.
     */
    public String getPostVideoAd(Map<String, Object> parameters, JsonObject postData) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getPostVideoAd(
                    parameters,
                    postData
            ).execute().body();
        }
        return executeCall(apiService.getPostVideoAd(
                parameters,
                postData.toString()), null);
    }

    /**
     * JsonObject for TTNet and toString() text for Retrofit, with 830 on both paths.
     */
    public String postAdDislike(JsonObject postData) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.postAdDislike(
                    830,
                    postData
            ).execute().body();
        }
        return executeCall(apiService.postAdDislike(
                830,
                postData.toString()) , null);
    }

    /**
     * The four follow calls from here share one shape: the caller's params map and the fixed 830
     * go unchanged to whichever service is chosen, and the raw body comes back.
     */
    public String getFollowRecommendSupplementItem(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getFollowRecommendSupplementItem(
                    830,
                    params
            ).execute().body();
        }
        return executeCall(apiService.getFollowRecommendSupplementItem(
                830,
                params), null);
    }

    public String getFollowingList(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getFollowingList(
                    830,
                    params
            ).execute().body();
        }
        return executeCall(apiService.getFollowingList(
                830,
                params), null);
    }

    public String getFollowerList(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getFollowerList(
                    830,
                    params
            ).execute().body();
        }
        return executeCall(apiService.getFollowerList(
                830,
                params), null);
    }

    public String getFollowRecommendList(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getFollowRecommendList(
                    830,
                    params
            ).execute().body();
        }
        return executeCall(apiService.getFollowRecommendList(
                830,
                params), null);
    }

    /**
     * Passes 1 where the neighbouring calls pass 830, on both paths.
     */
    public String getInterstitialAd(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getInterstitialAd(
                    1,
                    params
            ).execute().body();
        }
        return executeCall(apiService.getInterstitialAd(
                1,
                params), null);
    }

    public String getUserPortrait(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.getUserPortrait(
                    830,
                    params
            ).execute().body();
        }
        return executeCall(apiService.getUserPortrait(
                830,
                params), null);
    }

    /**
     * Sends a JSON body, as a JsonObject to TTNet or as toString() text to Retrofit, where
     * getUserPortrait above sends a params map.
     */
    public String postUserPortrait(JsonObject requestData) throws  Exception {
        if (useTtnet()) {
            return ttNetApiService.postUserPortrait(
                    830,
                    requestData
            ).execute().body();
        }
        return executeCall(apiService.postUserPortrait(
                830,
                requestData.toString()), null);
    }

    /**
     * The three Ugc Bgm calls from here each forward 830 and the caller's params map unchanged,
     * one line per path.
     */
    public String fetchUgcBgmCollections(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.fetchUgcBgmCollections(830, params).execute().body();
        }
        return executeCall(apiService.fetchUgcBgmCollections(830, params), null);
    }

    public String fetchUgcBgmListByCollection(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.fetchUgcBgmListByCollection(830, params).execute().body();
        }
        return executeCall(apiService.fetchUgcBgmListByCollection(830, params), null);
    }

    public String searchUgcBgmList(Map<String, Object> params) throws Exception {
        if (useTtnet()) {
            return ttNetApiService.searchUgcBgmList(830, params).execute().body();
        }
        return executeCall(apiService.searchUgcBgmList(830, params), null);
    }
}
