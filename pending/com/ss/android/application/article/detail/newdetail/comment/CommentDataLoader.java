/*
 * Loads pages of comments for one item from the comment list endpoint and keeps them in one
 * accumulated CommentGroupFilter. load() runs the request on a thread pool scheduler. It merges
 * only comments whose ids are new, advances the paging offset, and hands the shared group to a
 * weakly held Listener on the main thread. A volatile flag blocks overlapping loads until the
 * background work finishes. CommentUpdater edits the same group in place by replacing, deleting or
 * inserting entries, sums the change in comment count, and delivers the group again on commit.
 */
package com.ss.android.application.article.detail.newdetail.comment;

import android.content.Context;

import com.ss.android.application.app.core.ArticleDataManager;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentGroupFilter;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentRequest;
import com.ss.android.framework.retrofit.ApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.threadpool.ThreadPool;
import com.ss.android.network.utils.NetworkErrorUtils;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;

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

public class CommentDataLoader {
    /**
     * Accumulates every page merged so far. Its offset is sent as the next page offset, and the
     * same instance is passed to the listener and edited by CommentUpdater, so the worker thread
     * and the updater's caller share it.
     */
    private CommentGroupFilter mGroup = new CommentGroupFilter();
    private Context mContext;
    private SpipeItem mItem;
    /**
     * Held weakly so a pending request does not keep the listener alive; results that arrive after
     * it is collected or while it is inactive are dropped.
     */
    private WeakReference<Listener> mListener;
    /**
     * Volatile because createObservable sets and clears it on the worker thread, while load()
     * reads it on the calling thread.
     */
    private volatile boolean mLoading;
    /**
     * Number of entries in mGroup.items for which CommentItem.isVisible holds, kept in step by the
     * load path and by each updater method.
     */
    private int mVisibleCount;

    public CommentDataLoader(Context context, SpipeItem item, Listener listener) {
        // Keeping only the application context avoids holding a shorter-lived context across
        // background requests.
        this.mContext = context.getApplicationContext();
        this.mItem = item;
        this.mListener = new WeakReference(listener);
    }

