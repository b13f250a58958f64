package com.ss.android.application.article.feed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.ArticleDetailInfo;
import com.ss.android.application.article.detail.ArticleRelated;
import com.ss.android.application.article.detail.DetailData;
import com.ss.android.application.article.detail.DetailState;
import com.ss.android.application.article.feed.listener.FeedResultCallback;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.application.article.feed.prefetch.FeedPrefetcher;
import com.ss.android.application.article.feed.prefetch.PrefetchResultCallback;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.utils.NetworkServiceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of an article list (feed stream, favorites, my posts, history, liked) off the UI
 * thread and answers the handler with message 10 (success) or 11 (failure), the query as its obj.
 */
public class ArticleQueryThread extends Thread {
    private static final String TAG = "ArticleQueryThread";

    public static volatile List<String> detailHosts;
    public static volatile List<String> listHosts;
    public static final List<String> defaultHosts = new ArrayList<>();

    private final Context context;
    private final Handler handler;
    private final ArticleQuery query;
    private volatile boolean cancelled;

    public ArticleQueryThread(Context context, Handler handler, ArticleQuery query) {
        super(TAG);
        this.context = context != null ? context.getApplicationContext() : null;
        this.handler = handler;
        this.query = query;
    }

    /** A cancelled thread still finishes its request but answers nobody. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        boolean success = runQuery(context, query);
        if (cancelled) {
            return;
        }
        PrefetchResultCallback callback = query.prefetchCallback;
        if (callback != null) {
            callback.onResultCallBack(success, query);
        }
        FeedResultCallback hook = query.getArticleResultHook();
        if (hook != null) {
            hook.onFeedResult(query);
        }
        if (handler != null) {
            handler.obtainMessage(success ? 10 : 11, query).sendToTarget();
        }
    }

    /**
     * Requests the list the query names and fills its result fields; false (with query.error set)
     * when the request or the answer fails.
     */
    public static boolean runQuery(Context context, ArticleQuery query) {
        long start = System.currentTimeMillis();
        query.didRequestApi = true;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("category", query.category == null ? "" : query.category);
            params.put("count", String.valueOf(query.count));
            params.put("offset", String.valueOf(query.offset));
            if (query.minBehotTime > 0) {
                params.put("min_behot_time", String.valueOf(query.minBehotTime));
            }
            if (query.maxBehotTime > 0) {
                params.put("max_behot_time", String.valueOf(query.maxBehotTime));
            }
            if (!TextUtils.isEmpty(query.categoryParameter)) {
                params.put("category_parameter", query.categoryParameter);
            }
            if (!TextUtils.isEmpty(query.city)) {
                params.put("city", query.city);
            }
            if (!TextUtils.isEmpty(query.need)) {
                params.put("need", query.need);
            }
            if (query.extraParams != null) {
                params.putAll(query.extraParams);
            }
            String response = NetApiClient.getInstance().getWithQueries(listUrl(query.listType), params);
            JSONObject json = new JSONObject(response);
            if (!"success".equals(json.optString("message"))) {
                query.error = 17;
                query.failureType = "api_error";
                query.errorMessage = json.optString("error_message", null);
                return false;
            }
            parseResult(query, json);
            return true;
        } catch (Throwable t) {
            Logger.w(TAG, "query failed: " + t);
            query.error = NetworkServiceHelper.getErrorCode(t, null);
            if (NetworkServiceHelper.isHttpResponseException(t)) {
                query.statusCode = NetworkServiceHelper.getHttpStatusCode(t);
            }
            query.failureType = t.getClass().getSimpleName();
            return false;
        } finally {
            query.timeCost = System.currentTimeMillis() - start;
        }
    }

    static String listUrl(int listType) {
        switch (listType) {
            case 2:
                return BuzzApiUrls.favoritesUrl;
            case 5:
                return BuzzApiUrls.myPostsUrl;
            case 8:
                return BuzzApiUrls.historyUrl;
            case 9:
                return BuzzApiUrls.likedUrl;
            default:
                return BuzzApiUrls.streamUrl;
        }
    }

    private static void parseResult(ArticleQuery query, JSONObject json) {
        List<CellRef> cells = new ArrayList<>();
        long top = 0;
        long bottom = 0;
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            long behotTime = item.optLong("behot_time");
            CellRef cell = new CellRef(item.optInt("cell_type", 0), query.category, query.category, behotTime);
            // an article cell also takes the cell fields (list_play, label, video_style...), as sub-cells do
            boolean parsed = cell.cellType == 0
                    ? CellRef.extractArticle(cell, item) && CellRef.extractCommonFields(cell, item, true)
                    : CellRef.parseByType(cell, item);
            if (!parsed) {
                continue;
            }
            cells.add(cell);
            if (top == 0 || behotTime > top) {
                top = behotTime;
            }
            if (bottom == 0 || behotTime < bottom) {
                bottom = behotTime;
            }
        }
        query.data = cells;
        query.hasMore = json.optBoolean("has_more", !cells.isEmpty());
        query.totalCount = json.optInt("total_number", cells.size());
        query.tip = json.optString("tip", null);
        query.showTip = !TextUtils.isEmpty(query.tip);
        query.isLogin = json.optBoolean("login_status");
        query.topTime = top;
        query.bottomTime = bottom;
        query.clean = query.minBehotTime <= 0 && query.maxBehotTime <= 0 && query.offset <= 0;
        query.dataFromLocal = false;
        query.lastQueryTime = System.currentTimeMillis();
    }

    /**
     * Hands the cold-start prefetch's answer to a query that matches it; true when the query now
     * holds that result.
     */
    public static boolean applyPrefetched(ArticleQuery query) {
        if (query == null || !query.usePrefetch) {
            return false;
        }
        ArticleQuery result = FeedPrefetcher.awaitResult(query);
        if (result == null || result.data == null) {
            return false;
        }
        query.copyResultFrom(result);
        query.hasMore = result.hasMore;
        query.tip = result.tip;
        return true;
    }

    /**
     * Fetches an article's detail from the API: the content path, or with full the path that also
     * carries the article's own fields. A success answer is kept in the store for a day when one is
     * given; as the detail pages read it, the detail's logExtra holds the content and isLoaded the
     * deleted flag. Null when the server does not answer success. The last flag is the callers' and
     * changes nothing here.
     */
    public static DetailData loadArticleDetail(ArticleStore store, long groupId, long itemId, int aggrType,
                                               boolean full, String source, boolean flag) throws Exception {
        return readDetail(store, fetchDetail(groupId, itemId, aggrType, full), groupId, itemId, aggrType, full, source);
    }

    /** The detail answer's data; null when the server does not answer success. */
    private static JSONObject fetchDetail(long groupId, long itemId, int aggrType, boolean full) throws Exception {
        String path = full ? "/api/830/article/full/1/" : "/api/830/article/content/1/";
        String url = ApiEndpoints.httpsAppUrl + path + groupId + "/" + itemId + "/" + aggrType + "/";
        JSONObject json = new JSONObject(NetApiClient.getInstance().getWithQueries(url, null));
        JSONObject data = json.optJSONObject("data");
        return "success".equals(json.optString("message")) ? data : null;
    }

    private static DetailData readDetail(ArticleStore store, JSONObject data, long groupId, long itemId, int aggrType,
                                         boolean full, String source) {
        if (data == null) {
            return null;
        }
        Article article = new Article(groupId, itemId, aggrType);
        if (full) {
            article.updateFromJson(BaseApplication.getInstance(), data, AppData.getInstance().getCurrentLocale());
        }
        article.mContent = data.optString("content", null);
        article.mContentLoaded = article.mContent != null;
        DetailData detail = new DetailData();
        detail.article = article;
        detail.logExtra = article.mContent;
        detail.detailSource = source;
        detail.groupId = groupId;
        detail.itemId = itemId;
        detail.aggrType = aggrType;
        detail.isLoaded = data.optInt("delete") > 0;
        if (store != null) {
            store.saveArticleDetail(article, detail.logExtra, null, null, null, source,
                    System.currentTimeMillis(), 1);
        }
        return detail;
    }

    /**
     * A detail page's info (counts, share url, deleted and comment-ban flags, related items and the
     * top and bottom ads) from the full article; null when the server does not answer success. The
     * stay time, retry count and extra query are the callers' and change nothing here.
     */
    public static DetailState loadArticleInfo(ArticleStore store, Article article, long stayTime, String category,
                                              int retry, String source, String extra) throws Exception {
        JSONObject data = fetchDetail(article.mGroupId, article.mItemId, article.mAggrType, true);
        DetailData detail = readDetail(store, data, article.mGroupId, article.mItemId, article.mAggrType, true, source);
        if (detail == null) {
            return null;
        }
        Article loaded = detail.article;
        DetailState info = new DetailState(article.mGroupId, article.mItemId);
        info.aggrType = article.mAggrType;
        info.logExtra = detail.logExtra;
        info.viewCount = (int) loaded.mViewCount;
        info.recommendCount = (int) loaded.mRecommendCount;
        info.readCount = (int) loaded.mReadCount;
        info.likeCount = loaded.mLikeCount;
        info.shareUrl = loaded.mShareUrl;
        info.displayUrl = loaded.mDisplayUrl;
        info.displayTitle = loaded.mDisplayTitle;
        info.deleted = loaded.mDeleted;
        info.banComment = loaded.mBanComment;
        JSONArray related = data.optJSONArray("related_articles");
        for (int i = 0; related != null && i < related.length(); i++) {
            JSONObject cell = related.optJSONObject(i);
            if (cell != null) {
                info.relatedArticles.add(relatedItem(cell, category));
            }
        }
        info.topAdData = adItem(data.optJSONObject("top_ad"), category);
        info.bottomAdData = adItem(data.optJSONObject("bottom_ad"), category);
        info.isInitialized = true;
        return info;
    }

    /** A related row: the article the cell names, with its ad when it is an ad cell (cell_type 5). */
    private static ArticleDetailInfo relatedItem(JSONObject cell, String category) {
        ArticleDetailInfo item = new ArticleDetailInfo();
        item.related = new ArticleRelated(cell.optLong("group_id"), cell.optLong("item_id"), cell.optInt("aggr_type"));
        item.related.updateFromJson(BaseApplication.getInstance(), cell, AppData.getInstance().getCurrentLocale());
        item.ad = cell.optInt("cell_type") == 5 ? adItem(cell, category) : null;
        return item;
    }

    /** An ad cell read as the feed reads cell type 5; null for none. */
    private static AdItem adItem(JSONObject cell, String category) {
        if (cell == null) {
            return null;
        }
        CellRef ref = new CellRef(5, category, category, 0L);
        return CellRef.parseByType(ref, cell) ? ref.adData : null;
    }

    /** Starts the cold-start prefetch of the first feed page. */
    public static void prefetchArticles(Context context) {
        FeedPrefetcher.startRequest("0");
    }

    /** Ends a prefetch still waited for, so nothing holds on to its result. */
    public static void shutdown() {
        FeedPrefetcher.prefetching = false;
    }

    public static void setDetailHosts(List<String> hosts) {
        detailHosts = hosts;
    }

    public static void setListHosts(List<String> hosts) {
        listHosts = hosts;
    }

    /** Logs where a feed load has got to. */
    public static void reportPosition(String position) {
        Logger.d(TAG, "position: " + position);
    }
}
