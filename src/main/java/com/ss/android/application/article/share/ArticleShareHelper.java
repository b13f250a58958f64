/*
 * Drives an article's share and more-actions panel: showShareDialogForType opens a ShareDialog,
 * and actionListener routes each item click to sharing, favoriting, dislike, report, link copy or
 * feedback. Sharing goes through doShareToPlatform, which builds a share summary, starts the share
 * screen and reports analytics, while shareListener and whatsappShareListener report start,
 * success, failure and cancel. Every report reads and writes one shared EventParams and the
 * currently bound article, so the entry points bind the article first, and setPageRef must run
 * when the constructor received null params. Reports go to the page's reporter while it is still
 * alive, and otherwise to the global EventReporter with source and view params filled in.
 */
package com.ss.android.application.article.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.message.AddOrDeleteDebugEvent;
import com.ss.android.application.app.message.HideArticleEvent;
import com.ss.android.application.app.message.RefreshHomeEvent;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.application.article.detail.DetailFlag;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.dislike.DislikeDialogManager;
import com.ss.android.application.article.dislike.DislikeOptionsManager;
import com.ss.android.application.article.dislike.ui.DislikeCallback;
import com.ss.android.application.article.dislike.ui.DislikeController;
import com.ss.android.application.article.favor.FavoriteState;
import com.ss.android.application.article.feed.model.IntStringPair;
import com.ss.android.application.article.report.CommentReportManager;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.share.base.ShareConfigModel;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.application.social.account.client.facebook.FacebookLoginManager;
import com.ss.android.application.social.TwitterLoginManager;
import com.ss.android.application.subscribe.SubscribeContract;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.buzz.share.ApkShareHelper;
import com.ss.android.buzz.share.FileShareSummary;
import com.ss.android.buzz.timing.TimeWindow;
import com.ss.android.detailaction.DetailActionItem;
import com.ss.android.detailaction.DetailActionParams;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.event.Event;
import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.framework.statistic.event.DislikeConfig;
import com.ss.android.framework.statistic.event.EventNames;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.nativeprofile.ProfileInfoPlaceholder;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareChannelPkgInfo;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.file.AppFileProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ArticleShareHelper {
    /**
     * Held weakly so the helper does not keep the page alive. Once the page is gone, reportEvent,
     * reportShareEventDetail and reportShareResult fall back to the global EventReporter and fill
     * in the source and view params themselves.
     */
    private WeakReference<com.ss.android.application.app.core.EventReporter> pageRef;
    /**
     * The preferred SourceParamProvider for the dislike and report dialogs. When it is unset or
     * cleared, those paths fall back to the activity if the activity implements
     * SourceParamProvider.
     */
    private WeakReference<SourceParamProvider> detailRef;
    /**
     * Receives batch actions for shares, favorites and reports. The share paths and share
     * listeners skip it when it is null.
     */
    private ItemActionManager batchActionHandler;
    private AbsActivity activity;
    private Article article;
    /**
     * Mutable params shared by most reports in this helper. Keys such as share_type, view_tab,
     * platform, favor_position, login_status, follow_source and H5TagName are written into it and
     * stay set for later reports. The dialog, dislike, share-position and report paths work on
     * scoped copies instead.
     */
    private EventParams eventParams;
    private String extraJson;
    /**
     * Selects the reporting shape. 5 uses the user or home share builders and the by-id report, 7
     * the topic share builder, and any other value the V3 event path.
     */
    private int pageType = 1;
    private AppData appConfig;
    private DislikeDialogManager dislikeManager = DislikeDialogManager.getInstance();
    private Dialog dialog;
    private DislikeController dislikeHelper;
    /**
     * Null until a dialog click records article.mUserRepin. It is passed unchanged into
     * HideArticleEvent when the article is hidden after a dislike or a report.
     */
    private Boolean favorState;
    private ViewType shareContext;
    /**
     * 201 turns on the add/delete debug event for action 14. 202 makes dislike and report
     * submissions post RefreshHomeEvent instead of HideArticleEvent.
     */
    private int sourceType;
    private DislikeOptionsManager dislikeConfig;

    public ArticleShareHelper(AbsActivity activity, EventParams eventParams,
                              ItemActionManager batchActionHandler, int sourceType) {
        this.activity = activity;
        // Copied into params scoped to this class, so later puts do not write into the caller's
        // params. A null argument leaves the field null until setPageRef fills it.
        this.eventParams = eventParams == null ? null : new EventParams(eventParams, getClass());
        this.batchActionHandler = batchActionHandler;
        appConfig = AppData.getInstance();
        dislikeHelper = new DislikeController(this.activity, this.batchActionHandler);
        this.sourceType = sourceType;
        dislikeConfig = DislikeOptionsManager.getInstance();
    }

    /**
     * Creates eventParams only if the constructor received null. It derives them from the page's
     * params when a page is given, or starts empty otherwise, so this must run before any action
     * that writes to eventParams.
     */
    public void setPageRef(com.ss.android.application.app.core.EventReporter pageRef) {
        this.pageRef = new WeakReference<>(pageRef);
        if (eventParams == null) {
            if (pageRef != null) {
                eventParams = new EventParams(pageRef.getEventParamHelper(), ArticleShareHelper.class);
            } else {
                eventParams = new EventParams(ArticleShareHelper.class);
            }
        }
    }

    public void setDetailRef(SourceParamProvider detailRef) {
        this.detailRef = new WeakReference<>(detailRef);
    }

    public void setArticle(Article article) {
        this.article = article;
        // Each rebinding rewrites the item id info in the shared params, so reports made
        // afterwards describe this article.
        EventParamUtils.addItemIdInfo(eventParams, this.article);
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void showShareDialog(Article article, ViewType context) {
        showShareDialogForType(article, context, context.getShareType());
    }

    public void showShareDialogForType(Article article, ViewType context, int shareType) {
        // A missing or deleted article, or a destroyed activity, makes this a silent no-op that
        // leaves any earlier dialog and the bound article unchanged.
        if (article == null || article.mDeleted) {
            return;
        }
        if (activity == null || !activity.isNotDestroyed()) {
            return;
        }
        // Only one panel is kept: the previous dialog is dismissed before the new article is
        // bound.
        dismissDialog();
        setArticle(article);

        // The view the panel was opened from: its shares and favorites report it as their source.
        shareContext = context;
        // The dialog gets a scoped copy carrying share_position, plus the shared params. Later
        // dislike clicks read share_position back from this dialog.
        EventParams dialogParams = new EventParams(eventParams, ArticleShareHelper.class);
        dialogParams.putString("share_position", context.getName());
        ShareDialog dialog = ShareDialogFactory
                .createDialog(activity, article, actionListener, dialogParams, eventParams,
                        whatsappShareListener, shareType);
        dialog.show();
        this.dialog = dialog;
    }

    public void dismissDialog() {
        IntentHelper.dismissSafely(dialog);
    }

    private void release() {

    }

    private DetailActionListener<DetailActionItem, ShareDialog> actionListener
            = new DetailActionListener<DetailActionItem, ShareDialog>() {
        @Override
        public void onItemClick(final ShareDialog dialog, View view, DetailActionItem detailActionItem) {
            // If any piece is missing, the click ends without dismissing the dialog.
            if (activity == null || article == null || detailActionItem == null || detailActionItem.params == null || dialog == null) {
                return;
            }
            // The action id chooses the branch. For share ids it is passed on unchanged as the
            // share type, so ids 0–8, 24–27 and 29–31 must match the cases in doShareToPlatform.
            final ShareAction action = detailActionItem.params;
            int actionId = action.getId();
            ShareProvider.getInstance().moveToFront(action);
            // only the plain favorite action dismisses the dialog with a delay
            boolean delayDismiss = false;
            // Stays true only for ids 10, 16, 11 and 17, the dislike and report actions, so only
            // those record favorState for a later HideArticleEvent.
            boolean saveFavorState = true;
            switch (actionId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 24:
                case 25:
                case 26:
                case 27:
                case 29:
                case 30:
                case 31:
                    doShareToPlatform(actionId, shareContext);
                    saveFavorState = false;
                    break;
                // Id 15 clears saveFavorState and falls through into id 9, so it runs the same
                // favorite path. Because delayDismiss takes the cleared flag, id 15 closes the
                // dialog at once, while id 9 keeps the flag true and closes after 300 ms.
                case 15:
                    saveFavorState = false;
                case 9:
                    favorArticle(dialog);
                    delayDismiss = saveFavorState;
                    saveFavorState = false;
                    break;
                case 10:
                case 16:
                    showDislikeDialog(activity);
                    break;
                case 11:
                case 17:
                    showFloatingWindow();
                    break;
                case 12:
                case 13:
                    copyShareLink(activity);
                    saveFavorState = false;
                    break;
                case 14:
                    postItemActionEvent(true);
                    saveFavorState = false;
                    break;
                case 19:
                    release();
                    saveFavorState = false;
                    break;
                case 21:
                    repinFromDetail();
                    saveFavorState = false;
                    break;
                // Id 28 falls through into id 32: it posts the profile placeholder event and then
                // also opens the feedback page.
                case 28:
                    postNativeProfileEvent();
                case 32:
                    openFeedback();
                    saveFavorState = false;
                    break;
                default:
                    saveFavorState = false;
                    break;

            }
            // Dismissal is posted for every id that gets this far, including no-op ids. A 0 ms
            // delay still runs it on a later pass of the view's message queue, after the action
            // above has started.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, delayDismiss ? 300 : 0);

            // Read after the action has run, so it reflects any change that action made to the
            // article's favorite state.
            if (saveFavorState) {
                favorState = article.mUserRepin;
            }
        }
    };

    private void postNativeProfileEvent() {
        EventBus.getDefault().post(new ProfileInfoPlaceholder());
    }

    private void openFeedback() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_new_feedback", false);
        bundle.putString("key_appkey", "YOUR_FEEDBACK_APP_KEY");
        bundle.putString("enter_feedback_position", "feed_more");
        FeedRepository.getInstance().jumpToFeedBackPage(this.activity, bundle);
        // The click is reported only after the jump, and only when both an article and an activity
        // are present. Articles from the left listing (gif or article) are reported as homepage
        // feedback clicks, and all others as feed feedback clicks.
        if (article != null && activity != null) {
            if (!article.isGifLeft() && !article.isArticleLeft()) {
                StatEventParams.FeedMoreFeedbackClickEvent.sendFeedFeedbackClick(article.mGroupId);
            } else {
                StatEventParams.HomepageMoreFeedbackClickEvent.sendHomepageFeedbackClick(article.mGroupId);
            }
        }
    }

    private void postVideoEvent() {
        EventBus.getDefault().post(new VideoPreloader.PreloadTask(article));
    }

    private void postItemActionEvent(boolean addOrDelete) {
        // Only helpers built with sourceType 201 post this event. For any other source, action 14
        // does nothing beyond closing the dialog.
        if (sourceType == 201) {
            EventBus.getDefault().post(new AddOrDeleteDebugEvent(article, addOrDelete));
        }
    }

    /**
     * An entry point that skips the dialog. It binds the article and its item ids before sharing,
     * so shares started here report the given article.
     */
    public void shareToPlatform(Article article, int shareType, ViewType clickSource) {
        setArticle(article);
        doShareToPlatform(shareType, clickSource);
    }

    private void doShareToPlatform(int type, ViewType clickSource) {
        // Each type maps to three things: the name used in the share report, the batch action id
        // (26 unless a case sets one), and whether the share event is reported here. Types 3, 30
        // and 31 leave resetSharePosition false, because shareListener.onShareStart reports them
        // when the share starts.
        String shareType = "";
        String channel = "";
        int actionId = 26;
        boolean resetSharePosition = false;
        switch (type) {
            case 0:
                shareType = "facebook";
                // Example: type 0 reports the name facebook with batch action 16, and because its
                // flag is set, it sends its share event right after the share screen starts.
                actionId = 16;
                resetSharePosition = true;
                break;
            case 1:
                shareType = "twitter";
                actionId = 17;
                resetSharePosition = true;
                break;
            case 2:
                shareType = "fb_messenger";
                actionId = 25;
                resetSharePosition = true;
                break;
            case 3:
                shareType = "whatsapp_status";
                break;
            case 4:
                shareType = "line";
                actionId = 28;
                resetSharePosition = true;
                break;
            case 5:
                shareType = "message";
                actionId = 30;
                resetSharePosition = true;
                break;
            case 6:
                shareType = "email";
                actionId = 32;
                resetSharePosition = true;
                break;
            case 7:
                shareType = "system";
                actionId = 13;
                resetSharePosition = true;
                break;
            case 8:
                shareType = "system";
                // Type 8 also reports the package name of the channel chosen for action 8 when the
                // provider has one; otherwise the channel stays empty.
                ShareChannelPkgInfo pkgInfo = ShareProvider.getInstance().getAction(8).getChannelInfo();
                if (pkgInfo != null) {
                    channel = pkgInfo.getPackageName();
                }
                actionId = 33;
                resetSharePosition = true;
                break;
            case 24:
                shareType = "kakaotalk";
                actionId = 34;
                resetSharePosition = true;
                break;
            case 25:
                shareType = "kakaostory";
                actionId = 35;
                resetSharePosition = true;
                break;
            case 26:
                shareType = "band";
                actionId = 36;
                resetSharePosition = true;
                break;
            case 27:
                shareType = "facebookstory";
                actionId = 37;
                resetSharePosition = true;
                break;
            case 29:
                shareType = "bralaro";
                actionId = 38;
                resetSharePosition = true;
                break;
            case 30:
                shareType = "whatsapp_status";
                break;
            case 31:
                shareType = "whatsappapk";
                break;
            default:
                // An unknown type is logged and returns before any state change, share screen,
                // report or batch action.
                Crashlytics.logException(new RuntimeException("unknown share DetailActionItemFactory: " + type));
                return;
        }
        // Set before any share screen opens. Every share listener outcome then calls
        // restoreAfterFullscreen.
        VideoCenter.getInstance().setResumePending(true);
        ShareConfigModel config = ShareConfigModel.getInstance();
        // Falls back to 0 when no share config is available.
        int oneKeyPlatform = 0;
        if (config != null) {
            oneKeyPlatform = config.getOneKeyPlatform();
        }
        // Written into the shared params and never cleared here, so share_type stays group for
        // later reports from this helper as well.
        if (clickSource.getShareType() == 21) {
            eventParams.putString("share_type", "group");
        }
        // Articles from the left listing report an empty view_tab. Like share_type, this value
        // stays in the shared params.
        if (article.isGifLeft() || article.isArticleLeft()) {
            eventParams.putString("view_tab", "");
        }

        IShareSummary summary = null;
        // Bralaro needs permission group 5 before its activity starts, and a denial does nothing.
        // The event keys and the summary extras are set whether or not permission is granted.
        if (type == 29) {
            summary = article.getShareSummary(activity, type, oneKeyPlatform, positionParams(clickSource));
            final IShareSummary bralaroSummary = summary;
            PermissionHelper.requestPermissions(activity, new PermissionCallback() {
                @Override
                public void onGranted() {
                    BralaroShareActivity.start(activity, bralaroSummary, eventParams);
                }

                @Override
                public void onDenied(List<String> list) {

                }
            }, new int[]{5});
            // Unlike the other types, type 29 writes platform and share_position into the shared
            // params themselves, so they persist for later reports. These writes happen whether or
            // not the permission is granted.
            eventParams.putString("platform", "bralaro");
            eventParams.putString("share_position", clickSource.getName());
            eventParams.putInt("is_silent_download_apk", 0);

            // Also added to the summary extras, so the share event reported below carries the same
            // flag. Type 29 is the only type reported with islink 0.
            summary.getExtraKVMap().put("is_silent_download_apk", 0);
        } else if (type == 31) {
            Uri apkUri = null;
            Map<String, Object> extraMap = null;
            // Type 31 shares a prepared package file instead of a link. Without a usable uri, a
            // network error toast is shown and no share screen starts, though the batch action
            // below still runs.
            ApkShareHelper.ApkPreparer.PreparedApk preparedApk = ApkShareHelper.ApkPreparer.prepareApk(FrameworkGlobals.application, AppFileProvider.Companion.getAuthority(BaseApplication.getInstance()));
            if (preparedApk != null) {
                apkUri = preparedApk.getApkUri();

                extraMap = preparedApk.getExtraMap();
            }
            if (apkUri != null) {
                summary = new FileShareSummary(apkUri, null, false);
                summary.getExtraKVMap().putAll(extraMap);
                ShareProxyActivity.startWithStatistics(activity, summary, shareListener, eventParams);
            } else {
                ToastUtil.show(R.string.network_error, 0);
                summary = null;
            }
        } else {
            summary = article.getShareSummary(activity, type, oneKeyPlatform, positionParams(clickSource));
            // Only a non-empty share url gets share_from (mapped from the click source's name) and
            // a fixed version param appended. The summary takes the rebuilt url before the share
            // screen starts.
            String shareLink = summary.getShareUrl();
            if (!TextUtils.isEmpty(shareLink)) {
                UrlBuilder urlBuilder = new UrlBuilder(shareLink);

                urlBuilder.addParam("share_from", StatEventParams.mapValue(EventNames.RtShareToPlatformEvent.channelNames, clickSource.getName()));
                urlBuilder.addParam("version", "8.3.0");

                shareLink = urlBuilder.build();
                summary.setShareUrl(shareLink);
            }
            ShareProxyActivity.startWithStatistics(activity, summary, shareListener, eventParams);
        }
        if (resetSharePosition) {
            Map<String, Object> extraParams = null;
            // Extras and the fake-group flag come from the summary when there is one; otherwise
            // the event goes out without them.
            boolean isShowDialog = false;
            if (summary != null) {
                extraParams = summary.getExtraKVMap();
                isShowDialog = summary.isFakeGroupRealShare();
            }
            reportShareEvent(shareType, clickSource.getName(),
                    channel,
                    type == 29 ? 0 : 1,
                    isShowDialog,
                    extraParams);
        }

        // Runs for every known type whatever happened above, including a denied permission or a
        // missing package file. Types 3, 30 and 31 send the default id 26.
        if (batchActionHandler != null) {
            batchActionHandler.performActionFull(actionId, 1, article, null, true, pageType, null);
        }
    }

    /** The helper's params with the view the share was started from as its share position. */
    private EventParams positionParams(ViewType clickSource) {
        // Copying keeps share_position out of the shared params, so one share's position does not
        // leak into the next report.
        EventParams params = new EventParams(eventParams, ArticleShareHelper.class);
        params.putString("share_position", clickSource.getName());
        return params;
    }

    private void reportShareEvent(String shareType, String from, String channelName, int islink, boolean isShowDialog, Map<String, Object> paramsOfMap) {
        // Plain share events carry no side-banner value.
        reportShareEventDetail(shareType, from, channelName, islink, null, isShowDialog, paramsOfMap);
    }

    private void reportShareEventDetail(String shareType, String from, String channelName, int islink, Integer is_side_banner, boolean isShowDialog, Map<String, Object> paramsOfMap) {
        AppEvents.ArticleShare event = null;
        // Nothing is built or reported when eventParams is null.
        if (eventParams != null) {
            event = new AppEvents.ArticleShare();
            event.mArticleShareType = shareType;
            event.mSystemShareChannel = channelName;
            event.mShareView = from;
            event.mIsLink = islink;
            event.mSideBanner = is_side_banner;
            event.mFakeGroupRealShare = isShowDialog ? 1 : null;

            // Silent is 1 only for a facebook share while logged in to Facebook, or a twitter
            // share while logged in to Twitter. Every other type gets 0.
            if (event.mArticleShareType != null && (event.mArticleShareType.equals("facebook") && FacebookLoginManager.isLoggedIn() ||
                    event.mArticleShareType.equals("twitter") && TwitterLoginManager.getInstance().isLoggedIn())) {
                event.mIsSilent = 1;
            } else {
                event.mIsSilent = 0;
            }
            // The apk share type is chosen by the channel argument, not the share type argument.
            // Any other channel takes share_type from the params at scope level 2.
            if ("whatsappapk".equals(event.mSystemShareChannel)) {
                event.mShareType = "apk";
            } else {
                String type = eventParams.getParamScoped(String.class, "share_type", 2);
                event.mShareType = String.valueOf(eventParams.getParamScoped("share_type", 2));
            }
            String activityName = eventParams.getParam(String.class, "activity_name");
            // The extra json from setExtraJson is merged into every share event.
            event.combineJsonObject(extraJson);
            // Example: with pageType 5, the event carries homepage_type, media_id and user_id from
            // the params and goes out as a user share. pageType 7 sends a topic share, and any
            // other value sends the V3 form below.
            if (pageType == 5) {
                event.mHomePageType = String.valueOf(eventParams.getParamScoped("homepage_type", 2));
                event.mMediaId = String.valueOf(eventParams.getParamScoped("media_id", 2));
                event.mUserId = String.valueOf(eventParams.getParamScoped("user_id", 2));
                EventReporter.reportEvent(event.buildUserShare(eventParams));
            } else if (pageType == 7) {
                EventReporter.reportEvent(event.buildTopicShare(eventParams));
            } else {
                BaseV3Event eventV3 = event.toV3(eventParams);
                Map<String, Object> paramsMap = new LinkedHashMap<>();
                // share_type is put first and the caller's extra map after it, so an extra key
                // with the same name replaces it. group is used only when the resolved share type
                // is empty.
                paramsMap.put("share_type", !TextUtils.isEmpty(event.mShareType) ? event.mShareType : "group");
                if (!TextUtils.isEmpty(activityName)) {
                    paramsMap.put("activity_name", activityName);
                }
                paramsMap.putAll(paramsOfMap);
                eventV3.combineMapV3(paramsMap);
                EventReporter.reportEvent(eventV3);
                // A non-empty H5TagName sends a second, custom-tagged share event and is then
                // cleared, so the tag applies to one share only.
                String h5TagName = eventParams.getParamScopedDefault("H5TagName", "", 2).toString();
                if (!TextUtils.isEmpty(h5TagName)) {
                    BaseV3Event customEventV3 = event.buildPlatformShare(eventParams);
                    ((StatEventParams.CustomTagEvent) customEventV3).setTagOverride(h5TagName);
                    EventReporter.reportEvent(customEventV3);
                    eventParams.putString("H5TagName", "");
                }
            }
        }
        // The V1 event is sent as well. It goes through the live page reporter with the article,
        // or else is enriched with the article's stat item and the source and view params and
        // reported globally.
        if (event != null) {
            com.ss.android.application.app.core.EventReporter reporter = null;
            if (pageRef != null) {
                reporter = pageRef.get();
            }
            if (reporter != null) {
                reporter.reportEvent(event, article, null);
            } else {
                LinkedHashMap params = new LinkedHashMap();
                if (article != null) {
                    event.combineEvent(article.toStatItem());
                }
                EventParamsKt.fillSourceParams(eventParams, params);
                EventParamsKt.fillViewParams(eventParams, params);
                event.combineMap(params);
                EventReporter.reportEvent(event);
            }
        }
    }

    /**
     * Handed to the dialog factory for its own share path. Every start and result is reported
     * under one fixed channel name; success and error show a toast, while cancel does not.
     */
    private ShareListener whatsappShareListener = new ShareListener() {
        @Override
        public void onShareStart(IShareSummary shareSummary) {
            if (shareSummary == null) {
                return;
            }
            reportShareEvent("whatsappapk", shareSummary.getShareView(), shareSummary.getSystemShareChannel(),
                    shareSummary.getIsLink(), shareSummary.isFakeGroupRealShare(), shareSummary.getExtraKVMap());
        }

        @Override
        public void onShareSuccess(IShareSummary shareSummary) {
            if (shareSummary == null) {
                return;
            }
            reportShareResult(shareSummary, "success", "whatsappapk");
            VideoCenter.getInstance().restoreAfterFullscreen();
            ToastUtil.show(R.string.share_posted, 0);
        }

        @Override
        public void onShareError(IShareSummary shareSummary, ShareException exception) {
            if (shareSummary == null) {
                return;
            }
            reportShareResult(shareSummary, "fail", "whatsappapk");
            VideoCenter.getInstance().restoreAfterFullscreen();
            ToastUtil.show(R.string.share_failed, 0);
        }

        @Override
        public void onShareCancel(IShareSummary shareSummary) {
            if (shareSummary == null) {
                return;
            }
            reportShareResult(shareSummary, "cancel", "whatsappapk");
            VideoCenter.getInstance().restoreAfterFullscreen();
        }
    };

    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onShareStart(IShareSummary shareSummary) {
            if (shareSummary == null) {
                return;
            }
            // Only types 3, 30 and 31 report their share event here, because doShareToPlatform
            // already reported every other type when it started the share. Type 18 only switches
            // the summary's share type to 1.
            int actionId = shareSummary.getActionId();
            switch (actionId) {
                case 3:
                    reportShareEventDetail("whatsapp", shareSummary.getShareView(), shareSummary.getSystemShareChannel(),
                            shareSummary.getIsLink(), null, shareSummary.isFakeGroupRealShare(), shareSummary.getExtraKVMap());
                    break;
                case 30:
                    reportShareEventDetail("whatsapp_status", shareSummary.getShareView(), shareSummary.getSystemShareChannel(),
                            shareSummary.getIsLink(), null, shareSummary.isFakeGroupRealShare(), shareSummary.getExtraKVMap());
                    break;
                case 31:
                    reportShareEventDetail("whatsappapk", shareSummary.getShareView(), shareSummary.getSystemShareChannel(),
                            shareSummary.getIsLink(), null, shareSummary.isFakeGroupRealShare(), shareSummary.getExtraKVMap());
                    break;
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 24:
                case 25:
                case 26:
                case 27:
                    break;
                case 18:
                    shareSummary.setShareType(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onShareSuccess(IShareSummary shareSummary) {
            if (shareSummary == null) {
                return;
            }
            // The channel name comes from the action id. The batch handler gets status -1 for
            // success, 2 for error and 0 for cancel.
            String shareChannel = ShareActionFactory.ShareChannelNames.getChannelName(shareSummary.getActionId());
            if (batchActionHandler != null) {
                batchActionHandler.sendShareAction(shareChannel,
                        -1,
                        pageType,
                        new DetailActionParams(article), null);
            }
            reportShareResult(shareSummary, "success", shareChannel);
            VideoCenter.getInstance().restoreAfterFullscreen();
            // Only success increments the local share count and posts IntStringPair 3 with the
            // article's key.
            article.mShareCount++;
            EventBus.getDefault().post(new IntStringPair(3, article.buildKey()));
            ToastUtil.show(R.string.share_posted, 0);
        }

        @Override
        public void onShareError(IShareSummary shareSummary, ShareException exception) {
            if (shareSummary == null) {
                return;
            }
            String shareChannel = ShareActionFactory.ShareChannelNames.getChannelName(shareSummary.getActionId());
            if (batchActionHandler != null) {
                batchActionHandler.sendShareAction(shareChannel,
                        2,
                        pageType,
                        new DetailActionParams(article), null);
            }
            reportShareResult(shareSummary, "fail", shareChannel);
            VideoCenter.getInstance().restoreAfterFullscreen();
            // For the error toast, action 1 with an exception shows the exception's message.
            // Otherwise the generic failure toast appears unless the message is UNEXPECTED_RESUME,
            // and a null exception always gets the generic toast.
            if (shareSummary.getActionId() == 1 && exception != null) {
                ToastUtil.showText(exception.getMessage(), 0);
            } else if (exception == null || !"UNEXPECTED_RESUME".equals(exception.getMessage())) {
                ToastUtil.show(R.string.share_failed, 0);
            }
        }

        @Override
        public void onShareCancel(IShareSummary shareSummary) {
            if (shareSummary == null) {
                return;
            }
            String shareChannel = ShareActionFactory.ShareChannelNames.getChannelName(shareSummary.getActionId());
            if (batchActionHandler != null) {
                batchActionHandler.sendShareAction(shareChannel,
                        0,
                        pageType,
                        new DetailActionParams(article), null);
            }
            // A cancel on the line channel is reported as success, and every other channel's
            // cancel as cancel. The batch handler still receives status 0 in both cases.
            if ("line".equals(shareChannel)) {
                reportShareResult(shareSummary, "success", shareChannel);
            } else {
                reportShareResult(shareSummary, "cancel", shareChannel);
            }
            VideoCenter.getInstance().restoreAfterFullscreen();
        }
    };


    public void subscribeAuthor(Article article, String reason, final boolean
            subscribe) {
        // follow_source is written into the shared params, and the callback reads it back at scope
        // level 2 for the Source key.
        eventParams.putString("follow_source", reason);

        SubscribeManager.getInstance().toggleSubscribe(subscribe, article.mSubscribeItem, new SubscribeContract.SubscribeCallback() {
            @Override
            public void onChange(boolean success, long sourceId, boolean isSubscribe) {
                if (success) {
                    // This writes to the helper's current article field, while the source id below
                    // comes from the argument article.
                    ArticleShareHelper.this.article.mUserSubscription = 0; // set unsubscribe
                    AppEvents.SubscribeSourceBase eventV1 = null;
                    if (subscribe) {
                        eventV1 = new AppEvents.SubscribeSourceFollow();
                    } else {
                        eventV1 = new AppEvents.SubscribeSourceUnfollow();
                    }

                    eventV1.mSubscribeSourceId = String.valueOf(article.mSubscribeItem.getSourceId());
                    Map<String, Object> mapParams = new HashMap<String, Object>();
                    mapParams.put("Source", eventParams.getParamScoped("follow_source", 2));


                    // The V1 event goes through reportEvent with the Source map. The V3 event is
                    // built after item id info for the argument article has been added to the
                    // shared params.
                    reportEvent(eventV1, mapParams);
                    EventParamUtils.addItemIdInfo(eventParams, article);
                    BaseV3Event eventV3 = eventV1.toV3(eventParams);
                    EventReporter.reportEvent(eventV3);
                }
            }

            @Override
            public void onRefresh() {
                ToastUtil.show(R.string.buzz_follow_private_accout_request_toast, 0);
            }

        });

    }

    private void repinFromDetail() {
        // true suppresses the saved toast; the preload task for the article is then posted.
        toggleRepin(true);
        postVideoEvent();
    }

    private void reportFavorEvent(boolean isFavor,
                                  String group_id,
                                  String item_id,
                                  int aggr_type,
                                  ViewType context, boolean isChannelView) {
        // Any failure while building or reporting is swallowed, so favoriting continues even when
        // reporting fails.
        try {
            AppEvents.ArticleFavorite event = null;
            if (isFavor) {
                event = new AppEvents.ArticleFavorite();
            } else {
                event = new AppEvents.ArticleUnfavorite();
            }

            event.mGroupId = group_id;
            event.mItemId = item_id;
            event.mAggrType = aggr_type;
            event.mViewSection = context.getName();
            // The V1 event is reported first, so the favor_position and view_tab written below
            // reach only the V3 event and later reports.
            reportEvent(event, null);

            String pos = StatEventParams.mapValue(EventNames.RtShareToPlatformEvent.channelNames, context.getName());
            // Channel views report favor_position as channel with an empty view_tab. Other views
            // report the click source's name, mapped through the share channel names.
            if (isChannelView) {
                eventParams.putString("view_tab", "");
                eventParams.putString("favor_position", "channel");
            } else {
                eventParams.putString("favor_position", pos);
            }

            EventReporter.reportEvent(event.toV3(eventParams));
        } catch (Exception e) {
        }
    }

    private void favorArticle(final ShareDialog dialog) {
        if (article != null) {
            // A repost whose original is deleted is not favorited or reported; the click then only
            // closes the dialog.
            if (article.mHasRepost == 1 && article.mRepostDeleted == 1) {
                return;
            }
            boolean isLoggedIn = SocialAccountManager.getInstance().isLoggedIn();
            eventParams.putInt("login_status", isLoggedIn ? 1 : 0);
            // The report uses !mUserRepin, the state the toggle will produce. It is sent before
            // the login check, whatever the login outcome.
            reportFavorEvent(!article.mUserRepin,
                    String.valueOf(article.mGroupId),
                    String.valueOf(article.mItemId),
                    article.mAggrType, shareContext, article.isArticleLeft() || article.isGifLeft());
        }
        // After auth, the repin is toggled and the dialog reloads its actions.
        SocialAccountManager.getInstance().runAfterAuth(activity, "favourite", new Function0() {
            @Override
            public Object invoke() {
                return runAfterLogin();
            }

            public Unit runAfterLogin() {
                toggleRepinAfterLogin("floating_window");
                dialog.loadActions();
                return Unit.INSTANCE;
            }
        });

    }

    private void toggleRepinAfterLogin(String fromAction) {
        // false lets toggleRepin show the saved toast.
        toggleRepin(false);
    }

    private void toggleRepin(boolean failCallback) {
        if (article == null) {
            return;
        }
        // The local state flips at once, and the count and pending result follow. Example:
        // unfavoriting with mRepinCount 0 would give -1, which is clamped back to 0.
        article.mUserRepin = !article.mUserRepin;
        int actionType = 0;
        if (article.mUserRepin) {
            if (!failCallback && activity != null) {
                ToastUtil.showWithIcon(IconDrawableBuilder
                                .build(activity, R.style.FontIcon_DonePopup),
                        R.string.action_forall_saved, 0);
            }
            article.mRepinCount++;
            // Favoriting sends batch action 4 and unfavoriting sends 5, each after FavoriteState
            // has been given the pending result.
            actionType = 4;
            FavoriteState.setPendingResult(true, article);
        } else {
            article.mRepinCount--;
            if (article.mRepinCount < 0) {
                article.mRepinCount = 0;
            }
            actionType = 5;
            FavoriteState.setPendingResult(false, article);
        }
        // The native delay timestamp is set before the batch action and before the three bus
        // events that carry the new repin state to subscribers.
        appConfig.setNativeDelay(System.currentTimeMillis());
        batchActionHandler.performAction(actionType, article);
        EventBus.getDefault().post(new TimeWindow.SingleFlagTimeWindow(
                article.mGroupId, article.mItemId, article.mUserRepin, true));
        EventBus.getDefault()
                .post(new DetailFlag(article.mItemId, article.mUserRepin));
        EventBus.getDefault().post(new Event.ValueEvent(article.mGroupId,
                article.mItemId, article.mUserRepin, this));
    }

    protected void showDislikeDialog(final Context context) {
        if (article == null) {
            return;
        }
        // Any failure is swallowed, so no dialog appears and nothing is reported.
        try {
            // Prefers the detail provider and falls back to the activity when it is a
            // SourceParamProvider. Null is passed on if neither exists.
            SourceParamProvider provider = null;
            if (detailRef != null) {
                provider = detailRef.get();
            }
            if (provider == null && activity instanceof SourceParamProvider) {
                provider = (SourceParamProvider) activity;
            }
            // A scoped copy, so dislike_position does not reach the shared params.
            EventParams eventParams = new EventParams(this.eventParams, ArticleShareHelper.class);

            Article article = this.article;
            // The article is wrapped in a fresh CellRef, with the extra json as its log extra,
            // because the dislike dialog takes a cell.
            CellRef cellRef = new CellRef(0);
            cellRef.article = article;
            cellRef.logExtra = extraJson;

            dislikeManager.setOptionsType(DislikeDialogManager.TYPE_ARTICLE);

            // When the last dialog shown was a ShareDialog, its share_position becomes
            // dislike_position.
            if (dialog != null && dialog instanceof ShareDialog) {
                eventParams.putString("dislike_position", ((ShareDialog) dialog).getEventParams().getString("share_position"));
            }

            dislikeManager.showArticleDialog(activity, cellRef, dislikeListener, provider, createSourceParam(), eventParams);
        } catch (Exception e) {

        }

    }

    /**
     * Works like the share reports, but the global fallback also fills in the display article
     * params.
     */
    private void reportEvent(AbstractEvent event, Map<String, Object> mapParams) {
        com.ss.android.application.app.core.EventReporter reporter = null;
        if (pageRef != null) {
            reporter = pageRef.get();
        }
        if (reporter != null) {
            reporter.reportEvent(event, null, mapParams);
        } else {
            LinkedHashMap params = new LinkedHashMap();
            if (article != null) {
                event.combineEvent(article.toStatItem());
            }
            EventParamsKt.fillSourceParams(eventParams, params);
            EventParamsKt.fillViewParams(eventParams, params);
            EventParamsKt.fillDisplayArticleParams(eventParams, params);
            event.combineMap(params);
            EventReporter.reportEvent(event);
        }
    }

    private DislikeCallback dislikeListener = new DislikeCallback() {
        @Override
        public void onWordsSelected(List<? extends ConfigState> list) {
            // Feedback is submitted first. Then, for each selected option of type 1, an author the
            // user follows (mUserSubscription 1) is unfollowed with source rt_dislike.
            dislikeHelper.submitFeedback(article, list);

            boolean subscribed = false;
            for (ConfigState configState : list) {
                if (configState instanceof DislikeConfig.DislikeOption) {
                    int type = ((DislikeConfig.DislikeOption) configState).type;
                    if (type == 1) {
                        subscribed = article.mUserSubscription == 1;
                        if (subscribed) {
                            subscribeAuthor(article, "rt_dislike", false);
                        }
                    }
                }
            }
            // The hide message has its #TS, #T and #S tokens filled in for this article before it
            // is shown.
            ToastUtil.showText(replaceShareTokens(activity.getString(R.string.dislike_dlg_desc_hide)), 0);

            // sourceType 202 posts a home refresh. Other sources hide the article, passing the
            // favorState recorded at the dislike click.
            EventBus.getDefault().post(sourceType == 202 ?
                    new RefreshHomeEvent(article) :
                    new HideArticleEvent(article, favorState));
        }

        @Override
        public void onWordSelected(ConfigState configState) {

        }

        @Override
        public void onWordRemoved(ConfigState configState) {

        }
    };

    private String replaceShareTokens(String msg) {
        // Returns null when no article is bound or the message is empty. Otherwise it returns the
        // message with tokens replaced, or unchanged when it has none.
        if (article != null) {
            String[] tokens = buildShareTexts(article, activity);

            if (!TextUtils.isEmpty(msg)) {
                if (msg.contains("#TS")
                        || msg.contains("#T")
                        || msg.contains("#S")) {
                    // #TS must be replaced before #T, which is its prefix. Example: if #T went
                    // first, #TS would become tokens[0] followed by a literal S instead of
                    // tokens[1].
                    msg = msg.replace("#TS", tokens[1]);
                    msg = msg.replace("#T", tokens[0]);
                    msg = msg.replace("#S", tokens[2]);
                }
                return msg;
            }
        }
        return null;
    }

    private CombinedEvent createSourceParam() {
        // Returns null unless the activity provides source params, so callers must allow for a
        // null result.
        if (activity instanceof SourceParamProvider) {
            SourceParamProvider sourceParamProvider = (SourceParamProvider) activity;
            CombinedEvent event = new CombinedEvent();
            event.combineEvent(sourceParamProvider.getStatParam(true), sourceParamProvider.getSourceParam());

            return event;
        }
        return null;
    }

    private void showFloatingWindow() {
        // Any failure in this method is swallowed, so neither the report dialog nor the report
        // events go out.
        try {
            // Starts from the activity's params, or from an empty event when there are none. A
            // live detail provider is used for the report dialog without adding its params here.
            CombinedEvent event = createSourceParam();
            if (event == null) {
                event = new CombinedEvent();
            }

            SourceParamProvider provider = null;
            if (detailRef != null) {
                provider = detailRef.get();
            }
            if (provider == null && activity instanceof SourceParamProvider) {
                provider = (SourceParamProvider) activity;
                event.combineEvent(provider.getSourceParam(), provider.getStatParam(true));
            }
            final SourceParamProvider sourceProvider = provider;
            // Each JSON value the combined event emits is observed on the main thread and opens a
            // report dialog; errors are ignored.
            event.getObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Observer() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object t) {
                    reportFeedback((JSONObject) t);
                }

                public void reportFeedback(JSONObject detail) {
                    EventParams eventParams = new EventParams(ArticleShareHelper.this.eventParams, getClass());
                    EventParamUtils.addItemIdInfo(eventParams, article);
                    // In a scoped copy of the shared params, the report is placed as channel for
                    // left-listing articles and as Floating Window otherwise.
                    eventParams.putString("report_position", article.isArticleLeft() || article.isGifLeft() ? "channel" : "Floating Window");

                    CommentReportManager reportManager = CommentReportManager.getInstance();
                    if (reportManager != null) {
                        reportManager.setCommentFeed(false);
                        reportManager.setExtraJson(extraJson);

                        // pageType 5 reports by item id (0 without an article); every other page
                        // reports the article itself.
                        if (pageType == 5) {
                            long itemId = article != null ? article.mItemId : 0;
                            reportManager.showCommentReportById(
                                    activity,
                                    itemId,
                                    detail.toString(),
                                    feedbackListener, sourceProvider, eventParams);
                        } else {
                            reportManager.showArticleReport(
                                    activity,
                                    0,
                                    article,
                                    detail.toString(),
                                    feedbackListener, sourceProvider, eventParams);
                        }
                    }
                }
            });

            // Batch action 29 and, except on pageType 5, the ArticleReport event are sent when the
            // menu item is clicked, before the user submits any report.
            batchActionHandler.performActionFull(29, 1, article, null, true, pageType, null);
            if (pageType != 5) {
                AppEvents.ArticleReport eventReport = new AppEvents.ArticleReport();
                eventReport.mGroupId = String.valueOf(article.mGroupId);
                eventReport.mItemId = String.valueOf(article.mItemId);
                eventReport.mAggreType = article.mAggrType;
                eventReport.mViewSection = "Floating Window";
                reportEvent(eventReport, null);

            }

        } catch (Exception e) {

        }

    }

    private void copyShareLink(final Context context) {
        if (article == null) {
            return;
        }
        // Nothing is copied or reported for a missing article or a repost whose original is
        // deleted.
        if (article.mHasRepost == 1 && article.mRepostDeleted == 1) {
            return;
        }

        if (!TextUtils.isEmpty(article.mShareUrl)) {
            // Short urls are cached by long url in ShareProxyActivity.shareTypeCache. A miss
            // requests one and caches the result, and a failed request copies the long url
            // instead.
            String shortUrl = ShareProxyActivity.shareTypeCache.get(article.mShareUrl);
            if (TextUtils.isEmpty(shortUrl)) {
                ShareHandler.reqGetShortURL(activity, article.mShareUrl, new ShareHandler.ShortUrlCallback() {

                    @Override
                    public void onShortUrlReceived(String shortUrl) {
                        ShareProxyActivity.shareTypeCache.put(article.mShareUrl, shortUrl);
                        postCopyToClipboard(context, shortUrl);
                    }

                    @Override
                    public void onShortUrlFailed() {
                        postCopyToClipboard(context, article.mShareUrl);
                    }
                });
            } else {
                postCopyToClipboard(context, shortUrl);
            }
        }
        {
            // The copy-link event is reported even when the article has no share url, and without
            // waiting for the short-url request.
            AppEvents.ArticleCopyLink eventV1 = new AppEvents.ArticleCopyLink();
            eventV1.mGroupId = String.valueOf(article.mGroupId);
            eventV1.mItemId = String.valueOf(article.mItemId);
            eventV1.mAggreType = article.mAggrType;
            eventV1.mViewSection = "Floating Window";
            reportEvent(eventV1, null);
        }
    }

    private void postCopyToClipboard(final Context context, final String shortUrl) {
        // Callbacks may run off the main thread, so the copy is moved onto the main looper when
        // needed.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            copyToClipboard(context, shortUrl);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(context, shortUrl);
                }
            });
        }
    }

    private void copyToClipboard(final Context context, String shortUrl) {
        try {
            ClipboardManager clip = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            String text = "";
            if (!TextUtils.isEmpty(article.mTitle)) {
                // Example: title T and url U give the clip text [T] U. An empty title copies the
                // url alone.
                text = "[" + article.mTitle + "] " + shortUrl;
            } else {
                text = shortUrl;
            }
            ClipData clipData = ClipData.newPlainText("share_url", text);
            if (clip != null) {
                clip.setPrimaryClip(clipData);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // The copied toast is shown even when the clipboard service was missing or the copy
        // failed.
        ToastUtil.showText(context.getString(R.string.copied), 0);
    }

    private ReportDialog.ReportListener feedbackListener = new ReportDialog.ReportListener() {

        private String tag = "ArticleShareHelper";

        @Override
        public void onReportSubmitted(Intent intent) {
            // On pageType 5, a submitted report posts nothing. Elsewhere it posts the same refresh
            // or hide event as a dislike.
            if (pageType != 5) {
                EventBus.getDefault().post(sourceType == 202 ? new RefreshHomeEvent(article) : new HideArticleEvent(article, favorState));
            }
        }

        @Override
        public void onReportResult(int result, Intent intent) {
        }
    };

    private void reportShareResult(IShareSummary summary, String resultType, String shareChannel) {
        // A null summary or channel name reports nothing.
        if (summary == null || shareChannel == null) {
            return;
        }

        AppEvents.ArticleShareResult event = new AppEvents.ArticleShareResult();
        event.mFakeGroupRealShare = summary.isFakeGroupRealShare() ? 1 : null;
        event.mShareChannel = shareChannel;
        event.mResultType = resultType;
        event.mShareView = summary.getShareView();
        event.mSystemShareChannel = summary.getSystemShareChannel();
        event.mIsLink = summary.getIsLink();
        if (event.mSystemShareChannel != null && (event.mSystemShareChannel.equals("facebook") && FacebookLoginManager.isLoggedIn() ||
                event.mSystemShareChannel.equals("twitter") && TwitterLoginManager.getInstance().isLoggedIn())) {
            event.mIsSilent = 1;
        } else {
            event.mIsSilent = 0;
        }
        // The share type is group for fake-group real shares, apk for the whatsappapk channel, and
        // otherwise share_type from the params at scope level 2.
        if (summary.isFakeGroupRealShare()) {
            event.mShareType = "group";
        } else {
            if ("whatsappapk".equals(event.mShareChannel)) {
                event.mShareType = "apk";
            } else {
                event.mShareType = String.valueOf(eventParams.getParamScoped("share_type", 2));
            }
        }
        event.combineJsonObject(extraJson);
        // pageType 5 uses the home share builder here, where the share event used the user share
        // builder.
        if (pageType == 5) {
            event.mHomePageType = String.valueOf(eventParams.getParamScoped("homepage_type", 2));
            event.mMediaId = String.valueOf(eventParams.getParamScoped("media_id", 2));
            event.mUserId = String.valueOf(eventParams.getParamScoped("user_id", 2));
            EventReporter.reportEvent(event.buildHomeShare(eventParams));
        } else if (pageType == 7) {
            EventReporter.reportEvent(event.buildTopicShare(eventParams));
        } else {
            BaseV3Event eventV3 = event.toV3(eventParams);
            Map<String, Object> paramsMap = new LinkedHashMap<>();
            // This is the opposite order to the share event: extras go in first and share_type
            // after, so the resolved share type always wins.
            paramsMap.putAll(summary.getExtraKVMap());
            paramsMap.put("share_type", event.mShareType);
            eventV3.combineMapV3(paramsMap);

            EventReporter.reportEvent(eventV3);
        }

        // The V1 result event is then sent through the live page reporter or the global fallback,
        // as in reportShareEventDetail.
        com.ss.android.application.app.core.EventReporter reporter = null;
        if (pageRef != null) {
            reporter = pageRef.get();
        }
        if (reporter != null) {
            reporter.reportEvent(event, article, null);
        } else {
            LinkedHashMap params = new LinkedHashMap();
            if (article != null) {
                event.combineEvent(article.toStatItem());
            }
            EventParamsKt.fillSourceParams(eventParams, params);
            EventParamsKt.fillViewParams(eventParams, params);
            event.combineMap(params);
            EventReporter.reportEvent(event);
        }


    }

    // 为URL添加参数
    public static String appendShareParams(String url, String channel, String impr_id, String gid) {
        // A null or empty url comes back unchanged; on a parse failure the error is logged and the
        // input is returned.
        String processURL = url;
        try {
            if (!TextUtils.isEmpty(processURL)) {
                Uri uri = Uri.parse(processURL);
                Uri.Builder builder = Uri.parse(processURL).buildUpon();
                String UrlImpressionId = uri.getQueryParameter("impr_id");
                String UrlAppId = uri.getQueryParameter("app_id");
                Locale locale = AppData.getInstance().getCurrentLocale();
                String UrlLanguage = uri.getQueryParameter("language");
                String UrlRegion = uri.getQueryParameter("region");
                String UrlC = uri.getQueryParameter("c");
                String UrlGid = uri.getQueryParameter("gid");

                // Each key is added only when it is absent or empty, so values already in the url
                // are kept. Example: a url with only c set gains impr_id, app_id, language, region
                // and gid, and keeps its c.
                if (TextUtils.isEmpty(UrlImpressionId)) {
                    builder.appendQueryParameter("impr_id", impr_id);
                }
                if (TextUtils.isEmpty(UrlAppId)) {
                    builder.appendQueryParameter("app_id", "YOUR_APP_ID");
                }
                if (TextUtils.isEmpty(UrlLanguage)) {
                    // An absent language takes the current locale's language, and an absent region
                    // takes the locale's country.
                    builder.appendQueryParameter("language", "in".equalsIgnoreCase(UrlLanguage) ? "id" : locale.getLanguage());
                }
                if (TextUtils.isEmpty(UrlRegion)) {
                    builder.appendQueryParameter("region", locale.getCountry());
                }

                if (TextUtils.isEmpty(UrlGid)) {
                    builder.appendQueryParameter("gid", gid);
                }

                if (TextUtils.isEmpty(UrlC)) {
                    builder.appendQueryParameter("c", channel);
                }
                processURL = builder.build().toString();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return processURL;
    }

    public static String[] buildShareTexts(Article article, Context context) {
        // Slots 0 and 1 hold the type label and its _p variant, and slot 2 the source name. These
        // fill the #T, #TS and #S tokens in replaceShareTokens.
        String[] results = new String[3];
        // The first matching kind wins, in this order: gallery, static image, gif, inline video,
        // then article.
        if (article.isGalleryDetail()) {
            results[0] = context.getString(R.string.story_type_gallery);
            results[1] = context.getString(R.string.story_type_gallery_p);
        } else if (article.isStaticImage()) {
            results[0] = context.getString(R.string.story_type_image);
            results[1] = context.getString(R.string.story_type_image_p);
        } else if (article.mVideo.isGif()) {
            results[0] = context.getString(R.string.story_type_gif);
            results[1] = context.getString(R.string.story_type_gif_p);
        } else if (article.isInlineVideoDetail()) {
            results[0] = context.getString(R.string.story_type_video);
            results[1] = context.getString(R.string.story_type_video_p);
        } else {
            results[0] = context.getString(R.string.story_type_article);
            results[1] = context.getString(R.string.story_type_article_p);
        }

        // Inline videos name their author when known. Otherwise the source is used, then the
        // default source text.
        if (article.isInlineVideoDetail() && !TextUtils.isEmpty(article.mAuthorName)) {
            results[2] = article.mAuthorName;
        } else if (!TextUtils.isEmpty(article.mSource)) {
            results[2] = article.mSource;
        } else {
            results[2] = context.getString(R.string.source_text);
        }
        return results;
    }

}
