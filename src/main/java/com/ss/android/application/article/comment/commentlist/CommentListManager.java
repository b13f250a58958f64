/*
 * Loads pages of comments for one article item from the comments API and keeps the shown list, its
 * adapter and a callback in step. loadComments builds an Rx chain that fetches and parses on a
 * background scheduler. It then merges the new page into the shared CommentListState on the main
 * thread and stores a LoadResult, which updateView applies at once or later depending on
 * mAutoRefresh and visibility. addComment, removeComment and updateComment edit the same list,
 * keep a running count of the current user's comments, post a CommentEvent on the EventBus for
 * each change, and refresh the adapter and listener.
 */
package com.ss.android.application.article.comment.commentlist;

import android.content.Context;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.article.comment.CommentEvent;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentViewCallback;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Edits to mCommentData are expected on the main thread; debug builds assert this in the merge
 * stage, addComment and removeComment.
 */
public class CommentListManager {
    /**
     * Running count of shown comments for which CommentItem.isCurrentUserComment is true; it rises
     * when pages or new comments arrive, falls on removal, and is passed to the listener as the
     * third updateListState argument.
     */
    private int mSpecialCount;
    /**
     * Set as soon as loadComments is called, before anyone subscribes, and cleared only when the
     * main-thread stage of that chain finishes.
     */
    private boolean mLoading = false;
    private Context mContext;
    private CommentListState mCommentData;
    /**
     * When false, a loaded page is still merged into the state but the adapter is not refreshed;
     * mPendingRefresh then records that updateView is still owed.
     */
    private boolean mAutoRefresh = true;
    private CommentAdapter mAdapter;
    private boolean mPendingRefresh = false;
    /**
     * Last LoadResult built by loadComments; updateView reads it to choose between refreshing the
     * adapter on success and passing result.count to the listener on failure.
     */
    private LoadResult mPendingResult;
    private SpipeItem mItem;
    CommentViewCallback mListener;

    public CommentListManager(Context context, SpipeItem item, CommentAdapter adapter, CommentViewCallback listener) {
        super();
        this.mContext = context;
        this.mCommentData = new CommentListState();
        this.mItem = item;
        this.mAdapter = adapter;
        this.mListener = listener;
    }

    /**
     * Params are built when this method is called, so they capture the current mPage, while
     * Observable.defer postpones the fetch until subscription; every subscription runs the chain
     * again with the same params object, whose fields fetchComments overwrites.
     */
    public Observable<LoadResult> loadComments() {
        this.mLoading = true;
        final CommentLoadParams params = new CommentLoadParams(0, this.mItem, "hot", this.mCommentData.mPage);
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                return buildObservable();
            }