    public void load() {
        // A call made while a request is in flight does nothing; no second page is queued.
        if (!this.mLoading) {
            this.mLoading = true;
            // The work runs on the ThreadPool scheduler set in createObservable; observeOn moves
            // onNext and onError back to the main thread, where the listener is called.
            createObservable(this.mItem, this.mContext).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommentGroupFilter>() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                    // Only CommentLoadException carries a code; any other throwable that reaches
                    // here is dropped without telling the listener.
                    if (CommentLoadException.class.isInstance(e)) {
                        Listener listener = (Listener) CommentDataLoader.this.mListener.get();
                        if (listener != null && listener.isActive()) {
                            listener.onError(((CommentLoadException) e).errorCode);
                        }
                    }
                }

                public void onNext(CommentGroupFilter group) {
                    CommentDataLoader.this.deliverResult(group);
                }
            });
        }
    }

    private Observable<CommentGroupFilter> createObservable(SpipeItem item, final Context context) {
        // Built when load() is called, so the page is requested from the value mGroup.offset has
        // at that moment.
        final CommentRequest request = new CommentRequest(0, item,
                1, this.mGroup.offset, 20, 0, true);
        return Observable.create(new Observable.OnSubscribe<CommentGroupFilter>() {

            @Override
            public void call(Subscriber<? super CommentGroupFilter> t) {
                // The flag is already set in load(), so a second load() made before the work
                // starts is blocked. It is cleared on both the success and the error path.
                CommentDataLoader.this.mLoading = true;
                int errorCode;
                if (CommentDataLoader.this.fetchComments(context, request)) {
                    // Keeps the item and the stored article record in step with the server total
                    // whenever it changed.
                    if (request.item.mCommentCount != request.totalCount) {
                        request.item.mCommentCount = request.totalCount;
                        ArticleDataManager.getInstance(context).updateCommentCount(request.item.mGroupId, request.item.mItemId,
                                request.totalCount);
                    }
                    // Only comments whose ids are not already held are appended, so overlapping
                    // pages do not duplicate entries.
                    List<CommentItem> newItems =
                            CommentDataLoader.diffNewComments(CommentDataLoader.this.mGroup.items,
                                    request.cachedGroup.items);
                    CommentDataLoader.this.mGroup.items.addAll(newItems);
                    CommentDataLoader.this.mVisibleCount += CommentDataLoader.countVisible(newItems);
                    CommentGroupFilter group = CommentDataLoader.this.mGroup;
                    // The offset moves by the number of comments actually added, not the number
                    // fetched: a page of 20 with 3 already held adds 17, moving the offset from 20
                    // to 37.
                    group.offset += newItems.size();
                    CommentDataLoader.this.mGroup.hasMore = request.cachedGroup.hasMore;
                    CommentDataLoader.this.mGroup.totalCount = request.totalCount;
                    // The shared group itself is emitted, not a copy.
                    t.onNext(CommentDataLoader.this.mGroup);
                    t.onCompleted();
                } else {
                    // request error 12 (no network) is reported as 1, anything else as 2
                    if (request.errorCode == 12) {
                        errorCode = 1;
                    } else {
                        errorCode = 2;
                    }
                    t.onError(new CommentLoadException(errorCode));
                }
                CommentDataLoader.this.mLoading = false;
            }
        }).subscribeOn(ThreadPool.getScheduler());
    }

    private boolean fetchComments(Context context, CommentRequest request) {
        // Default code kept when the body is empty or its message is not success; a thrown
        // exception replaces it with the code from NetworkErrorUtils.
        int errorCode = 18;
        try {
            boolean offline = false;
            try {
                offline = !NetworkUtils.isNetworkAvailable(context);
            } catch (Exception ignored) {
                // a failing connectivity check does not stop the request
            }
            if (offline) {
                // 12 marks no network, which call() turns into listener code 1.
                request.errorCode = 12;
                return false;
            }
            String requestUrl = SocialAccountManager.COMMENT_LIST_URL;
            StringBuilder urlBuilder = new StringBuilder(requestUrl);
            // The query carries group id, item id, aggregation type, page size, offset and sort
            // type, all taken from the request.
            urlBuilder.append("?group_id=").append(request.item.mGroupId);
            if (request.item != null) {
                urlBuilder.append("&item_id=").append(request.item.mItemId);
                urlBuilder.append("&aggr_type=").append(request.item.mAggrType);
            }
            urlBuilder.append("&count=").append(request.count);
            urlBuilder.append("&offset=").append(request.offset);
            urlBuilder.append("&sort=").append(request.sortType);
            String response = ApiClient.getInstance().executeGet(urlBuilder.toString());
            // A null or empty body falls through to return false with the default code.
            if (response != null && response.length() != 0) {
                JSONObject retObject = new JSONObject(response);
                // getString throws if message is absent, and the outer catch converts that into an
                // error code.
                String retStatus = retObject.getString("message");
                if ("success".equals(retStatus)) {
                    CommentGroupFilter cachedGroup = new CommentGroupFilter();
                    JSONObject dataObj = retObject.optJSONObject("data");
                    parseComments(dataObj.optJSONArray("data"), cachedGroup.items, request.groupId);
                    cachedGroup.hasMore = AbsApiThread.getHasMore(dataObj, false);
                    // A missing total_count becomes -1.
                    request.totalCount = dataObj.optInt("total_count", -1);
                    request.loading = false;
                    // The parsed page is attached to the request only when sortType is 1.
                    if (request.sortType == 1) {
                        request.cachedGroup = cachedGroup;
                    }
                    return true;
                }
                Logger.d("snssdk", "get_comments status: " + retStatus);
            }
        } catch (Throwable th) {
            // Network and parsing failures both land here and are mapped to a request error code.
            errorCode = NetworkErrorUtils.getErrorCode(context, th);
        }
        request.errorCode = errorCode;
        return false;
    }

    /**
     * Appends one CommentItem per array element to comments, in array order; a null array adds
     * nothing. A non-object element makes getJSONObject throw, which stops the rest of the parse.
     */
    private static void parseComments(JSONArray data, List<CommentItem> comments,
                                      long groupId) throws JSONException {
        if (data != null) {
            int N = data.length();
            for (int i = 0; i < N; i++) {
                JSONObject commentJson = data.getJSONObject(i);
                CommentItem item = new CommentItem();
                item.updateFromJson(commentJson);
                // Items the server left without a positive group id take the request's group id.
                if (item.mGroupId <= 0) {
                    item.mGroupId = groupId;
                }
                comments.add(item);
            }
        }
    }

    /**
     * Returns, in newList order, the items whose mId is neither in oldList nor earlier in newList:
     * old ids {1,2} and new ids {2,3,3,4} give [3,4]. A null or empty newList gives an empty list,
     * and a null oldList counts as empty.
     */
    public static List<CommentItem> diffNewComments(List<CommentItem> oldList,
                                                    List<CommentItem> newList) {
        List<CommentItem> diff = new ArrayList<>();
        if (newList != null && !newList.isEmpty()) {
            if (oldList == null) {
                oldList = new ArrayList();
            }
            // The map serves as an id set; the shared value is never read.
            Object dummy = new Object();
            Map<Long, Object> oldMap = new HashMap();
            for (CommentItem item : oldList) {
                oldMap.put(item.mId, dummy);
            }
            for (CommentItem item2 : newList) {
                if (!oldMap.containsKey(item2.mId)) {
                    oldMap.put(item2.mId, dummy);
                    diff.add(item2);
                }
            }
        }
        return diff;
    }

    /**
     * Counts items that pass CommentItem.isVisible; null or empty input gives 0.
     */
    public static int countVisible(List<CommentItem> comments) {
        int count = 0;
        if (comments != null && comments.size() != 0) {
            for (CommentItem comment : comments) {
                if (CommentItem.isVisible(comment)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Shared by the load path and CommentUpdater.commit; delivery is skipped when the listener is
     * gone or reports itself inactive.
     */
    private void deliverResult(CommentGroupFilter group) {
        Listener listener = (Listener) this.mListener.get();
        if (listener != null && listener.isActive()) {
            listener.onLoaded(group);
        }
    }

    /**
     * Each updater keeps its own running delta, so a new one starts from zero.
     */
    public CommentDataLoader.CommentUpdater createUpdater() {
        return new  CommentDataLoader.CommentUpdater();
    }

    /**
     * Load results and load errors arrive on the main thread; onError receives 1 for no network or
     * 2 for any other failure.
     */
    public interface Listener {
        boolean isActive();

        void onError(int i);

        void onLoaded(CommentGroupFilter commentGroupFilter);
    }

    /**
     * Batches in-place edits to the loader's group. Each method returns this so calls can be
     * chained, and nothing reaches the listener until commit().
     */
    public class CommentUpdater {
        /**
         * Running sum of comment-count changes across all calls on this updater; commit does not
         * reset it.
         */
        private int mCountDelta;
        /**
         * Ids replaced by update(). The set is never cleared, so after one replacement every later
         * commit delivers.
         */
        private Set<Long> mUpdatedIds = new HashSet();

        public CommentDataLoader.CommentUpdater update(CommentItem item) {
            if (item != null) {
                // The list stores a copy, so later changes to the caller's item are not seen.
                CommentItem latest = new CommentItem(item);
                int countDelta = 0;
                ListIterator<CommentItem> it = CommentDataLoader.this.mGroup.items.listIterator();
                long removedParentId = -1;
                while (it.hasNext()) {
                    CommentItem cur = (CommentItem) it.next();
                    if (cur != null) {
                        if (latest.mId == cur.mId) {
                            // A stored mCommentCount of 5 and a new one of 7 give +2; if several
                            // entries match, the last one sets the value.
                            countDelta = latest.mCommentCount - cur.mCommentCount;
                            // A negative count on the new item means delete: the entry is dropped
                            // and its id is remembered so that replies to it are removed too.
                            if (latest.mCommentCount < 0) {
                                it.remove();
                                if (CommentItem.isVisible(cur) && CommentDataLoader.this.mVisibleCount > 0) {
                                    CommentDataLoader.this.mVisibleCount--;
                                }
                                removedParentId = latest.mId;
                                continue;
                            } else {
                                it.set(latest);
                                this.mUpdatedIds.add(Long.valueOf(latest.mId));
                            }
                        }
                        // Only replies that come after the deleted comment in list order are
                        // removed, and they do not change countDelta.
                        if (removedParentId > 0 && cur.mReplyId == removedParentId) {
                            it.remove();
                            if (CommentItem.isVisible(cur) && CommentDataLoader.this.mVisibleCount > 0) {
                                CommentDataLoader.this.mVisibleCount--;
                            }
                        }
                    }
                }
                this.mCountDelta += countDelta;
            }
            return this;
        }

        public CommentDataLoader.CommentUpdater remove(long id) {
            if (!CommentDataLoader.this.mGroup.items.isEmpty()) {
                int countDelta = 0;
                // Walking backwards keeps the indices of entries not yet visited valid after a
                // removal.
                for (int i = CommentDataLoader.this.mGroup.items.size() - 1; i >= 0; i--) {
                    CommentItem item = (CommentItem) CommentDataLoader.this.mGroup.items.get(i);
                    // Removes the comment and its direct replies, each counting -1, so a comment
                    // with two replies gives -3.
                    if (item != null && (item.mId == id || item.mReplyId == id)) {
                        CommentDataLoader.this.mGroup.items.remove(item);
                        if (CommentItem.isVisible(item)) {
                            CommentDataLoader.this.mVisibleCount--;
                        }
                        countDelta--;
                    }
                }
                this.mCountDelta += countDelta;
            }
            return this;
        }

        public CommentDataLoader.CommentUpdater insert(int index, CommentItem item) {
            // index must lie between 0 and the list size, otherwise List.add throws.
            CommentDataLoader.this.mGroup.items.add(index, item);
            if (CommentItem.isVisible(item)) {
                CommentDataLoader.this.mVisibleCount++;
            }
            this.mCountDelta++;
            return this;
        }

        public CommentDataLoader.CommentUpdater commit() {
            // Delivers only when something changed. Because mCountDelta is cumulative, a later
            // commit delivers again if any earlier call changed the count.
            if (this.mCountDelta != 0 || this.mUpdatedIds.size() > 0) {
                CommentDataLoader.this.deliverResult(CommentDataLoader.this.mGroup);
            }
            return this;
        }

        public int getCountDelta() {
            return this.mCountDelta;
        }
    }

    /**
     * Carries the listener code chosen in call(): 1 for no network, 2 for anything else.
     */
    public class CommentLoadException extends RuntimeException {
        final int errorCode;

        public CommentLoadException(int code) {
            this.errorCode = code;
        }
    }
}
