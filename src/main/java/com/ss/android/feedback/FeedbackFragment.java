/*
 * Screen showing the feedback conversation. On start it loads only the local store (query type 5).
 * The first such result chains a network sync, type 4, or type 1 when the last full load is over
 * ten days old. Each request carries an increasing sequence number, and handleMessage drops any
 * reply whose number is no longer current. Accepted results refresh the list, pass it to the
 * adapter after the default items, scroll to the end, mark rows read and raise the stored highest
 * read id. It also forwards picture taps to MyFeedbackActivity and moves the root's bottom margin
 * for the keyboard.
 */
package com.ss.android.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.feedback.FeedItem;
import com.ss.android.application.app.feedback.FeedbackQuery;
import com.ss.android.application.app.mainpage.MainPagePlaceholder;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.GsonHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedbackFragment extends AbsFragment implements FeedbackActionListener, MessageHandler2.MessageCallback {
    public static final String TAG = "i";
    private Context context;
    private String appKey;
    private FeedbackAdapter adapter;
    private List<FeedItem> items = new ArrayList();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View rootView;
    private AppData appSettings;
    /**
     * Incremented before each task starts. Replies whose seq differs are ignored, so only the
     * latest request changes the list.
     */
    private int requestSeq;
    private MessageHandler2 messageHandler = new MessageHandler2(this);
    private FeedbackReadRepository listObserver;
    /**
     * Set while a task runs. refresh() starts nothing while it is true.
     */
    private boolean loading = false;
    private boolean reloadOnResume = false;
    /**
     * Cleared after the first type-5 result, so the network sync is chained only once.
     */
    private boolean firstLoad = true;
    /**
     * Cached on first use by applyBottomMargin.
     */
    private ViewGroup.MarginLayoutParams bottomMarginParams;
    /**
     * Tracks whether the keyboard margin is applied, so raise and reset each act only once per
     * change.
     */
    private boolean keyboardVisible = false;
    private Gson gson = GsonHolder.getGson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_feedback_fragment, container, false);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        this.rootView = view.findViewById(R.id.feedback_root);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.feedback_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new FeedbackAdapter(this.getContext());
        this.adapter.setListener(this);
        this.recyclerView.setAdapter(this.adapter);
        this.listObserver = new FeedbackReadRepository();
        return view;
    }

    /**
     * Arguments are read here, not in onCreateView. appKey stays null when no arguments were
     * given.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.appKey = arguments.getString("key_appkey");
        }

        this.context = this.getActivity();
        this.appSettings = AppData.getInstance();
        this.requestSeq++;
        this.loading = true;

        // Arguments are appKey, min id, max id, count, seq and query type 5, which reads the store
        // without network.
        FeedbackQuery param = new FeedbackQuery(this.appKey, 0L, 0L, -1, this.requestSeq, 5);
        (new FeedbackFetchTask(this.messageHandler, this.context, param)).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.reloadOnResume) {
            this.refresh();
        }

        this.reloadOnResume = false;
    }

    /**
     * Does nothing when detached or while a task is running. Visibility 0 is View.VISIBLE.
     */
    void refresh() {
        if (this.isAdded()) {
            if (this.loading) {
                this.reloadOnResume = false;
            } else {
                ++this.requestSeq;
                this.loading = true;
                ViewUtils.setVisibilitySafely(this.progressBar, 0);
                long minId = 0L;
                if (this.items != null && this.items.size() > 0) {
                    minId = ((FeedItem) this.items.get(this.items.size() - 1)).id;
                }

                FeedbackQuery param = new FeedbackQuery(this.appKey, 0L, minId, -1, this.requestSeq, 5);
                FeedbackFetchTask task = new FeedbackFetchTask(this.messageHandler, this.context, param);
                task.start();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The instanceof check also filters out submit results, which carry no obj.
        if (this.isNotDestroyed()) {
            if (msg.obj instanceof FeedbackQuery) {
                FeedbackQuery param = (FeedbackQuery) msg.obj;
                if (this.requestSeq == param.seq) {
                    if (msg.what == 11) {
                        // The error is toasted unless the code is 19 and rows are already shown.
                        if (msg.arg1 != 19 || this.items.isEmpty()) {
                            ViewUtils.showToast(this.context, this.getString(NetworkServiceHelper.getErrorStringResId(msg.arg1)));
                        }

                        this.loading = false;
                        // Visibility 8 is View.GONE.
                        ViewUtils.setVisibilitySafely(this.progressBar, 8);
                    } else {
                        List list;
                        // Type 3 appends only rows whose ids are not already shown.
                        if (param.queryType == 3) {
                            list = this.mergeItems(this.items, param.items);
                            this.items.addAll(list);
                        } else {
                            // Only types 1, 4 and 5 replace the list; any other type returns here.
                            if (param.queryType != 4 && param.queryType != 5 && param.queryType != 1) {
                                return;
                            }

                            if (param.queryType == 1) {
                                // Records when a full reload succeeded; the ten-day check below
                                // reads this.
                                this.appSettings.setFeedbackTime(System.currentTimeMillis(), this.context);
                            }

                            this.items.clear();
                            this.items.addAll(param.items);
                        }

                        this.loading = false;
                        this.progressBar.setVisibility(8);
                        if (this.firstLoad && param.queryType == 5) {
                            if (NetworkUtils.isNetworkAvailable(this.context)) {
                                ++this.requestSeq;
                                this.loading = true;
                                // Type 4 adds newer and then older pages to the store. Type 1
                                // clears the store and reloads it.
                                int queryType = 4;
                                // reload everything when the last full load is more than ten days old
                                if (System.currentTimeMillis() - this.appSettings.getFeedbackTime() > 864000000L) {
                                    queryType = 1;
                                }

                                FeedbackQuery nextParam = new FeedbackQuery(this.appKey, 0L, 0L, -1, this.requestSeq, queryType);
                                FeedbackFetchTask task = new FeedbackFetchTask(this.messageHandler, this.context, nextParam);
                                task.start();
                            } else {
                                ViewUtils.showToast(this.context, R.string.ss_error_no_connections);
                            }

                            // Cleared even when offline, so later type-5 results do not start a
                            // sync.
                            this.firstLoad = false;
                        }

                        // Default items are shown before the rows, following updateItems' order.
                        this.adapter.updateItems(this.items, param.defaultItems);
                        this.recyclerView.scrollToPosition(this.items.size());
                        if (this.listObserver != null) {
                            this.listObserver.markRead(this.items);
                        }

                        // The last row's id is saved only when it is higher than the stored one.
                        if (this.items != null && this.items.size() > 0) {
                            long maxReadId = ((FeedItem) this.items.get(this.items.size() - 1)).id;
                            if (maxReadId > AppData.getInstance().feedbackState.getDbId()) {
                                AppData.getInstance().feedbackState.updateDbId(BaseApplication.getInstance(), maxReadId);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns only the rows from newItems whose ids are absent from oldItems; the old rows are not
     * included. For example, old ids 1,2 and new ids 2,3 give [3]. When oldItems is empty, all of
     * newItems is returned, so it must be non-null then.
     */
    private List<FeedItem> mergeItems(List<FeedItem> oldItems, List<FeedItem> newItems) {
        List list = new ArrayList();
        if (oldItems != null && oldItems.size() > 0) {
            if (newItems != null && newItems.size() > 0) {
                LinkedHashMap<Long, FeedItem> map = new LinkedHashMap();
                Iterator iterator = oldItems.iterator();

                while (iterator.hasNext()) {
                    FeedItem item = (FeedItem) iterator.next();
                    map.put(item.id, item);
                }

                iterator = newItems.iterator();

                while (iterator.hasNext()) {
                    FeedItem lastItem = (FeedItem) iterator.next();
                    if (!map.containsKey(lastItem.id)) {
                        list.add(lastItem);
                    }
                }
            }

            return list;
        } else {
            list.addAll(newItems);
            return list;
        }
    }

    /**
     * Acts only when hosted by MyFeedbackActivity. An empty payload becomes a one-element JSON
     * array, for example url u gives [{"url":"u"}].
     */
    @Override
    public void onFeedbackAction(String url, String urlPayload, View animSourceView) {
        if (this.isNotDestroyed()) {
            FragmentActivity activity = this.getActivity();
            if (activity instanceof MyFeedbackActivity) {
                if (TextUtils.isEmpty(urlPayload)) {
                    List<FeedbackFragment.UrlPayload> urls = new ArrayList();
                    urls.add(new FeedbackFragment.UrlPayload(url));
                    urlPayload = this.gson.toJson(urls, (new TypeToken<List<FeedbackFragment.UrlPayload>>() {
                    }).getType());
                }

                ((MyFeedbackActivity) activity).showImagePreview(url, urlPayload, animSourceView);
            }
        }
    }

    void resetBottomMargin() {
        if (this.keyboardVisible) {
            this.applyBottomMargin(0);
        }

        this.keyboardVisible = false;
    }

    /**
     * Applies only on the first call while the keyboard margin is off, and only when rows exist.
     * It scrolls to the last adapter row before shifting the root up by height.
     */
    void raiseBottomMargin(int height) {
        if (!this.keyboardVisible) {
            if (this.isAdded() && !this.items.isEmpty()) {
                this.keyboardVisible = true;
                int dstPosition = this.adapter.getItemCount() - 1;
                if (dstPosition < 0) {
                    dstPosition = 0;
                }

                this.recyclerView.scrollToPosition(dstPosition);
                this.applyBottomMargin(height);
            }
        }
    }

    /**
     * Assumes the root's layout params are MarginLayoutParams and reuses the same object on later
     * calls.
     */
    private void applyBottomMargin(int height) {
        if (this.rootView != null) {
            if (this.bottomMarginParams == null) {
                this.bottomMarginParams = (ViewGroup.MarginLayoutParams) this.rootView.getLayoutParams();
            }

            this.bottomMarginParams.bottomMargin = height;
            this.rootView.setLayoutParams(this.bottomMarginParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posts a MainPagePlaceholder event on the default EventBus each time the screen stops.
        EventBus.getDefault().post(new MainPagePlaceholder());
    }

    /**
     * Gson writes this as {"url": ...}, the element shape that onFeedbackAction sends to the
     * preview.
     */
    private static class UrlPayload {
        @SerializedName("url")
        String url;

        public UrlPayload(String url) {
            this.url = url;
        }
    }
}