            public Observable<LoadResult> buildObservable() {
                // The first map runs fetchComments on the background scheduler and yields a page
                // without internal duplicates, or null; the second map switches to the main thread
                // before it touches shared state.
                return Observable.just(params)
                        .observeOn(ThreadPools.backgroundScheduler())
                        .map(new Func1() {
                            @Override
                            public Object call(Object value) {
                                return fetchItemComments((CommentLoadParams) value);
                            }

                            public List<CommentItem> fetchItemComments(CommentLoadParams params) {
                                boolean commentsSuccess;
                                commentsSuccess = CommentListManager.this.fetchComments(CommentListManager.this.mContext, params);

                                // On success mStartIndex holds total_count from the reply; when it
                                // differs from the item's stored count, both the in-memory item
                                // and the ArticleStore record are rewritten with it.
                                if (commentsSuccess && (params.mItem.mCommentCount != params.mStartIndex)) {
                                    params.mItem.mCommentCount = params.mStartIndex;
                                    ArticleStore.getInstance().updateCommentCount(params.mItem.mGroupId, params.mItem.mItemId, params.mStartIndex);
                                }

                                if (commentsSuccess) {
                                    // Duplicates within the page are dropped here; comments already
                                    // displayed are filtered on the main thread. null here signals a
                                    // failed fetch to the next stage.
                                    return CommentListManager.excludeDuplicates(null, params.state.mDisplayedComments);
                                } else {
                                    return null;
                                }
                            }
                        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .map(new Func1() {
                            @Override
                            public Object call(Object value) {
                                return toLoadResult((List<CommentItem>) value);
                            }

                            public LoadResult toLoadResult(List<CommentItem> list) {
                                // The second stage runs on the scheduler given by AndroidSchedulers.mainThread();
                                // in debug builds, touching the list off the main looper fails
                                // fast.
                                if (com.bytedance.common.utility.Logger.debug() && Looper.myLooper() != Looper.getMainLooper()) {
                                    throw new IllegalStateException("Edit commentList at wrong thread");
                                }
                                LoadResult result = new LoadResult();
                                // excludeDuplicates never returns null, so hasMore here is true
                                // exactly when the fetch succeeded, not when the server reported
                                // further pages; that flag comes from params.state.mHasMore below.
                                result.hasMore = list != null;
                                // On failure this holds the error code written by fetchComments
                                // (12 for no network, 18 for an empty or unsuccessful reply,
                                // otherwise the mapped exception type); on success it is the
                                // server's total_count (mStartIndex).
                                result.count = list != null ? params.mStartIndex : params.mLoadedCount;
                                // A failed load has no page, so the detail pages do not take the
                                // error code for the comment count.
                                result.page = list != null ? CommentListManager.this.mCommentData : null;
                                // Kept so that a later setVisible(true) can still apply this
                                // result through updateView.
                                CommentListManager.this.mPendingResult = result;

                                if (result.hasMore) {
                                    // Filters against comments already shown: shown ids {5,7} and
                                    // page ids {7,8,9} leave {8,9} to append. This step runs here
                                    // because mDisplayedComments is only changed on the main
                                    // thread.
                                    list = CommentListManager.excludeDuplicates(CommentListManager.this.mCommentData.mDisplayedComments, list);
                                    CommentListManager.this.mCommentData.mDisplayedComments.addAll(list);
                                    CommentListManager.this.mSpecialCount = CommentListManager.this.mSpecialCount + CommentListManager.this.countSpecial(list);
                                    // mPage advances by the number of comments actually appended,
                                    // and the next loadComments passes it into its params.
                                    CommentListManager.this.mCommentData.mPage += list.size();
                                    CommentListManager.this.mCommentData.mHasMore = params.state.mHasMore;
                                    // mOffset takes the server total_count, the same value written
                                    // to the item's comment count above.
                                    CommentListManager.this.mCommentData.mOffset = params.mStartIndex;

                                    if (CommentListManager.this.mAutoRefresh) {
                                        CommentListManager.this.updateView();
                                    } else {
                                        CommentListManager.this.mPendingRefresh = true;
                                    }
                                } else {
                                    // A failed load never refreshes at once; the failure is
                                    // applied when updateView next runs from setVisible(true).
                                    CommentListManager.this.mPendingRefresh = true;
                                }

                                // Reset only in this stage, so isLoading stays true from the call
                                // until the merged result is ready.
                                CommentListManager.this.mLoading = false;
                                return result;
                            }
                        });
            }
        });
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.mAutoRefresh = autoRefresh;
    }

    /**
     * Hiding clears the adapter and marks a refresh as owed. Showing again turns automatic refresh
     * back on and, if a refresh is owed, replays mPendingResult through updateView; mCommentData
     * is kept while hidden, so nothing is fetched again.
     */
    public void setVisible(boolean visible) {
        this.mAutoRefresh = visible;

        if (!visible) {
            this.mAdapter.updateData((CommentListState) null);
            this.mAdapter.notifyDataSetChanged();
            this.mPendingRefresh = true;
        } else if (this.mPendingRefresh) {
            updateView();
        }
    }

    /**
     * Blocking network call, run on the background scheduler. It returns true after storing the
     * parsed state in params.state and total_count in params.mStartIndex, and otherwise returns
     * false with an error code in params.mLoadedCount. Any exception, including a JSONException
     * from a reply without message, is caught and turned into an error code by
     * NetworkServiceHelper.
     */
    private boolean fetchComments(Context context, CommentLoadParams params) {
        int errorCode;

        try {
            boolean connected = true;
            try {
                connected = com.ss.android.network.utils.NetworkUtils.isNetworkAvailable(context);
            } catch (Exception e) {
                // a failing connectivity check does not stop the request
            }

            if (!connected) {
                // no network connection
                errorCode = 12;
            } else {
                String apiUrl = BuzzApiUrls.commentsUrl;
                // The finished query has the form
                // ?group_id=..&item_id=..&aggr_type=..&count=..&offset=..&sort=.., with every
                // value taken from params and its item.
                StringBuilder query = new StringBuilder(apiUrl);

                query.append("?group_id=");
                query.append(params.mItem.mGroupId);

                if (params.mItem != null) {
                    query.append("&item_id=");
                    query.append(params.mItem.mItemId);
                    query.append("&aggr_type=");
                    query.append(params.mItem.mAggrType);
                }

                query.append("&count=");
                query.append(params.mLimit);

                query.append("&offset=");
                query.append(params.mOffsetValue);

                query.append("&sort=");
                query.append(params.mCategoryName);
                String apiResponse = com.ss.android.framework.retrofit.NetApiClient.getInstance().getPlain(query.toString());

                if (apiResponse != null && apiResponse.length() != 0) {
                    JSONObject response = new JSONObject(apiResponse);
                    String message = response.getString("message");

                    // Only a message equal to success is parsed; any other message is logged and
                    // then handled like an empty reply.
                    if ("success".equals(message)) {
                        JSONObject data;
                        CommentListState state = new CommentListState();

                        data = response.optJSONObject("data");
                        // The page's comments sit under data.data and go into mDisplayedComments,
                        // while top_comments go into mFullComments of the same fresh state.
                        JSONArray comments = data.optJSONArray("data");

                        parseComments(comments, state.mDisplayedComments, params.mGroupId, params.mItem != null ? params.mItem.mItemId : 0);
                        parseComments(data.optJSONArray("top_comments"), state.mFullComments, params.mGroupId, params.mItem != null ? params.mItem.mItemId : 0);

                        // getHasMore is called with false as its default, and total_count falls
                        // back to -1 when it is absent.
                        state.mHasMore = com.ss.android.network.api.AbsApiThread.getHasMore(data, false);
                        params.mStartIndex = data.optInt("total_count", -1);

                        params.state = state;
                        return true;
                    }
                    com.bytedance.common.utility.Logger.d("snssdk", "get_comments status: " + message);
                }
                // empty or unsuccessful response
                errorCode = 18;
            }

        } catch (Throwable e) {
            errorCode = com.ss.android.network.utils.NetworkServiceHelper.mapExceptionToErrorType(context, e);
        }

        params.mLoadedCount = errorCode;

        return false;
    }

    /**
     * Appends one CommentItem per array entry, and a null array adds nothing. Entries whose own
     * group or item id is zero or negative take the request's ids, so a comment parsed with
     * mGroupId 0 gets groupId. getJSONObject throws on a non-object entry, which makes
     * fetchComments fail the whole page.
     */
    private static void parseComments(JSONArray jsonArray, List<CommentItem> list, long groupId, long itemId) throws JSONException {
        if (jsonArray == null) return;

        int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            CommentItem item = new CommentItem();
            item.parseFromJson(jsonObject);

            if (item.mGroupId <= 0L) {
                item.mGroupId = groupId;
            }
            if (item.mItemId <= 0L) {
                item.mItemId = itemId;
            }

            list.add(item);
        }
    }

    /**
     * Builds a new list in incoming order and leaves both arguments unchanged; a null existing
     * counts as empty. With existing ids {3} and incoming ids {3,4,4,6}, the result holds ids
     * {4,6}.
     */
    public static List<CommentItem> excludeDuplicates(List<CommentItem> existing, List<CommentItem> incoming) {
        List<CommentItem> resultList = new ArrayList<>();

        // A null or empty incoming always yields an empty list, never null; duplicates inside incoming
        // itself are also dropped, keeping the first.
        if (incoming != null && !incoming.isEmpty()) {
            if (existing == null) {
                existing = new ArrayList<>();
            }

            Object present = new Object();
            // Only the keys matter; the map works as a set of the ids seen so far.
            Map<Long, Object> map = new HashMap<>();

            for (CommentItem item : existing) {
                map.put(item.mId, present);
            }

            for (CommentItem item : incoming) {
                if (!map.containsKey(item.mId)) {
                    map.put(item.mId, present);
                    resultList.add(item);
                }
            }
        }

        return resultList;
    }

    /**
     * Does nothing until a load has produced mPendingResult. A failed result only passes its count
     * to setCommentCount, while a successful one pushes the whole state to the adapter, clears the
     * owed refresh and reports the list state.
     */
    private void updateView() {
        if (this.mPendingResult == null || this.mAdapter == null) {
            return;
        }

        if (!this.mPendingResult.hasMore) {
            if (mListener != null) {
                mListener.setCommentCount(this.mPendingResult.count);
            }
        } else {
            this.mAdapter.updateData(this.mCommentData);
            this.mAdapter.notifyDataSetChanged();
            this.mPendingRefresh = false;
            notifyCountChanged();
        }
    }

    public boolean hasMore() {
        // Reflects the flag that AbsApiThread.getHasMore parsed for the last merged page, not
        // whether the last fetch worked.
        return this.mCommentData != null && this.mCommentData.mHasMore;
    }

    public boolean isLoading() {
        return this.mLoading;
    }

    /**
     * Puts the comment at the top of the shown list without checking for an id already there, and
     * counts it if it belongs to the current user. It then refreshes the adapter and the listener
     * and posts a CommentEvent with type 0.
     */
    public void addComment(CommentItem comment) {
        if (com.bytedance.common.utility.Logger.debug() && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Edit commentList at wrong thread");
        }

        this.mCommentData.mDisplayedComments.add(0, comment);

        if (com.ss.android.application.article.comment.CommentItem.isCurrentUserComment(comment)) {
            this.mSpecialCount = this.mSpecialCount + 1;
        }

        if (this.mAdapter != null) {
            this.mAdapter.updateData(this.mCommentData);
            this.mAdapter.notifyDataSetChanged();
        }

        notifyCountChanged();

        CommentEvent event = new CommentEvent(0, comment, this);
        EventBus.getDefault().post(event);
    }

    /**
     * Ids of zero or below are ignored. A root comment (mReplyId 0) is removed together with every
     * shown reply whose mReplyId is its id, while a reply is removed alone. Each removal posts a
     * CommentEvent with type 1, and the adapter and listener are refreshed only if something was
     * removed.
     */
    public void removeComment(CommentItem comment) {
        if (com.bytedance.common.utility.Logger.debug() && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Edit commentList at wrong thread");
        }

        if (comment == null || comment.mId <= 0L) {
            return;
        }

        boolean isRootComment = comment.mReplyId == 0L;

        Iterator<CommentItem> iterator = this.mCommentData.mDisplayedComments.iterator();

        List<CommentItem> removedList = new ArrayList<>();
        CommentItem tmpComment = null;
        boolean foundDeleted = false;

        while (iterator.hasNext()) {
            CommentItem next = iterator.next();

            if (isRootComment) {
                if (next.mId == comment.mId || next.mReplyId == comment.mId) {
                    iterator.remove();

                    if (com.ss.android.application.article.comment.CommentItem.isCurrentUserComment(next)) {
                        this.mSpecialCount = this.mSpecialCount - 1;
                    }

                    removedList.add(next);

                    CommentEvent event = new CommentEvent(1, next, this);
                    EventBus.getDefault().post(event);
                }
            } else {

                // The parent is only recognised if it comes before the reply in the list; its
                // mCommentCount then drops by one when the reply is removed.
                if (next.mReplyId == 0L && next.mId == comment.mReplyId) {
                    tmpComment = next;
                }

                // Later siblings of the removed reply close the gap in numbering: with siblings at
                // mReplyIndex 0, 1 and 2, deleting 1 leaves the last one at 1. Siblings before it
                // stay untouched because foundDeleted is still false.
                if (foundDeleted && next.mReplyId == comment.mReplyId) {
                    next.mReplyIndex = next.mReplyIndex - 1;
                }

                if (next.mId == comment.mId) {
                    iterator.remove();

                    if (tmpComment != null) {
                        tmpComment.mCommentCount = tmpComment.mCommentCount - 1;
                    }

                    if (com.ss.android.application.article.comment.CommentItem.isCurrentUserComment(next)) {
                        this.mSpecialCount = this.mSpecialCount - 1;
                    }

                    removedList.add(next);

                    CommentEvent event = new CommentEvent(1, next, this);
                    EventBus.getDefault().post(event);
                    foundDeleted = true;
                }
            }
        }

        if (removedList.size() > 0 && this.mAdapter != null) {
            this.mAdapter.updateData(this.mCommentData);
            this.mAdapter.notifyDataSetChanged();
            notifyCountChanged();
        }
    }

    private void notifyCountChanged() {
        if (this.mListener != null) {
            this.mListener.updateListState(hasMore(),
                this.mCommentData.mDisplayedComments.isEmpty(),
                this.mSpecialCount);
        }
    }

    /**
     * Counts a missing adapter as empty and otherwise goes by the adapter's count, not by
     * mCommentData.
     */
    public boolean isEmpty() {
        return this.mAdapter == null || this.mAdapter.getCount() == 0;
    }

    /**
     * Copies counts, reply fields, content and user fields from the given comment onto the shown
     * item with the same mId and posts a CommentEvent with type 2. A negative mCommentCount in the
     * given comment instead removes that item, posts type 1 and stores its id in index. Replies
     * after it in the list whose mReplyId equals that id are then removed too. The adapter and
     * listener are refreshed even when nothing matched.
     */
    public void updateComment(CommentItem comment) {
        if (comment == null) return;

        long index = -1;
        Iterator<CommentItem> iterator = mCommentData.mDisplayedComments.iterator();

        while (iterator.hasNext()) {
            CommentItem item = iterator.next();
            if (item == null) continue;

            // index stays -1 until a removal, so the index > 0 test keeps replies from matching
            // before then.
            if (index > 0 && item.mReplyId == index) {
                iterator.remove();

                // Guarded so that mSpecialCount does not go below zero.
                if (com.ss.android.application.article.comment.CommentItem.isCurrentUserComment(item) &&
                    this.mSpecialCount > 0) {
                    this.mSpecialCount = this.mSpecialCount - 1;
                }

                CommentEvent event = new CommentEvent(1, item, this);
                EventBus.getDefault().post(event);

                continue;
            }

            if (comment.mId == item.mId) {
                item.mAnonymousDiggCount = comment.mAnonymousDiggCount;
                item.mBuryCount = comment.mBuryCount;
                item.mDiggCount = comment.mDiggCount;
                item.mCommentCount = comment.mCommentCount;
                item.mReplyIndex = comment.mReplyIndex;
                item.mReplyId = comment.mReplyId;

                item.mContent = comment.mContent;
                item.mUserBury = comment.mUserBury;
                item.mUserDigg = comment.mUserDigg;
                item.mUserId = comment.mUserId;
                item.mUserName = comment.mUserName;
                item.mUserProfileUrl = comment.mUserProfileUrl;
                item.mUserVerified = comment.mUserVerified;

                // A comment the user has dug shows at least one digg, so mUserDigg true with
                // mDiggCount 0 becomes 1.
                if (item.mUserDigg && item.mDiggCount <= 0) {
                    item.mDiggCount = 1;
                }
                if (comment.mCommentCount < 0) {
                    iterator.remove();

                    if (com.ss.android.application.article.comment.CommentItem.isCurrentUserComment(item) &&
                        this.mSpecialCount > 0) {
                        this.mSpecialCount = this.mSpecialCount - 1;
                    }

                    index = comment.mId;

                    CommentEvent event = new CommentEvent(1, item, this);
                    EventBus.getDefault().post(event);

                    continue;
                }

                CommentEvent event = new CommentEvent(2, item, this);
                EventBus.getDefault().post(event);
            }
        }

        if (this.mAdapter != null) {
            this.mAdapter.updateData(this.mCommentData);
            this.mAdapter.notifyDataSetChanged();
        }

        notifyCountChanged();
    }

    /**
     * Number of entries in list for which isCurrentUserComment is true, and 0 for a null or empty
     * list.
     */
    private int countSpecial(List<CommentItem> list) {
        int count = 0;
        if (list == null || list.size() == 0) {
            return 0;
        }

        for (CommentItem comment : list) {
            if (CommentItem.isCurrentUserComment(comment)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Plain static ints, not final; DEFAULT_SORT is never assigned here, so it starts at 0, which
     * matches neither constant.
     */
    public static int SORT_BY_TIME = 1;
    public static int SORT_BY_HOT = 2;
    public static int DEFAULT_SORT;
}
