/*
 * Shows one report dialog at a time for a comment, an article or a user, and stages the analytics
 * events for a report until they are sent. A single shared instance holds per-dialog options that
 * callers set just before a show method; each show call passes them to the new ReportDialog and
 * then clears them. The track methods build a pair of events from the selected reasons and keep
 * them in fields. sendEvents reports that pair and drops it, and every show call also drops any
 * pair still pending. The manager listens for the dialog's dismissal so it stops referencing it.
 */
package com.ss.android.application.article.report;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CommentReportManager implements DialogInterface.OnDismissListener {
    /**
     * Created lazily by getInstance on the first call and then reused, so all callers share its
     * flags, dialog reference and pending events.
     */
    private static CommentReportManager sInstance = null;
    /**
     * Merged only into comment report submit events; set through setEventParams and not cleared by
     * any method here.
     */
    private AppLogEvent eventParams;
    /**
     * Weak, so the manager does not keep a closed dialog or its activity alive; cleared in
     * onDismiss.
     */
    private WeakReference<ReportDialog> dialogRef;
    /**
     * Pending V3 event from the last track call that handled its report type; sendEvents reports
     * it and nulls it, and clearEvents nulls it.
     */
    private StatEventParams.RtReportEvent event;
    private AbstractEvent baseEvent;
    /**
     * One-shot options for the next show call: the first two go to showDialog, isSilent selects
     * fallback id info and isShared shows the title bar; each show clears all four afterwards.
     */
    private boolean isArticleDetail = false;
    private boolean isCommentFeed = false;
    private boolean isSilent = false;
    private boolean isShared = false;
    /**
     * Merged into article submit events when non-empty; nothing here clears it, so it applies to
     * later article reports until it is replaced.
     */
    private String extraJson = null;

    private CommentReportManager() {
    }

    public static CommentReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommentReportManager();
        }
        return sInstance;
    }

    public void setArticleDetail(boolean isArticleDetail) {
        this.isArticleDetail = isArticleDetail;
    }

    public void setCommentFeed(boolean isCommentFeed) {
        this.isCommentFeed = isCommentFeed;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public void setExtraJson(String str) {
        this.extraJson = str;
    }

    private void resetFlags() {
        // The flags apply only to the dialog just shown; clear them afterwards.
        if (!isCommentFeed || !isArticleDetail) {
            ReportItemStore.getInstance().reset();
        }
        isArticleDetail = false;
        isCommentFeed = false;
    }

    /**
     * Builds a comment report dialog from the item and impression id and shows it with the pending
     * one-shot options. A null item or activity returns before anything is reset, so the options
     * stay set for the next call.
     */
    public void showCommentReport(Activity activity, CommentItem item, String impr,
            ReportDialog.ReportListener listener, SourceParamProvider sourceParamProvider, EventParams params) {
        if (item == null || activity == null) {
            return;
        }
        // Any dialog still shown is dismissed first so only one report dialog is on screen; the
        // weak reference may already be empty.
        if (dialogRef != null && dialogRef.get() != null) {
            IntentHelper.dismissDialog(dialogRef.get());
        }
        Intent intent = ReportDialog.createCommentIntent(item, impr);
        final ReportDialog dialog = new ReportDialog(activity, intent, params);
        dialog.setReportListener(listener);
        dialog.setEventParams(sourceParamProvider);
        // Registering the manager lets onDismiss drop dialogRef once the user closes the dialog.
        dialog.setOnDismissListener(this);
        dialog.setUseFallbackIdInfo(isSilent);
        dialog.setTitleBarVisible(isShared);
        dialog.showDialog(isCommentFeed, isArticleDetail);
        dialogRef = new WeakReference<>(dialog);

        // Order matters: the flags are read by the setup above and only then cleared, and
        // clearEvents discards any event tracked before this show.
        resetFlags();
        clearEvents();
        isSilent = false;
        isShared = false;
    }

    /**
     * Same flow as showCommentReport, with the dialog built from the article and its aggregation
     * type; a null article or activity returns early.
     */
    public void showArticleReport(Activity activity, int aggrType, Article article, String impr,
            ReportDialog.ReportListener listener, SourceParamProvider sourceParamProvider, EventParams params) {
        if (article == null || activity == null) {
            return;
        }
        if (dialogRef != null && dialogRef.get() != null) {
            IntentHelper.dismissDialog(dialogRef.get());
        }
        Intent intent = ReportDialog.createArticleIntent(aggrType, article, impr);
        final ReportDialog dialog = new ReportDialog(activity, intent, params);
        dialog.setReportListener(listener);
        dialog.setEventParams(sourceParamProvider);
        dialog.setOnDismissListener(this);
        dialog.setUseFallbackIdInfo(isSilent);
        dialog.setTitleBarVisible(isShared);
        dialog.showDialog(isCommentFeed, isArticleDetail);
        dialogRef = new WeakReference<>(dialog);

        resetFlags();
        clearEvents();
        isSilent = false;
        isShared = false;
    }

    /**
     * Same flow for reporting a user by id; only a null activity returns early, so any userId,
     * including zero, reaches the dialog.
     */
    public void showCommentReportById(Activity activity, long userId, String impr,
            ReportDialog.ReportListener listener, SourceParamProvider sourceParamProvider, EventParams params) {
        if (activity == null) {
            return;
        }
        if (dialogRef != null && dialogRef.get() != null) {
            IntentHelper.dismissDialog(dialogRef.get());
        }
        Intent intent = ReportDialog.createUserIntent(userId, impr);
        final ReportDialog dialog = new ReportDialog(activity, intent, params);
        dialog.setReportListener(listener);
        dialog.setEventParams(sourceParamProvider);
        dialog.setOnDismissListener(this);
        dialog.setUseFallbackIdInfo(isSilent);
        dialog.setTitleBarVisible(isShared);
        dialog.showDialog(isCommentFeed, isArticleDetail);
        dialogRef = new WeakReference<>(dialog);

        resetFlags();
        clearEvents();
        isSilent = false;
        isShared = false;
    }

    public void setEventParams(AppLogEvent eventParams) {
        this.eventParams = eventParams;
    }

    /**
     * Builds the submit events for a report without sending them, replacing any pending pair for
     * sendEvents. Reasons are the item types joined by commas, e.g. items of types 3 and 7 give
     * "3,7", and an empty or null list gives "None". A null article returns early, and an
     * unhandled reportType returns without changing the pending events.
     */
    public void trackCommentReport(Article article, EventParams params, int reportType,
            List<ReportItem> items, long commentId, long replyId, String source, AppEvents.LogPbEvent logPb) {
        if (article == null) {
            return;
        }
        AbstractEvent abstractEvent = null;
        StatEventParams.RtReportEvent stEvent = null;

        List<Integer> types = ReportItemStore.toTypeIds(items);
        String reasons;
        if (types == null || types.size() <= 0) {
            reasons = "None";
        } else {
            reasons = TextUtils.join(",", types);
        }
        switch (reportType) {
            // 0 and 5 both report the article
            case 0:
            case 5:
                AppEvents.ArticleReportSubmit articleReport = new AppEvents.ArticleReportSubmit();
                abstractEvent = articleReport;
                articleReport.combineEvent(article.toStatItem());
                articleReport.mViewSection = source;
                articleReport.mReportReasons = reasons;
                articleReport.mImpr_id = article.mImprId;
                articleReport.mReportType = "article";
                articleReport.combineEvent(logPb);
                EventParamUtils.addArticleIds(params, article);
                if (!TextUtils.isEmpty(extraJson)) {
                    articleReport.combineJsonObject(extraJson);
                }
                // params gained the article ids just above, so the V3 event built here includes
                // them.
                stEvent = articleReport.buildArticleReportV3(params);
                break;
            case 1:
                // The report counts as a reply when replyId is positive: replyId 42 gives 1,
                // replyId 0 gives 0.
                final int mediaUser = (replyId > 0 ? 1 : 0);
                AppEvents.CommentReportSubmit cSubmit = new AppEvents.CommentReportSubmit(mediaUser);
                abstractEvent = cSubmit;
                cSubmit.combineEvent(article.toStatItem());
                cSubmit.mViewSection = source;
                cSubmit.mReportReasons = reasons;
                cSubmit.mCommentId = String.valueOf(commentId);
                cSubmit.mImpr_id = article.mImprId;
                cSubmit.mReportType = "comment";
                cSubmit.combineEvent(logPb);
                cSubmit.combineEvent(eventParams);
                EventParamUtils.addArticleIds(params, article);
                stEvent = cSubmit.buildCommentSubmitV3(params);

                // Both maps carry the same comment position: extra goes into the base event, and
                // v3m, which also gets comment_id, goes into the V3 event; to_comment_id is added
                // to both only for a positive replyId.
                Map<String, Object> extra = new ArrayMap<>(2);
                extra.put("comment_position", params.getParamScoped(String.class, "comment_view_position", 2));

                Map<String, Object> v3m = new ArrayMap<>(3);
                v3m.put("comment_position", params.getParamScoped(String.class, "comment_view_position", 2));
                v3m.put("comment_id", commentId);
                if (replyId > 0) {
                    v3m.put("to_comment_id", replyId);
                    extra.put("to_comment_id", replyId);
                }
                cSubmit.combineMap(extra);
                stEvent.combineMapV3(v3m);
                break;
            case 2:
                // A user report reuses the article submit event without article stat data; media
                // and user ids come from params instead.
                AppEvents.ArticleReportSubmit uSubmit = new AppEvents.ArticleReportSubmit();
                abstractEvent = uSubmit;
                uSubmit.mViewSection = source;
                uSubmit.mReportReasons = reasons;
                uSubmit.mReportType = "user";
                uSubmit.mMediaId = String.valueOf(params.getParamScoped("media_id", 2));
                uSubmit.mUserId = String.valueOf(params.getParamScoped("user_id", 2));
                uSubmit.combineEvent(logPb);
                stEvent = uSubmit.buildUserReportV3(params);
                break;
            default:
                return;
        }
        baseEvent = abstractEvent;
        event = stEvent;
    }


    /**
     * Builds and stores the events for a click on report reasons, like trackCommentReport and with
     * the same "None" fallback; only types 0, 1 and 2 are handled, so 5 leaves the pending events
     * unchanged.
     */
    public void trackReportClick(Article article, int reportType, long commentId, long replyId,
            List<ReportItem> reportItems, AppEvents.LogPbEvent logPb, String source, EventParams params) {
        if (article == null) {
            return;
        }
        StatEventParams.RtReportEvent stEvent = null;
        AbstractEvent abstractEvent = null;

        List<Integer> types = ReportItemStore.toTypeIds(reportItems);
        String reasons;
        if (types == null || types.size() <= 0) {
            reasons = "None";
        } else {
            reasons = TextUtils.join(",", types);
        }
        switch (reportType) {
            case 0:
                AppEvents.ArticleReportReasonSubmit articleReport = new AppEvents.ArticleReportReasonSubmit();
                abstractEvent = articleReport;
                articleReport.combineEvent(article.toStatItem());
                articleReport.mViewSection = source;
                articleReport.mOtherReasons = reasons;
                articleReport.mReportType = "article";
                articleReport.combineEvent(logPb);
                EventParamUtils.addArticleIds(params, article);
                stEvent = articleReport.buildArticleReportV3(params);
                break;
            case 1:
                AppEvents.CommentReportReasonSubmit commentReport =
                        new AppEvents.CommentReportReasonSubmit(replyId > 0 ? 1 : 0);
                abstractEvent = commentReport;
                commentReport.combineEvent(article.toStatItem());
                commentReport.mViewSection = source;
                commentReport.mOtherReasons = reasons;
                commentReport.mReportType = "comment";
                commentReport.commentId = String.valueOf(commentId);
                commentReport.combineEvent(logPb);
                EventParamUtils.addArticleIds(params, article);
                stEvent = commentReport.buildCommentReportV3(params);
                // Unlike the submit path, to_comment_id is always added, so a top-level comment
                // sends 0.
                Map<String, Object> v3m = new ArrayMap<>(2);
                v3m.put("comment_id", commentId);
                v3m.put("to_comment_id", replyId);
                v3m.put("comment_position", params.getParamScoped(String.class, "comment_view_position", 2));
                stEvent.combineMapV3(v3m);
                break;
            case 2:
                AppEvents.ArticleReportReasonSubmit userReport = new AppEvents.ArticleReportReasonSubmit();
                abstractEvent = userReport;
                userReport.mViewSection = source;
                userReport.mOtherReasons = reasons;
                userReport.mReportType = "user";
                userReport.mMediaId = String.valueOf(params.getParamScoped("media_id", 2));
                userReport.mUserId = String.valueOf(params.getParamScoped("user_id", 2));
                userReport.combineEvent(logPb);
                stEvent = userReport.buildUserReportV3(params);
                break;
            default:
                return;
        }
        baseEvent = abstractEvent;
        event = stEvent;
    }

    /**
     * Reports whichever pending events exist and then clears both, so a second call sends nothing;
     * context is not used.
     */
    public void sendEvents(Context context) {
        if (baseEvent != null) {
            EventReporter.reportEvent(baseEvent);
        }
        if (event != null) {
            EventReporter.reportEvent(event);
        }
        event = null;
        baseEvent = null;
    }

    /**
     * Drops pending events without reporting them; every show call runs it.
     */
    public void clearEvents() {
        baseEvent = null;
        event = null;
    }

    /**
     * Null when no dialog was shown, it was dismissed, or it was garbage collected.
     */
    public ReportDialog getDialog() {
        return dialogRef != null ? dialogRef.get() : null;
    }



    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialogRef != null) {
            dialogRef.clear();
            dialogRef = null;
        }
    }
}
