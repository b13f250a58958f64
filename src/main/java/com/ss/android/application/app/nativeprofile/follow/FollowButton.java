/*
 * A follow/unfollow text button for one user, showing "Following" or "Follow" with matching color
 * and selected state. Its FollowState comes from bindStatus or bindArticle; a throttled click
 * shows a spinner, reports a click event, waits for sign-in through runAfterAuth, then asks
 * FollowRequestManager to toggle the follow. The result returns through onFollowResult, and
 * changes made elsewhere arrive through onSubscribeChanged from the SubscribeManager singleton.
 * When a recommend card is set as click interceptor, it can take over both result and change
 * handling for this button. FollowState.isLogin is used throughout as the followed flag.
 */
package com.ss.android.application.app.nativeprofile.follow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.nativeprofile.NativeProfileRecommendCard;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.social.FollowState;
import com.ss.android.buzz.ContextUtilsKt;
import com.ss.android.buzz.event.StatisticEvents;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowButton extends SSTextView
        implements FollowRequestManager.FollowStateListener, AbsSubscribeManager.OnSubscribeChangedListener {


    /**
     * Color resource ids, not color values; updateFollowState resolves them through
     * ContextCompat.getColor.
     */
    private int unfollowedColor = R.color.white;
    private int followingColor = R.color.C3_test;
    private Context context;
    private FollowActionCallback followCallback;

    public interface FollowActionCallback {
        void onFollowClick(FollowState followStatus);

        boolean onFollowChanged(boolean isSubscibeError, FollowState followStatus);
    }

    public void setFollowActionCallBackListener(FollowActionCallback mFollowCallback) {
        followCallback = mFollowCallback;
    }

    /**
     * Null until bindStatus or bindArticle; while null, clicks, results and subscribe changes are
     * ignored.
     */
    private FollowState followStatus;
    private FollowRequestManager followRequester;
    private CircularProgressView progressView;
    private EventParams eventParamHelper;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Registers this view with both the request manager and the SubscribeManager singleton, so it
     * is told of follow changes made from any screen.
     */
    private void init() {
        setupClick();
        followRequester = new FollowRequestManager(context);
        followRequester.setListener(this);
        SubscribeManager.getInstance().addListener(this);
    }

    private void setupClick() {
        setClickable(true);
        setOnClickListener(new FollowClickListener(350L));
        // followStatus is still null during construction, so the button always starts in the
        // not-followed look.
        updateFollowState(followStatus != null && followStatus.isLogin);
    }

    public void setProgressView(CircularProgressView progress) {
        progressView = progress;
    }

    /**
     * Assumes progressView and followStatus are both set; the click handler checks progressView
     * and followStatus before calling it.
     */
    private void showLoading() {
        progressView.setColor(ContextCompat.getColor(context, followStatus.isLogin ? R.color.follow_btn_unselected_pressed : R.color.white));
        setText("");
        ViewUtils.setVisibilitySafely(progressView, VISIBLE);
    }

    private NativeProfileRecommendCard clickInterceptor;

    public void setClickInterceptor(NativeProfileRecommendCard clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public FollowState getStatus() {
        return followStatus;
    }

    /**
     * Hides the spinner, redraws text, color and selected state, re-enables the button and copies
     * the flag into followStatus when one is bound.
     */
    public void updateFollowState(boolean followed) {
        ViewUtils.setVisibilitySafely(progressView, GONE);
        setText(followed ? R.string.subscribe_following : R.string.subscribe_follow);
        setTextColor(ContextCompat.getColor(context, followed ? followingColor : unfollowedColor));
        setSelected(followed);
        setEnabled(true);
        if (null != followStatus) {
            followStatus.isLogin = followed;
        }
        if (null != progressView) {
            progressView.setColor(
                    ContextCompat.getColor(context, followed ? R.color.follow_btn_unselected_pressed : R.color.white));
        }
    }

    /**
     * A null status is ignored; the button is hidden when the status belongs to the signed-in user
     * and shown otherwise.
     */
    public void bindStatus(FollowState status) {
        if (null == status) {
            return;
        }
        if (SocialAccountManager.getInstance().getUserId() == status.userId) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        followStatus = status;
        updateFollowState(followStatus.isLogin);
    }

    /**
     * Reuses the existing state object if there is one; a subscription value of 1 means followed,
     * and the source icon stands in when the author avatar is empty.
     */
    public void bindArticle(Article article) {
        if (null == followStatus) {
            followStatus = new FollowState();
        }
        followStatus.userId = article.mMediaId;
        followStatus.isLogin = (article.mUserSubscription == 1);
        followStatus.link = article.getAuthorAvatarUrl();

        if (null != article.mSubscribeItem) {
            followStatus.title = article.mSubscribeItem.getSourceName();
            if (TextUtils.isEmpty(followStatus.link)) {
                followStatus.link = article.mSubscribeItem.getIconUrl();
            }
            // The state is bound and redrawn before the own-source check, so that check can still
            // hide the button.
            bindStatus(followStatus);
            if (article.mSubscribeItem.getSourceId() == SocialAccountManager.getInstance().getUserId()) {
                setVisibility(GONE);
            }
        } else {
            bindStatus(followStatus);
        }
    }

    public void setEventParamHelper(EventParams mEventParamHelper) {
        eventParamHelper = mEventParamHelper;
    }

    /**
     * The button stays disabled until a result arrives. If the request is refused at once, for
     * example with no network, it is re-enabled, the old state redrawn, and the callback told of
     * failure.
     */
    private void performFollow() {
        if (followStatus == null) {
            return;
        }
        setEnabled(false);
        // The requested state is the opposite of the current one: a followed user gets an unfollow
        // request.
        if (!followRequester.sendFollowRequest(followStatus, !followStatus.isLogin, context)) {
            setEnabled(true);
            updateFollowState(followStatus.isLogin);
            if (null != followCallback) {
                followCallback.onFollowChanged(false, followStatus);
            }
        }
    }

    /**
     * Passes 350 to ThrottledClickListener, so rapid repeat taps reach onSafeClick at most once
     * per interval.
     */
    private class FollowClickListener extends ThrottledClickListener {
        public FollowClickListener(long interval) {
            super(interval);
        }

        @Override
        public void onSafeClick(View v) {
            // Clicks do nothing until a status is bound and its enabled flag is true.
            if (followStatus != null && followStatus.enabled) {
                if (null != progressView) {
                    showLoading();
                }
                if (null != followCallback) {
                    followCallback.onFollowClick(followStatus);
                }
                // The click is reported before sign-in, so it is tracked even if the user never
                // completes authentication.
                reportFollowClick();
                SocialAccountManager.getInstance().runAfterAuth(ContextUtilsKt.findAppCompatActivity(getContext()),
                        "follow", () -> {
                            performFollow();
                            return Unit.INSTANCE;
                        });
            }
        }
    }

    public long getUserId() {
        if (followStatus != null) {
            return followStatus.userId;
        }

        return 0;
    }

    public void setTextColors(int followingColor, int unfollowedColor) {
        this.unfollowedColor = unfollowedColor;
        this.followingColor = followingColor;
        if (followStatus != null) {
            updateFollowState(followStatus.isLogin);
        }
    }

    @Override
    public void onFollowResult(boolean success, boolean isSafetyFailed, long userId, boolean isFollow) {
        // Results for other users are dropped, since every button shares the global subscribe
        // flow.
        if (followStatus == null || userId != followStatus.userId) {
            return;
        }
        // When the recommend card claims this button, it handles the result and this button's own
        // handling is skipped.
        if (clickInterceptor != null && clickInterceptor.isSameButton(this)) {
            clickInterceptor.updateState(success, isSafetyFailed, userId, isFollow);
        } else {
            handleFollowResult(success, isSafetyFailed, userId, isFollow);
        }
    }

    /**
     * On failure the last known state is redrawn, which undoes the spinner. The callback is told
     * in both cases, but a result event is reported only for follow requests, not unfollows.
     */
    public void handleFollowResult(boolean success, boolean isSafetyFailed, long userId, boolean isFollow) {
        if (followStatus == null || userId != followStatus.userId) {
            return;
        }
        setEnabled(true);
        if (success) {
            followStatus.isLogin = isFollow;
            updateFollowState(isFollow);
        } else {
            updateFollowState(followStatus.isLogin);
        }
        if (null != followCallback) {
            followCallback.onFollowChanged(success, followStatus);
        }

        if (isFollow) {
            reportFollowResult(success, isSafetyFailed);
        }
    }

    /**
     * Builds the event's map and merges the log JSON, keeping one impression id under "Impr ID".
     * Order of preference: non-empty recommend-card id, then "impr id", then "impr_id" in the
     * JSON, then the event's scoped "impr_id". For example, JSON {"impr_id":"a"} with no card id
     * becomes {"Impr ID":"a"} and the event's impr_id becomes "a".
     */
    private void combineEventParams(AppEvents.SubscribeSourceBase mLog, String logExtra) {
        String recommendImpressionId = eventParamHelper.getParamScoped(String.class, "recommend_card_impr_id", 2);
        String itemId = eventParamHelper.getParamScoped(String.class, "EVENT_PARAM_ITEM_ID", 2);
        String groupId = eventParamHelper.getParamScoped(String.class, "EVENT_PARAM_GROUP_ID", 2);
        String aggrType = eventParamHelper.getParamScoped(String.class, "EVENT_PARAM_AGGR_TYPE", 2);

        Map<String, String> map = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(recommendImpressionId)) {
            map.put("impr_id", recommendImpressionId);
        }
        if (!TextUtils.isEmpty(itemId)) {
            map.put("Item ID", itemId);
        }
        if (!TextUtils.isEmpty(groupId)) {
            map.put("Group ID", groupId);
        }
        if (!TextUtils.isEmpty(aggrType)) {
            map.put("Aggr Type", aggrType);
        }

        if(!TextUtils.isEmpty(logExtra)){
            try {
                JSONObject tmpJson = new JSONObject(logExtra);
                if (!TextUtils.isEmpty(recommendImpressionId)) {
                    if (tmpJson.has("impr id")) {
                        tmpJson.remove("impr id");
                    }

                    if (tmpJson.has("impr_id")) {
                        tmpJson.remove("impr_id");
                    }
                    tmpJson.put("Impr ID", recommendImpressionId);
                    eventParamHelper.putString("impr_id", recommendImpressionId);
                } else {
                    String imprId = tmpJson.optString("impr id");
                    if (!TextUtils.isEmpty(imprId)) {
                        tmpJson.remove("impr id");
                        tmpJson.put("Impr ID", imprId);
                        eventParamHelper.putString("impr_id", imprId);
                    } else {
                        imprId = tmpJson.optString("impr_id");
                        if (!TextUtils.isEmpty(imprId)) {
                            tmpJson.put("Impr ID", imprId);
                            eventParamHelper.putString("impr_id", imprId);
                            tmpJson.remove("impr_id");
                        } else {
                            tmpJson.put("Impr ID", eventParamHelper.getParamScoped(String.class, "impr_id", 2));
                        }
                    }
                }
                mLog.combineJsonObject(tmpJson);
            } catch (JSONException e) {
                e.printStackTrace();
                mLog.combineJsonObject(logExtra);
            }
        }
        // The map is combined after the JSON, whichever way the JSON was handled.
        mLog.combineMap(map);
    }


    /**
     * Reached only from a click with followStatus set. isSelected still holds the old state here,
     * so a followed button reports an unfollow event and an unfollowed one a follow event, each as
     * two events.
     */
    private void reportFollowClick() {
        if (eventParamHelper == null) {
            return;
        }
        String logExtra = (String) eventParamHelper.getParamScoped("log_extra_v1", 2);
        int profileScope = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
        eventParamHelper.putInt("login_status", profileScope);
        eventParamHelper.putLong("media_id", followStatus.userId);
        if (isSelected()) {
            AppEvents.SubscribeSourceUnfollow mLog = new AppEvents.SubscribeSourceUnfollow();
            mLog.mSubscribeSourceId = String.valueOf(String.valueOf(followStatus.userId));
            mLog.mPosition = eventParamHelper.getParamScoped(String.class, "position", 2);
            mLog.mSource = (String) eventParamHelper.getParamScoped("follow_source", 2);
            combineEventParams(mLog, logExtra);
            EventReporter.reportEvent(mLog);
            EventReporter.reportEvent(mLog.buildV3Unfollow(eventParamHelper));
        } else {
            AppEvents.SubscribeSourceFollow mLog = new AppEvents.SubscribeSourceFollow();
            mLog.mSubscribeSourceId = String.valueOf(String.valueOf(followStatus.userId));
            mLog.mPosition = eventParamHelper.getParamScoped(String.class, "position", 2);
            mLog.mSource = (String) eventParamHelper.getParamScoped("follow_source", 2);
            combineEventParams(mLog, logExtra);
            EventReporter.reportEvent(mLog);
            EventReporter.reportEvent(mLog.buildV3Follow(eventParamHelper));
        }
    }

    /**
     * is_banned is 1 when the failure came from the safety check; the values are stored on the
     * shared event params before the result event is built.
     */
    private void reportFollowResult(boolean success, boolean isSafetyFailed) {
        if (eventParamHelper == null) {
            return;
        }
        String followResult = success ? "success" : "fail";
        eventParamHelper.putInt("is_banned", isSafetyFailed ? 1 : 0);
        eventParamHelper.putString("follow_result", followResult);
        EventReporter.reportEvent(new StatisticEvents.FollowResultEvent(eventParamHelper));
    }

    @Override
    public void onSubscribeChanged(long userId, boolean followed) {
        if (null == followStatus) {
            return;
        }
        if (clickInterceptor != null) {
            clickInterceptor.onFollowChanged(this, userId, followed);
        } else if (userId == followStatus.userId) {
            updateFollowState(followed);
        }
    }

    /**
     * Redraws only when the id matches the bound user; unlike onSubscribeChanged it never goes
     * through the interceptor.
     */
    public void updateSubscribeState(long userId, boolean isFollow) {
        if (null == followStatus) {
            return;
        }
        if (userId == followStatus.userId) {
            updateFollowState(isFollow);
        }
    }
}
