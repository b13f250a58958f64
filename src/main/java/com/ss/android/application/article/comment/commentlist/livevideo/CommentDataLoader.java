/*
 * Loads comments for one SpipeItem from the comments endpoint on a background scheduler, merges
 * each page into one shared CommentListState, and passes results to a weakly held LoadCallback on
 * the main thread. loadComments builds an Observable that runs fetchComments (network check, URL
 * build, JSON parse) and then merges new comments into commentPage while holding a lock on it.
 * CommentEditor, created by createEditor, changes the same state locally (update, delete, insert)
 * under the same lock and keeps a tally of changes; commit reports the state through the same
 * callback when anything changed. commentPage and totalCommentCount are shared by the loader and
 * every editor.
 */
package com.ss.android.application.article.comment.commentlist.livevideo;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.commentlist.CommentListState;
import com.ss.android.application.article.comment.commentlist.CommentLoadParams;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Handles loading and updating comments list.
 */
public class CommentDataLoader {
    /**
     * Built up across loads and edits, and used as the lock by both. Its mPage goes into each new
     * CommentLoadParams and grows by the number of comments merged.
     */
    private CommentListState commentPage = new CommentListState();
    /**
     * Counts merged comments for which isCurrentUserComment is true; editors raise and lower it,
     * and nothing resets it.
     */
    private int totalCommentCount;
    private Context context;
    private SpipeItem spipeItem;
    /**
     * A weak reference, so the loader does not keep the callback alive; each delivery also checks
     * isAttached.
     */
    private WeakReference<LoadCallback> callbackRef;
    private final String categoryKey;
    /**
     * Volatile because loadComments sets it on the calling thread while the pool thread clears it.
     */
    private volatile boolean isLoading;

    /**
     * Receives the results of a comment load.
     */
    public interface LoadCallback {
        void onLoadError(int errorCode);
        void onLoaded(CommentListState state);
        boolean isAttached();
    }


    public CommentDataLoader(Context context, SpipeItem item, String sourceCategory, final LoadCallback callback) {
        // Keeps the application context instead of the one passed in.
        this.context = context.getApplicationContext();
        spipeItem = item;
        callbackRef = new WeakReference<>(callback);
        categoryKey = sourceCategory;
    }

