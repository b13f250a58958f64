/*
 * Sends follow and unfollow requests through the SubscribeManager singleton and passes the outcome
 * to one listener, and also provides static helpers that fill article tracking fields.
 * sendFollowRequest checks the Context, network and state, then builds a SourceSubscription from
 * the FollowState and calls toggleSubscribe. Its boolean return tells only whether the request was
 * handed off; the outcome arrives later through the listener. The static helpers fill empty
 * article class and subclass with "unknown".
 */
package com.ss.android.application.app.nativeprofile.follow;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.common.utility.collection.WeakHandler;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.application.social.FollowState;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowRequestManager implements WeakHandler.IHandler {

    private SubscribeManager subscribeManager;
    /**
     * Only one listener is kept; setListener replaces any earlier one, and results are dropped
     * while it is null.
     */
    private FollowStateListener listener;

    public FollowRequestManager(Context context) {
        subscribeManager = SubscribeManager.getInstance();
    }

    /**
     * Returns false with no request sent when the Context is null, the network is down (after a
     * toast) or the state is null. true only means toggleSubscribe was called.
     */
    public boolean sendFollowRequest(FollowState state, boolean newFollowedState, Context context) {
        if (context == null || subscribeManager == null) {
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.show(R.string.ss_error_no_connections, Toast.LENGTH_SHORT);
            return false;
        }
        if (null == state) {
            return false;
        }
        return doFollowRequest(state.userId, state.title, state.link, state.content,
                state.isLogin, newFollowedState);
    }

    /**
     * Maps FollowState fields onto the subscription: title is the name, link the icon, content the
     * description, and the old flag is stored as subscribed 1 or 0.
     */
    private boolean doFollowRequest(final long userId, final String nickName, final String avatarUrl,
            String description, final boolean oldFollowState, final boolean followState) {

        SourceSubscription subscription = new SourceSubscription();
        subscription.setDescription(description);
        subscription.setIconUrl(avatarUrl);
        subscription.setSourceId(userId);
        subscription.setSourceName(nickName);
        subscription.setSubscribed(oldFollowState ? 1 : 0);
        subscribeManager.toggleSubscribe(followState, subscription, new SubscribeContract.SubscribeCallback() {
            @Override
            public void onChange(boolean followResult, long uid, boolean hasFollowed) {
                if (listener != null) {
                    // A normal change is never marked as a safety failure.
                    listener.onFollowResult(followResult, false, uid, hasFollowed);
                }
            }

            @Override
            public void onRefresh() {
                // onRefresh is reported as a failed request with the safety flag set, using the
                // user id and the requested state from this call, not values from the callback.
                ToastUtil.show(R.string.buzz_follow_private_accout_request_toast, Toast.LENGTH_SHORT);
                if (listener != null) {
                    listener.onFollowResult(false, true, userId, followState);
                }
            }
        });

        return true;
    }

    /**
     * A null params does nothing. Empty class or subclass becomes "unknown"; for example, an empty
     * article class with group 5 stores "unknown" and 5.
     */
    public static void fillStatisticParams(EventParams params,
            String articleClass,
            String imprId,
            long groupId,
            long itemId,
            String articleSubClass) {

        if (params == null) {
            return;
        }
        if (TextUtils.isEmpty(articleClass)) {
            articleClass = "unknown";
        }
        if (TextUtils.isEmpty(articleSubClass)) {
            articleSubClass = "unknown";
        }

        params.putString("article_class", articleClass);
        params.putString("impr_id", imprId);
        params.putLong("item_id", itemId);
        params.putString("article_sub_class", articleSubClass);
        params.putLong("group_id", groupId);
    }

    /**
     * Builds the JSON keys that ProfileIntentBuilder also adds to "log_extra_v1". For example,
     * class "news", subclass "" and item 7 give "Article Class":"news",
     * "article_sub_class":"unknown", "Item ID":7.
     */
    public static String buildStatisticJson(String articleClass,
            String imprId,
            long groupId,
            long itemId,
            String articleSubClass) {

        if (TextUtils.isEmpty(articleClass)) {
            articleClass = "unknown";
        }
        if (TextUtils.isEmpty(articleSubClass)) {
            articleSubClass = "unknown";
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("Article Class", articleClass);
            obj.put("Impr ID", imprId);
            obj.put("Item ID", itemId);
            obj.put("article_sub_class", articleSubClass);
            obj.put("Group ID", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public void setListener(FollowStateListener listener) {
        this.listener = listener;
    }

    public interface FollowStateListener {
        void onFollowResult(boolean success, boolean isSafetyFailed, long userId, boolean isFollow);
    }

    /**
     * Empty: messages sent to this handler have no effect.
     */
    @Override
    public void handleMsg(Message msg) {

    }
}
