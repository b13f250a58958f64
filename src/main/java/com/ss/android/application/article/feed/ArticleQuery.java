/*
 * Carries one feed request's parameters and, once it has run, its outcome: the final fields fix
 * what to ask for, and the mutable fields hold data, errors, timing and flags. Every public
 * constructor delegates to the private one, each supplying its own defaults for offset,
 * listBottomTime and the string fields, and tag is always "news". offset and tryLocalFirst are not
 * final, so they can change after construction. copyResultFrom lets one query take over another's
 * loaded data. FeedHandler hands a finished query to a FeedCallback, checking statusCode first.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.app.bus.ClickPushArticleEvent;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.prefetch.PrefetchResultCallback;
import com.ss.android.application.article.feed.listener.FeedFilter;
import com.ss.android.application.article.feed.listener.FeedResultCallback;

import java.util.List;
import java.util.Map;

public class ArticleQuery {
    /**
     * Taken from the caller, except in the eleven-argument constructor, which fixes it to 1.
     */
    public final int listType;
    public final int reqId;
    public final String category;
    public final boolean fetchLocal;
    /**
     * Always "news"; no constructor takes it as a parameter.
     */
    public final String tag;
    public final long minBehotTime;
    public final long maxBehotTime;
    /**
     * Only the seq constructor takes a starting offset; every other constructor starts it at 0.
     */
    public int offset;
    public final int count;
    public final String from;
    public boolean tryLocalFirst;
    public final String city;
    /**
     * -1 from the two constructors taking from, city and bottomTab, the caller's bottomTime from
     * the two bottomTime constructors, and 0 from the seq constructor.
     */
    public final long listBottomTime;
    public final long mediaId;
    public final String bottomTab;
    public boolean hasLocalLoaded;
    public boolean forceRefreshAfterLocalLoaded;
    /**
     * Set only by the seq constructor; 0 otherwise.
     */
    public int seq;

    public boolean hasMore;
    public int totalCount;
    public List<CellRef> data;
    public boolean clean;
    public long lastQueryTime;
    public boolean dataFromLocal;
    public long topTime;
    public long bottomTime;
    public int error;
    public int errorStatus;
    public String message;
    public String errorMessage;
    public boolean isLogin;
    public String extra;
    public int feedFlag;
    public String tip;
    public String categoryParameter;
    public String categoryConfigMark;
    public long timeCost;
    public int storyEntry;
    public String need;
    /**
     * Boxed Longs that start at 0L rather than null, so unboxing them in arithmetic works until
     * something assigns null.
     */
    public Long lastLocalTime = 0L;
    public Long lastRemoteTime = 0L;
    public Long lastShowTime = 0L;
    public Long lastRefreshTime = 0L;
    public boolean loadedFromLocal;
    public boolean didRequestApi;
    public ClickPushArticleEvent clickPushArticleEvent;
    /**
     * Null until a caller assigns a map.
     */
    public Map<String, String> extraParams = null;


    public boolean needsRefresh;
    /**
     * FeedHandler sends a query whose statusCode is 403 to onFeedError instead of onResult.
     */
    public int statusCode;
    public PrefetchResultCallback prefetchCallback;

    public boolean hasLocalCache;
    /**
     * The only field here initialized to true; it stays true unless a caller clears it.
     */
    public boolean usePrefetch = true;
    public boolean isFirstRequest;
    public boolean showTip;
    public boolean hasMoreNewer;
    public String failureType;

    public FeedLinkInfo adsItem;

    /**
     * Set only through setArticleResultHook and read back through getArticleResultHook.
     */
    private FeedResultCallback articleResultHook;
    private FeedFilter secondaryResultHook;


    /**
     * Shared target of every public constructor. It stores the request fields and fixes tag,
     * leaving the result fields at Java defaults apart from those given initializers above.
     */
    private ArticleQuery(int listType,
                         int reqId,
                         String category,
                         boolean fetchLocal,
                         long minBehotTime,
                         long maxBehotTime,
                         int offset,
                         int count,
                         boolean tryLocalFirst,
                         boolean _login,
                         String from,
                         String city,
                         long listBottomTime,
                         long mediaId,
                         String bottomTab) {
        this.listType = listType;
        this.reqId = reqId;
        this.category = category;
        this.fetchLocal = fetchLocal;
        this.minBehotTime = minBehotTime;
        this.maxBehotTime = maxBehotTime;
        this.offset = offset;
        this.count = count;
        this.tryLocalFirst = tryLocalFirst;
        this.from = from;
        this.tag = "news";
        this.city = city;
        this.listBottomTime = listBottomTime;
        this.mediaId = mediaId;
        this.bottomTab = bottomTab;
    }

    /**
     * Delegates with offset 0, listBottomTime -1 and mediaId 0, then stores the three strings that
     * only this constructor accepts: extra, categoryParameter and categoryConfigMark.
     */
    public ArticleQuery(int listType,
                        int reqId,
                        String category,
                        String categoryConfigMark,
                        boolean fetchLocal,
                        long minBehotTime,
                        long maxBehotTime,
                        int count,
                        boolean tryLocalFirst,
                        boolean _login,
                        String from,
                        String city,
                        String extra,
                        String categoryParameter,
                        String bottomTab) {
        this(listType, reqId, category, fetchLocal, minBehotTime, maxBehotTime,
                0, count, tryLocalFirst, _login, from, city, -1L, 0L, bottomTab);
        this.extra = extra;
        this.categoryParameter = categoryParameter;
        this.categoryConfigMark = categoryConfigMark;
    }

    /**
     * Same defaults as above, but listType is fixed to 1, and extra, categoryParameter and
     * categoryConfigMark stay null.
     */
    public ArticleQuery(int reqId,
                        String category,
                        boolean fetchLocal,
                        long minBehotTime,
                        long maxBehotTime,
                        int count,
                        boolean tryLocalFirst,
                        boolean _login,
                        String from,
                        String city,
                        String bottomTab) {
        this(1, reqId, category, fetchLocal, minBehotTime, maxBehotTime,
                0, count, tryLocalFirst, _login, from, city, -1L, 0L, bottomTab);
    }

    /**
     * category becomes the empty string and from, city and bottomTab become null; bottomTime lands
     * in listBottomTime.
     */
    public ArticleQuery(int listType,
                        int reqId,
                        boolean fetchLocal,
                        long minBehotTime,
                        long maxBehotTime,
                        int count,
                        boolean tryLocalFirst,
                        boolean _login,
                        long bottomTime) {
        this(listType, reqId, "", fetchLocal, minBehotTime, maxBehotTime,
                0, count, tryLocalFirst, _login, null, null, bottomTime, 0L, null);
    }

    /**
     * As above but with the caller's category.
     */
    public ArticleQuery(int listType,
                        int reqId,
                        String category,
                        boolean fetchLocal,
                        long minBehotTime,
                        long maxBehotTime,
                        int count,
                        boolean tryLocalFirst,
                        boolean _login,
                        long bottomTime) {
        this(listType, reqId, category, fetchLocal, minBehotTime, maxBehotTime,
                0, count, tryLocalFirst, _login, null, null, bottomTime, 0L, null);
    }

    public void setArticleResultHook(FeedResultCallback hook) {
        articleResultHook = hook;
    }

    public FeedResultCallback getArticleResultHook() {
        return articleResultHook;
    }

    public FeedFilter getSecondaryResultHook() {
        return secondaryResultHook;
    }


    /**
     * Paging form. offset comes from the caller; minBehotTime and listBottomTime are 0, and
     * fetchLocal and tryLocalFirst are false. seq is stored after delegation.
     */
    public ArticleQuery(int listType,
                        int reqId,
                        String category,
                        long maxBehotTime,
                        int offset,
                        int count,
                        int seq) {
        this(listType, reqId, category, false, 0, maxBehotTime,
                offset, count, false, false, null, null, 0, 0L, null);
        this.seq = seq;
    }


    /**
     * Copies only the fields describing loaded data, so hasMore, totalCount, error, tip and the
     * other results keep this query's values. data is copied as a reference, so later changes to
     * that list show in both queries.
     */
    public void copyResultFrom(ArticleQuery al) {
        loadedFromLocal = al.loadedFromLocal;
        dataFromLocal = al.dataFromLocal;
        topTime = al.topTime;
        bottomTime = al.bottomTime;
        data = al.data;
        clean = al.clean;
        lastQueryTime = al.lastQueryTime;
    }

    @Override
    public String toString() {
        // Prints request fields, then result fields, under m-prefixed labels, including the whole
        // data list. Not printed: the four last*Time fields, extraParams, needsRefresh,
        // statusCode, prefetchCallback, hasLocalCache, usePrefetch, isFirstRequest, showTip,
        // hasMoreNewer, failureType and secondaryResultHook.
        return "ArticleQueryObj{" +
                "  query parameters \n" +
                "mListType=" + listType +
                ", mReqId=" + reqId +
                ", mCategory='" + category + '\'' +
                ", mFetchLocal=" + fetchLocal +
                ", mTag='" + tag + '\'' +
                ", mMinBehotTime=" + minBehotTime +
                ", mMaxBehotTime=" + maxBehotTime +
                ", mOffset=" + offset +
                ", mCount=" + count +
                ", mFrom='" + from + '\'' +
                ", mTryLocalFirst=" + tryLocalFirst +
                ", mCity='" + city + '\'' +
                ", mListBottomTime=" + listBottomTime +
                ", mMediaId=" + mediaId +
                ", mBottomTab='" + bottomTab + '\'' +
                ", mHasLocalLoaded=" + hasLocalLoaded +
                ", mForceRefreshAfterLocalLoaded=" + forceRefreshAfterLocalLoaded +
                ", mSeq=" + seq +
                "\n query result \n" +
                ", mHasMore=" + hasMore +
                ", mTotalCount=" + totalCount +
                ", mData=" + data +
                ", mClean=" + clean +
                ", mLastQueryTime=" + lastQueryTime +
                ", mDataFromLocal=" + dataFromLocal +
                ", mTopTime=" + topTime +
                ", mBottomTime=" + bottomTime +
                ", mError=" + error +
                ", mErrorStatus=" + errorStatus +
                ", message='" + message + '\'' +
                ", error_message='" + errorMessage + '\'' +
                ", mIsLogin=" + isLogin +
                ", extra='" + extra + '\'' +
                ", mFeedFlag=" + feedFlag +
                ", mTip='" + tip + '\'' +
                ", mCategoryParameter='" + categoryParameter + '\'' +
                ", mCategoryConfigMark='" + categoryConfigMark + '\'' +
                ", mLoadedFromLocal=" + loadedFromLocal +
                ", mDidRequestApi=" + didRequestApi +
                ", mClickPushArticleEvent=" + clickPushArticleEvent +
                ", mAdsItem=" + adsItem +
                ", mTimeCost=" + timeCost +
                ", mStoryEntry=" + storyEntry +
                ", _need='" + need + '\'' +
                ", mArticleResultHook=" + articleResultHook +
                '}';
    }


}