    // Loads comments unless a load is already running.
    public void loadComments() {
        // Skips the call while a load runs; the background work clears the flag after both the
        // success and the failure branch.
        if(isLoading) {
            return;
        }
        isLoading = true;

        createLoadObservable(spipeItem,  context, categoryKey)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentListState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(CommentListState state) {
                        onLoaded(state);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only CommentLoadException reaches the callback; any other error is
                        // dropped.
                        if (!CommentLoadException.class.isInstance(e)) {
                            return;
                        }
                        LoadCallback callback = callbackRef.get();
                        if (callback != null && callback.isAttached()) {
                            callback.onLoadError(((CommentLoadException) e).errorCode);
                        }
                    }

                    private void onLoaded(CommentListState state) {
                        notifyLoaded(state);
                    }
                });
    }

    private Observable<CommentListState> createLoadObservable(final SpipeItem item, final Context context,
                                                               final String categoryKey) {
        // params is built when the Observable is created, so it reads mPage at that moment, not
        // when the work runs.
        final CommentLoadParams params = new CommentLoadParams(0, item, categoryKey,
                commentPage.mPage);

        return Observable.create(new Observable.OnSubscribe<CommentListState>() {

            @Override
            public void call(Subscriber<? super CommentListState> subscriber) {
                isLoading = true;

                if(fetchComments(context, params)) {
                    // After a successful fetch, mStartIndex holds the server's total_count, or -1
                    // if it is missing. If that differs, the item's count and ArticleStore are
                    // updated.
                    if(params.mItem.mCommentCount != params.mStartIndex) {
                        params.mItem.mCommentCount = params.mStartIndex;
                        ArticleStore.getInstance().updateCommentCount(params.mItem.mGroupId,params.mItem.mItemId, params.mStartIndex);
                    }

                    synchronized (commentPage) {
                        // Only comments whose ids are not already shown get appended. For example,
                        // shown ids {1,2} and a page of {2,3} append 3, and mPage grows by 1.
                        List<CommentItem> newComments = mergeNewComments(commentPage.mDisplayedComments, params.state.mDisplayedComments);
                        commentPage.mDisplayedComments.addAll(newComments);
                        totalCommentCount += countTopLevel(newComments);

                        int oldCount = commentPage.mPage;
                        commentPage.mPage += newComments.size();
                        commentPage.mHasMore  = params.state.mHasMore;
                        commentPage.mOffset = params.mStartIndex;

                        // Top comments (mFullComments) are taken only from the first page, that
                        // is, when mPage was 0 before this merge.
                        if(oldCount == 0) {
                            commentPage.setComments(params.state.mFullComments);
                        }
                    }
                    // Emits the shared commentPage itself, which editors may change later.
                    subscriber.onNext(commentPage);
                    subscriber.onCompleted();
                } else {
                    // 12 is the code fetchComments sets when there is no network
                    int err = params.mLoadedCount == 12 ? 1 : 2;
                    // Every other failure code becomes 2; the exception carries the code to
                    // onLoadError.
                    subscriber.onError(new CommentLoadException(err));
                }

                isLoading = false;
            }

        }).subscribeOn(ThreadPools.getScheduler());
    }

    private boolean fetchComments(Context context, CommentLoadParams params) {
        // This default remains when the response is empty or its message is not "success". It is
        // replaced by 12 when offline, or by the mapped code when something throws.
        int err = 18;
        try {
            boolean online = true;
            try {
                // If the connectivity check throws, the load goes ahead as if online.
                online = NetworkUtils.isNetworkAvailable(context);
            } catch (Exception ignored) {
            }
            if (!online) {
                err = 12;
            } else {
                final String BASE_URL = BuzzApiUrls.commentsUrl;
                StringBuilder sb = new StringBuilder(BASE_URL);
                sb.append("?group_id=").append(params.mItem.mGroupId);
                if (params.mItem != null) {
                    sb.append("&item_id=").append(params.mItem.mItemId);
                    sb.append("&aggr_type=").append(params.mItem.mAggrType);
                }

                sb.append("&count=").append(params.mLimit);
                sb.append("&offset=").append(params.mOffsetValue);
                sb.append("&sort_type=").append(params.mCategoryName);

                final String url = sb.toString();
                String result = NetApiClient.getInstance().getPlain(url);
                // A null or empty body leaves err at its default.
                if (result != null && result.length() != 0) {
                    JSONObject jsonObj = new JSONObject(result);
                    String msg = jsonObj.getString("message");
                    // Only a "success" message is parsed. data.data fills the displayed list and
                    // data.top_comments fills the full list; if an array is missing, its list
                    // stays empty.
                    if ("success".equals(msg)) {
                        CommentListState res = new CommentListState();
                        final JSONObject dataObj = jsonObj.optJSONObject("data");
                        parseComments(dataObj.optJSONArray("data"), res.mDisplayedComments, params.mItem);
                        parseComments(dataObj.optJSONArray("top_comments"), res.mFullComments, params.mItem);
                        res.mHasMore = AbsApiThread.getHasMore(dataObj, false);
                        params.mStartIndex = dataObj.optInt("total_count", -1);
                        params.state = res;
                        return true;
                    }

                    Logger.d("netclient", "get_comments status: " + msg);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including a JSON error or a missing "message" key, is mapped to an
            // error type here.
            err = NetworkServiceHelper.mapExceptionToErrorType(context, e);
        }

        // The failure code is left in mLoadedCount for createLoadObservable to read.
        params.mLoadedCount = err;
        return false;
    }

    /**
     * Returns the items of newCmts whose ids appear neither in oldCmts nor earlier in newCmts, in
     * order, and changes neither list. For example, old {5} and new {5,6,6} give [6]. A null or
     * empty newCmts gives an empty list.
     */
    public static List<CommentItem> mergeNewComments(List<CommentItem> oldCmts, List<CommentItem> newCmts) {
        List<CommentItem> result = new ArrayList<>();
        if(newCmts != null && !newCmts.isEmpty()) {
            if (oldCmts == null) {
                oldCmts = new ArrayList<>();
            }

            Object obj = new Object();
            Map<Long, Object> items = new HashMap<>();
            for (CommentItem item : oldCmts) {
                items.put(item.mId, obj);
            }

            for (CommentItem item : newCmts) {
                if (!items.containsKey(item.mId)) {
                    items.put(item.mId, obj);
                    result.add(item);
                }
            }

        }

        return result;
    }

    /**
     * Counts the items for which isCurrentUserComment holds; returns 0 for null or empty.
     */
    public static int countTopLevel(List<CommentItem> items) {
        if(items == null || items.size() == 0) {
            return 0;
        }

        int count = 0;
        for(CommentItem comment: items) {
            if(CommentItem.isCurrentUserComment(comment)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Parses a JSON array into comments and appends them to the given list.
     *
     * @param data    JSON comments array.
     * @param outList List to hold new parsed comments.
     * @param item    Item whose group and item ids fill in missing ones.
     * @throws JSONException Throws if JSON object is corrupted.
     */
    private static void parseComments(JSONArray data, List<CommentItem> outList, SpipeItem item) throws JSONException {
        if (data == null) {
            return;
        }

        int length = data.length();
        CommentItem comment;
        JSONObject object;
        for (int i = 0; i < length; i++) {
            // getJSONObject throws if an element is not an object, which ends the whole parse and
            // fails the load through fetchComments' catch.
            object = data.getJSONObject(i);

            comment = new CommentItem();
            comment.parseFromJson(object);
            if (item != null) {
                // An id of zero or below is taken from the item.
                if (comment.mGroupId <= 0) {
                    comment.mGroupId = item.mGroupId;
                }

                if (comment.mItemId <= 0) {
                    comment.mItemId = item.mItemId;
                }
            }

            outList.add(comment);
        }
    }

    private void notifyLoaded(CommentListState state) {
        // If the callback was collected or is detached, the result is dropped.
        LoadCallback callback = callbackRef.get();
        if(callback != null && callback.isAttached()) {
            callback.onLoaded(state);
        }
    }

    /**
     * Provides comment editing utilities.
     */
    public class CommentEditor {
        /**
         * Net change: the sum of reply-count deltas from updates, minus one for each top-level
         * deletion, plus one for each top-level insert.
         */
        private int changeCount;
        /**
         * Ids replaced by applyUpdate. Any entry makes commit notify even when changeCount is 0.
         */
        private Set<Long> updatedIds = new HashSet<>();

        // update existing comments with updated items
        public CommentEditor applyUpdate(CommentItem item) {
            synchronized (commentPage) {
                applyUpdateLocked(item);
            }
            return this;
        }

        private void applyUpdateLocked(CommentItem item) {
            if(item != null) {
                CommentItem newItem = new CommentItem(item);
                int delta = 0;
                CommentItem oldItem;
                long deletedId = -1;
                ListIterator<CommentItem> iterator = commentPage.mDisplayedComments.listIterator();
                while(iterator.hasNext()) {
                    oldItem = iterator.next();
                    if(oldItem == null) {
                        continue;
                    }

                    if(newItem.mId == oldItem.mId) {
                        // For example, an old count of 3 and a new count of 5 give +2. If several
                        // entries match, the last one wins.
                        delta = newItem.mCommentCount - oldItem.mCommentCount;
                        // A negative count means deletion. The match is removed, and so is any
                        // later item in this pass whose mReplyId equals its id; replies that come
                        // before it in the list stay.
                        if(newItem.mCommentCount < 0) {
                            iterator.remove();
                            if(CommentItem.isCurrentUserComment(oldItem) && totalCommentCount > 0) {
                                totalCommentCount--;
                            }

                            deletedId =newItem.mId;
                            continue;
                        } else {
                            iterator.set(newItem);
                            updatedIds.add(newItem.mId);
                        }
                    }

                    if (deletedId > 0 &&  oldItem.mReplyId == deletedId) {
                        iterator.remove();
                        if(CommentItem.isCurrentUserComment(oldItem) && totalCommentCount > 0) {
                            totalCommentCount--;
                        }
                    }
                }

                // Added once per call, after the whole pass.
                changeCount += delta;
            }
        }

        // delete comments with specified comment id and all its replies from cache
        public CommentEditor deleteById(long comId) {
            synchronized (commentPage) {
                deleteByIdLocked(comId);
            }
            return this;
        }

        private void deleteByIdLocked(long comId) {
            boolean deleted = false;
            // Both lists are scanned, and deleted ends up as the result of the last scan that ran.
            if(!commentPage.mFullComments.isEmpty()) {
                ListIterator<CommentItem> iterator = commentPage.mFullComments.listIterator();
                deleted = removeMatching(iterator, comId);
            }

            if(!commentPage.mDisplayedComments.isEmpty()) {
                ListIterator<CommentItem> iterator = commentPage.mDisplayedComments.listIterator();
                deleted = removeMatching(iterator, comId);
            }

            // One top-level deletion lowers both changeCount and mOffset by one.
            if(deleted) {
                changeCount--;
                commentPage.mOffset--;
            }
        }

        private boolean removeMatching(ListIterator<CommentItem> iterator, long cmtId) {
            CommentItem item;
            boolean deleted = false;
            while (iterator.hasNext()) {
                item = iterator.next();
                // Null entries are removed as they are met.
                if (item == null) {
                    iterator.remove();
                    continue;
                }

                if (item.mId == cmtId) {
                    iterator.remove();
                    if(CommentItem.isCurrentUserComment(item)) {
                        totalCommentCount--;
                    }

                    // Only a matching item with mReplyId 0 counts as deleted; removing a matching
                    // reply returns false.
                    if (item.mReplyId == 0) {
                        deleted = true;
                    }
                } else if (item.mReplyId == cmtId) {
                    iterator.remove();
                    if(CommentItem.isCurrentUserComment(item)) {
                        totalCommentCount--;
                    }
                }
            }

            return deleted;
        }

        public CommentEditor insertAt(int index, CommentItem item) {
            synchronized (commentPage) {
                // index must be between 0 and the list size, or List.add throws
                // IndexOutOfBoundsException.
                commentPage.mDisplayedComments.add(index, item);
                commentPage.mOffset++;
                if(CommentItem.isCurrentUserComment(item)) {
                    totalCommentCount++;
                }
            }

            // Only top-level items (mReplyId 0) count toward changeCount.
            if(item.mReplyId == 0) {
                changeCount++;
            }
            return this;
        }

        public CommentEditor commit() {
            // The counters are not reset here, so a later commit on the same editor notifies
            // again.
            if(changeCount !=0 || updatedIds.size() > 0 ) {
                notifyLoaded(commentPage);
            }
            return this;
        }

        public int getChangeCount(){
            return  changeCount;
        }
    }

    public CommentEditor createEditor() {
        // Each editor starts with zero changes and no updated ids.
        return new CommentEditor();
    }

    /**
     * Exception type when loading fails.
     */
    public class CommentLoadException extends RuntimeException {
        /**
         * Set in createLoadObservable: 1 when offline, 2 for any other failure.
         */
        final int errorCode;
        public CommentLoadException(int error) {
            errorCode = error;
        }
    }
}
