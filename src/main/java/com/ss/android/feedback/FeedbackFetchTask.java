/*
 * Runs one background job per instance in one of two modes, chosen by the constructor. A
 * FeedbackQuery job pulls feedback pages from the server into the NetworkService store, then reads
 * stored items back into the query. A FeedbackDraft job posts a draft as JSON plus an image file
 * and stores any items the server returns. Each job ends by sending one message to the given
 * MessageHandler2: what 10 on success and 11 on failure, with arg1 holding 0 or an error code.
 * Fetch messages also carry the query as obj, which FeedbackFragment uses to match replies to
 * requests.
 */
package com.ss.android.feedback;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.feedback.FeedItem;
import com.ss.android.application.app.feedback.FeedbackQuery;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.common.applog.AppLog;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackFetchTask extends BackgroundTask {
    private static final String feedbackUrl = AppApiUrls.feedbackListUrl;
    private static final String submitUrl = AppApiUrls.postMessageUrl;
    private final Context context;
    private FeedbackQuery queryParams;
    private final MessageHandler2 handler;
    private HttpRequestBase[] activeRequest;
    private FeedbackDraft draft;
    private boolean cancelled;
    private NetworkService networkService;
    /**
     * True for the query constructor, false for the draft constructor; run() branches on it.
     */
    private boolean fetchMode;

    public FeedbackFetchTask(MessageHandler2 handler, Context context, FeedbackQuery query) {
        this.activeRequest = new HttpRequestBase[1];
        this.cancelled = false;
        this.fetchMode = true;
        this.handler = handler;
        // The application context is kept, so the task holds no reference to the screen that
        // created it.
        this.context = context.getApplicationContext();
        this.queryParams = query;
    }

    public FeedbackFetchTask(MessageHandler2 handler, Context context, FeedbackDraft draft) {
        this.activeRequest = new HttpRequestBase[1];
        this.cancelled = false;
        this.fetchMode = true;
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.draft = draft;
        // The draft constructor selects submit mode. queryParams stays null, so dispatchRequest
        // must not run for this instance.
        this.fetchMode = false;
    }

    @Override
    public void run() {
        // Every helper below uses networkService, so this assignment must come before either
        // branch.
        this.networkService = NetworkService.getInstance();
        if (this.fetchMode) {
            this.dispatchRequest();
        } else {
            this.submitFeedback();
        }
    }

    /**
     * Query types: 1 loads from scratch and clears the store, 2 and 3 load newer pages, 4 loads
     * newer and then older pages, and 5 only reads the store. Types 2 and 3 read stored items even
     * when the network step failed; type 4 reads them only after the newer pages succeed. An
     * unknown type gives code 18.
     */
    private void dispatchRequest() {
        int handleResult = 0;
        if (this.queryParams.queryType == 2) {
            handleResult = this.loadNewerPages();
            this.queryParams.items = this.networkService.queryNewerItems(false, this.queryParams.minId);
        } else if (this.queryParams.queryType == 3) {
            handleResult = this.loadNewerPages();
            this.queryParams.items = this.networkService.queryItems(0L, this.queryParams.minId, -1, null);
            this.queryParams.defaultItems = this.networkService.queryDefaultItems();
        } else if (this.queryParams.queryType == 5) {
            this.queryParams.items = this.networkService.queryItems(0L, 0L, -1, null);
            this.queryParams.defaultItems = this.networkService.queryDefaultItems();
        } else if (this.queryParams.queryType == 4) {
            handleResult = this.loadNewerPages();
            if (handleResult == 0) {
                handleResult = this.loadOlderPages();
                this.queryParams.items = this.networkService.queryItems(0L, 0L, -1, null);
                this.queryParams.defaultItems = this.networkService.queryDefaultItems();
            }
        } else if (this.queryParams.queryType == 1) {
            handleResult = this.loadFirstPage();
            this.queryParams.items = this.networkService.queryItems(0L, 0L, -1, null);
            this.queryParams.defaultItems = this.networkService.queryDefaultItems();
        } else {
            handleResult = 18;
        }

        // Any non-zero code becomes message 11, which FeedbackFragment handles as a failure.
        int feedbackFetchStatus = handleResult == 0 ? 10 : 11;
        Message msg = this.handler.obtainMessage(feedbackFetchStatus);
        msg.obj = this.queryParams;
        msg.arg1 = handleResult;
        this.handler.sendMessage(msg);
    }

    /**
     * Status starts at 11 and turns 10 only when the server answers "success". handleResult
     * becomes 18 for a missing or failed body, 105 for session_expired, or an exception-mapped
     * code.
     */
    private void submitFeedback() {
        int handleResult = 0;
        int feedbackStatus = 11;
        try {
            JSONObject json;
            String responseStr;
            // new File(null) throws, so a missing path becomes an empty one.
            if (this.draft.imagePath == null) {
                this.draft.imagePath = "";
            }

            File image = new File(this.draft.imagePath);

            json = null;

            // Any exception while building the JSON drops it, and the submit reports code 18.
            try {
                json = new JSONObject();
                json.put("appkey", this.draft.appKey);
                if (!TextUtils.isEmpty(this.draft.content)) {
                    json.put("content", this.draft.content);
                }

                if (!StringUtils.isEmpty(this.draft.contact)) {
                    json.put("contact", this.draft.contact);
                }

                if (!StringUtils.isEmpty(this.draft.reportType)) {
                    json.put("report_type", this.draft.reportType);
                }

                if (!StringUtils.isEmpty(this.draft.reportContent)) {
                    json.put("report_content", this.draft.reportContent);
                }

                // Sent as a string, and only for a positive id.
                if (this.draft.userId > 0L) {
                    json.put("user_id", String.valueOf(this.draft.userId));
                }

                if (!StringUtils.isEmpty("")) {
                    json.put("image_uri", "");
                }

                if (!StringUtils.isEmpty(this.draft.questionId)) {
                    json.put("question_id", this.draft.questionId);
                }

                json.put("device", Build.MODEL);
                json.put("app_version", "8.3.0");
                responseStr = NetworkUtils.getNetworkTypeName(this.context);
                if (responseStr != null) {
                    json.put("network_type", responseStr);
                }

                responseStr = AppLog.getRomVersion();
                // The ROM string is omitted when it is 30 characters or longer.
                if (responseStr != null && responseStr.length() < 30) {
                    json.put("rom", responseStr);
                }
            } catch (Exception e) {
                json = null;
            }

            if (json == null || StringUtils.isEmpty(json.toString())) {
                handleResult = 18;
            } else {
                HashMap paraMap = new HashMap();
                paraMap.put("data", json.toString());
                // The whole JSON goes in one "data" form field next to the image file.
                responseStr = NetApiClient.getInstance().postFile(submitUrl, image, null, paraMap);
                if (!StringUtils.isEmpty(responseStr)) {
                    JSONObject response = new JSONObject(responseStr);
                    String message = response.optString("message");
                    JSONObject data = response.optJSONObject("data");
                    if ("success".equals(message)) {
                        // Success is set before the list is parsed. Errors in the returned list
                        // are swallowed, and the submit still reports success.
                        feedbackStatus = 10;

                        try {
                            JSONArray items = data.getJSONArray("list");
                            List<FeedItem> itemList = new ArrayList();

                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject jsonObject = items.getJSONObject(i);
                                long id = jsonObject.optLong("id", -1L);
                                // Entries without a positive id are skipped.
                                if (id > 0L) {
                                    FeedItem feedItem = new FeedItem(id);
                                    feedItem.extractFields(jsonObject);
                                    itemList.add(feedItem);
                                }
                            }

                            if (!itemList.isEmpty()) {
                                this.networkService.insertItems(itemList);
                            }
                        } catch (Exception ignored) {
                        }
                    } else if (data != null && "session_expired".equals(data.optString("name"))) {
                        handleResult = 105;
                    } else {
                        handleResult = 18;
                    }
                } else {
                    handleResult = 18;
                }
            }
        } catch (Throwable e) {
            handleResult = NetworkServiceHelper.mapExceptionToErrorType(this.context, e);
            Logger.logException("FeedbackThread2", "sumbit feedback error=" + e, e);
        }

        // This message carries no obj, so FeedbackFragment's handleMessage ignores it.
        if (!this.cancelled) {
            Message msg = this.handler.obtainMessage(feedbackStatus);
            msg.arg1 = handleResult;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Starts at no lower or upper bound and clears the store only after every page loaded.
     */
    private int loadFirstPage() {
        return this.loadPages(0L, 0L, true);
    }

    /**
     * The upper bound comes from the store's boundary id for true; paging stops once ids fall to
     * it.
     */
    private int loadNewerPages() {
        return this.loadPages(0L, this.networkService.getBoundaryId(true), false);
    }

    /**
     * Paging starts from the store's boundary id for false, with no upper bound.
     */
    private int loadOlderPages() {
        return this.loadPages(this.networkService.getBoundaryId(false), 0L, false);
    }

    /**
     * Requests pages of 50, using the last parsed item's id as the next min_id. itemList
     * accumulates across pages, so the size check stops only when nothing arrived at all. For
     * example, with maxOffset 500, a page ending at id 480 fails 500 < 480 and ends the loop. With
     * maxOffset 0, paging runs until the server reports no more.
     */
    private int loadPages(long minOffset, long maxOffset, boolean doPostProcess) {
        long lastMinId;
        long curMinId;
        List<FeedItem> itemList = new ArrayList();
        List<FeedItem> defaultList = new ArrayList();
        lastMinId = -1L;
        curMinId = minOffset;

        FeedbackQuery reqParams;
        int handleResult;
        // keep paging until a page repeats, the bound is reached or the server has no more
        do {
            reqParams = new FeedbackQuery(this.queryParams.appKey, curMinId, maxOffset, 50);
            handleResult = this.requestPage(itemList, defaultList, reqParams);
            if (handleResult != 0) {
                break;
            }

            if (itemList.size() <= 0) {
                break;
            }

            // The id of the last item parsed so far becomes the next page's min_id.
            long lastId = itemList.get(itemList.size() - 1).id;
            // Stops if the server returns the same last id again, which would otherwise loop
            // forever.
            if (lastMinId == lastId) {
                break;
            }

            lastMinId = lastId;
            curMinId = lastId;
        } while (maxOffset < curMinId && reqParams.hasMore);
        // A failed full reload keeps the old rows, because clearing needs both the flag and
        // success.
        if (doPostProcess && handleResult == 0) {
            this.networkService.clearItems();
        }

        // Pages fetched before a failure are still stored.
        this.networkService.insertItems(itemList);
        this.networkService.insertItems(defaultList);
        return handleResult;
    }

    /**
     * Appends parsed items to itemList and any default item to defaultList. It returns 0, 18, 105
     * or an exception-mapped code, and sets query.hasMore. For example, appKey k, count 50, minId
     * 0 and maxId 300 give "?appkey=k&count=50&max_id=300".
     */
    private int requestPage(List<FeedItem> itemList, List<FeedItem> defaultList, FeedbackQuery query) {
        try {
            StringBuilder baseUrl = new StringBuilder(feedbackUrl);
            baseUrl.append("?appkey=");
            baseUrl.append(query.appKey);
            if (query.count > 0) {
                baseUrl.append("&count=");
                baseUrl.append(query.count);
            }

            if (query.minId > 0L) {
                baseUrl.append("&min_id=");
                baseUrl.append(query.minId);
            }

            if (query.maxId > 0L) {
                baseUrl.append("&max_id=");
                baseUrl.append(query.maxId);
            }


            String url = baseUrl.toString();
            String responseStr = NetApiClient.getInstance().getPlain(url);
            if (StringUtils.isEmpty(responseStr)) {
                return 18;
            }
            JSONObject response = new JSONObject(responseStr);
            String message = response.optString("message");
            if (!"success".equals(message)) {
                JSONObject data = response.optJSONObject("data");
                // A missing data object throws here; the catch below maps the exception.
                if ("session_expired".equals(data.optString("name"))) {
                    return 105;
                } else {
                    return 18;
                }
            } else {
                JSONObject data = response.optJSONObject("data");
                JSONArray items = data.optJSONArray("list");
                int listSize = items.length();
                // When has_more is absent or null, a full page means more. With count 50, 50 items
                // give true and 37 give false.
                if (response.isNull("has_more")) {
                    query.hasMore = listSize >= query.count;
                } else {
                    query.hasMore = response.optBoolean("has_more", false);
                }

                for (int i = 0; i < listSize; ++i) {
                    JSONObject jsonObject = items.optJSONObject(i);
                    long id = jsonObject.optLong("id", -1L);
                    if (id > 0L) {
                        FeedItem item = new FeedItem(id);
                        item.extractFields(jsonObject);
                        itemList.add(item);
                    }
                }

                // At most one default item per page. Its id defaults to 0 and is not filtered.
                // Type 2 makes the adapter show it with the server layout.
                JSONObject defaultJson = data.optJSONObject("default_item");
                if (defaultJson != null) {
                    long id = defaultJson.optLong("id", 0L);
                    FeedItem item = new FeedItem(id);
                    item.extractFields(defaultJson);
                    item.viewType = 2;
                    item.itemType = 2;
                    defaultList.add(item);
                }

                return 0;
            }
        } catch (Throwable e) {
            Logger.e("FeedbackThread2", "get feedback list error:" + e);
            return NetworkServiceHelper.mapExceptionToErrorType(this.context, e);
        }
    }
}
