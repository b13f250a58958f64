/*
 * Bottom-sheet dialog for reporting an article, a comment or a user. Static factories pack the
 * target ids into an Intent. initContent reads them, checks the id that the report type requires,
 * and fills the option list. Tapping an option opens a ReportInputDialog and slides this sheet
 * out; the input dialog calls back through onSubmit or onSaveDraft. A submission shows a progress
 * dialog and hands the ids to DislikeController, together with messageHandler. handleMessage turns
 * the reply into a result code, closes both dialogs and passes the result to ReportListener.
 */
package com.ss.android.application.article.report;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.dislike.DislikeOptionsManager;
import com.ss.android.application.article.dislike.ui.DislikeAdapter;
import com.ss.android.application.article.dislike.ui.DislikeController;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.dialog.SafeDialog;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReportDialog extends SafeDialog
        implements ReportInputDialog.ReportDialogListener, DislikeAdapter.ItemActionListener<ReportItem>,
        MessageHandler.MessageCallback {
    /**
     * Inflated at most once and reused if onCreate runs again. It is the view that slides, and its
     * post queue also schedules the delayed dismiss.
     */
    private View contentView;

    /**
     * Set by the animator callbacks; while it is true, animateSlide drops new slide requests.
     */
    private boolean animating;

    /**
     * Used both as the slide length and as the delay before dismiss, so the dialog closes when the
     * slide-out ends.
     */
    private long animDuration = 250;

    private ReportItemStore optionProvider = ReportItemStore.getInstance();

    private CommentReportManager reportManager = CommentReportManager.getInstance();

    private ObjectAnimator slideAnimator;

    private Intent launchIntent;

    private ReportListener listener;

    private boolean fullScreenMode;

    private String inputText;

    private SSImageView backButton;

    protected ReportInputDialog inputDialog;

    /**
     * Receives the DislikeController result messages and routes them to handleMessage.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    private List<ReportItem> selectedOptions = new ArrayList<>();

    private EventParams statisticParams;

    /**
     * Character limit, checked in commitReport and also passed to ReportInputDialog.
     */
    private int maxInputLength = 2000;

    private List<ReportItem> options = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    private String tooLongMessage;

    private RecyclerView recyclerView;

    private DislikeAdapter<ReportItem> optionAdapter;

    private TextView titleView;

    private View titleBar;

    private DislikeOptionsManager dislikeManager;

    /**
     * Chooses the option set in loadOptionsForType and the id check in initContent. The factories
     * use 1 for comments and 2 for users.
     */
    private int reportType;

    private long groupId;

    private long itemId;

    private int aggrType;

    private long commentId;

    private long replyCommentId;

    private long userId;

    private Article article;

    /**
     * Held weakly; handleMessage dismisses it only if it still exists and is showing.
     */
    private WeakReference<ProgressDialog> progressDialogRef;

    private String detailSource;

    private long mediaId;

    private String imprId;

    private boolean titleBarVisible;

    /**
     * Blocks a second commit until handleMessage clears it.
     */
    private boolean submitting;

    private SourceParamProvider eventParams;

    private DislikeController dislikeActionHandler;

    private ItemActionManager itemActionManager;

    /**
     * When true, commitReport always sends the group, item and comment ids, even for type 2.
     */
    private boolean useFallbackIdInfo;
    private final AppData appCore = AppData.getInstance();

    /**
     * Returns null for a null comment. The impression id is added only when it is non-empty.
     */
    public static Intent createCommentIntent(CommentItem commentItem, String detailSource) {
        if (commentItem == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("report_type", 1);
        intent.putExtra("comment_id", commentItem.mId);
        intent.putExtra("reply_to_comment_id", commentItem.mReplyId);
        intent.putExtra("group_id", commentItem.mGroupId);
        intent.putExtra("item_id", commentItem.mItemId);
        intent.putExtra("aggr_type", commentItem.mAggrType);
        intent.putExtra("detail_source", detailSource);
        if (commentItem.mImprItem != null) {
            String imprId = commentItem.mImprItem.getImpressionId();
            if (!TextUtils.isEmpty(imprId)) {
                intent.putExtra("impr_id", imprId);
            }
        }
        return intent;
    }

    /**
     * The caller supplies the report type; a null article gives null.
     */
    public static Intent createArticleIntent(int reportType, Article article, String detailSource) {
        if (article == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.putExtra("report_type", reportType);
        intent.putExtra("media_id", article.mMediaId);
        intent.putExtra("group_id", article.mGroupId);
        intent.putExtra("item_id", article.mItemId);
        intent.putExtra("aggr_type", article.mAggrType);
        intent.putExtra("detail_source", detailSource);
        intent.putExtra("impr_id", article.mImprId);
        return intent;
    }

    /**
     * Carries only the user id, so type 2 validation depends on user_id alone.
     */
    public static Intent createUserIntent(long userId, String detailSource) {
        Intent intent = new Intent();
        intent.putExtra("report_type", 2);
        intent.putExtra("detail_source", detailSource);
        intent.putExtra("user_id", userId);
        return intent;
    }

    public ReportDialog(Activity context, Intent launchIntent, EventParams statisticParams) {
        super(context, R.style.full_screen_dialog);
        this.context = context;
        this.launchIntent = launchIntent;
        setOwnerActivity(context);
        this.statisticParams = statisticParams;
        dislikeManager = DislikeOptionsManager.getInstance();
        itemActionManager = new ItemActionManager(context, appCore);
        dislikeActionHandler = new DislikeController(context, itemActionManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a content view that is already inflated, so state from an earlier creation
        // survives.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.report_dialog, null);
        }
        setContentView(contentView);
        initContent();
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // Full width, wrap height and bottom gravity make the window a bottom sheet. The soft
            // keyboard is kept hidden.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    protected void initContent() {
        // A missing intent or context closes the sheet and reports 115, the same code
        // handleMessage uses for unmatched results.
        if (launchIntent == null || context == null) {
            dismissWithAnimation();
            if (listener != null) {
                listener.onReportResult(115, null);
            }
            return;
        }
        tooLongMessage = context.getString(R.string.detail_comment_too_long);
        reportType = launchIntent.getIntExtra("report_type", 0);
        groupId = launchIntent.getLongExtra("group_id", 0);
        itemId = launchIntent.getLongExtra("item_id", 0);
        aggrType = launchIntent.getIntExtra("aggr_type", 0);
        commentId = launchIntent.getLongExtra("comment_id", 0);
        replyCommentId = launchIntent.getLongExtra("reply_to_comment_id", 0);
        detailSource = launchIntent.getStringExtra("detail_source");
        mediaId = launchIntent.getLongExtra("media_id", 0);
        imprId = launchIntent.getStringExtra("impr_id");
        userId = launchIntent.getLongExtra("user_id", 0);
        // A lightweight Article is rebuilt from the extras for tracking and dispatch. It carries
        // the media id and impression id, which are 0 and null for comment and user intents.
        article = new Article(this.groupId, this.itemId, this.aggrType);
        article.mMediaId = mediaId;
        article.mImprId = imprId;
        // each report type needs its own target id
        if (((reportType == 0)
                && groupId <= 0)
                || ((reportType == 1)
                && commentId <= 0)
                || (reportType == 2
                && userId <= 0)
                || (reportType == 3
                && groupId <= 0)
                || reportType == 4
                && groupId <= 0) {
            // Types 5 and any other value pass unchecked. For example, createUserIntent with user
            // id 0 gives type 2 and userId 0, which ends here with 115.
            dismissWithAnimation();
            if (listener != null) {
                listener.onReportResult(115, null);
            }
            return;
        }

        // Fills options before the adapter below is built from it; unknown types leave it empty.
        loadOptionsForType();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        titleView = (TextView) findViewById(butterknife.R.id.title);
        titleBar = findViewById(R.id.title_bar);
        backButton = (SSImageView) findViewById(R.id.back);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionAdapter = new DislikeAdapter.Builder<ReportItem>(context.getApplicationContext()).addItems(options).build();
        optionAdapter.setListener(this);
        recyclerView.setAdapter(optionAdapter);
        recyclerView.setLayoutManager(layoutManager);
        titleView.setText(R.string.toast_report_item_not_choose);
        // The back arrow closes the sheet and reports 113 without submitting.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
                if (listener != null) {
                    listener.onReportResult(113, null);
                }
            }
        });
        // titleBarVisible is read only here, so setTitleBarVisible must be called before onCreate.
        if (!titleBarVisible) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void setReportListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * Slides the sheet vertically: in goes from its height to 0, out goes from 0 to its height.
     * The work is posted so that the view has been laid out and has a height. The animating guard
     * is checked only when the call is made.
     */
    private void animateSlide(final long duration, final boolean show) {
        if (contentView == null || animating) {
            return;
        }
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int height = contentView.getHeight();
                // An unmeasured view falls back to 2000 px, so the sheet still starts or ends off
                // screen.
                if (height == 0) {
                    height = 2000;
                }
                if (show) {
                    slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                            PropertyValuesHolder.ofFloat("translationY", height, 0));
                } else {
                    slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                            PropertyValuesHolder.ofFloat("translationY", 0, height));
                }
                slideAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    // End and cancel both leave the visibility matching the target state, so an
                    // interrupted slide-out still hides the sheet.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (show) {
                            contentView.setVisibility(View.VISIBLE);
                        } else {
                            contentView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                        if (show) {
                            contentView.setVisibility(View.VISIBLE);
                        } else {
                            contentView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                slideAnimator.setDuration(duration);
                slideAnimator.start();
            }
        });
    }

    /**
     * Appends the provider's items for the current type. Type 4 reuses the detail set, and unknown
     * types add nothing.
     */
    private void loadOptionsForType() {
        switch (reportType) {
            case 0: {
                options.addAll(optionProvider.getDetailItems());
                break;
            }
            case 1: {
                options.addAll(optionProvider.getCommentItems());
                break;
            }
            case 2: {
                options.addAll(optionProvider.getReplyItems());
                break;
            }
            case 3: {
                options.addAll(optionProvider.getFeedItems());
                break;
            }
            case 4: {
                options.addAll(optionProvider.getDetailItems());
                break;
            }
            case 5: {
                options.addAll(optionProvider.getAdItems());
                break;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Sends the report first, then gives the listener the launch intent. The intent gains a JSON
     * array of the selected item types and the input text. The listener is called whether or not
     * commitReport started a request.
     */
    private void submitReport(String inputText) {
        commitReport(inputText);
        if (listener != null) {
            JSONArray jsonArray = new JSONArray();
            List<ReportItem> selectedOptions = optionAdapter.getSelectedItems();
            for (ReportItem item : selectedOptions) {
                jsonArray.put(item.type);
            }
            launchIntent.putExtra("report_selected_options", jsonArray.toString());
            launchIntent.putExtra("report_input_text", inputText);
            listener.onReportSubmitted(launchIntent);
        }
    }

    private void commitReport(String inputText) {
        // Returns early on a pending submission, a dead host or a null context, so repeated taps
        // cannot start a second request.
        if (submitting || !isHostAlive() || context == null) {
            return;
        }
        // Vertical toast offset of half the sheet height.
        int messageLoc = contentView.getHeight() / 2;
        if (inputText != null && inputText.length() > maxInputLength) {
            ToastUtil.showNow(0, null, 0, tooLongMessage, 0, Gravity.CENTER, 0, messageLoc);
        } else {
            // Set before dispatch, so a callback arriving during setup still finds the flag
            // raised.
            submitting = true;
            ProgressDialog dialog = ViewUtils.createProgressDialog(context);
            dialog.setMessage(context.getString(R.string.info_is_committing_report));
            // The progress dialog cannot be cancelled, so only handleMessage closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            progressDialogRef = new WeakReference<>(dialog);
            selectedOptions = optionAdapter.getSelectedItems();
            if (useFallbackIdInfo) {
                dislikeActionHandler
                        .dispatchDislike(context, reportType, messageHandler, inputText, selectedOptions,
                                new ItemIdInfo(groupId, itemId, aggrType, commentId), article);
            } else {
                // For user reports, the user id goes into the item position with group and type 0.
                // Every other type sends group, item, type and comment ids.
                ItemIdInfo param = reportType == 2 ?
                        new ItemIdInfo(0, userId, 0) :
                        new ItemIdInfo(groupId, itemId, aggrType, commentId);
                dislikeActionHandler
                        .dispatchDislike(context, reportType, messageHandler, inputText, selectedOptions,
                                param, article);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignores results once the host is gone, which leaves submitting raised.
        if (!isHostAlive()) {
            return;
        }
        submitting = false;
        // Defaults to 115 with no data for unmatched message codes.
        int result = 115;
        Intent data = null;
        switch (msg.what) {
            // 1034 maps to 114 and returns the group, item and comment ids. 1035 maps to 116. 1038
            // is passed through unchanged with no data.
            case 1034: {
                result = 114;
                ToastUtil
                        .show(IconDrawableBuilder.build(context, R.style.FontIcon_CommentPostOkay), R.string.toast_report_ok, 0);
                data = new Intent();
                data.putExtra("group_id", groupId);
                data.putExtra("item_id", itemId);
                data.putExtra("comment_id", commentId);
                break;
            }
            case 1035: {
                ToastUtil
                        .show(IconDrawableBuilder.build(context, R.style.FontIcon_CommentPostFail), R.string.toast_report_fail, 0);
                result = 116;
                break;
            }
            case 1038: {
                ToastUtil
                        .show(IconDrawableBuilder.build(context, R.style.FontIcon_CommentPostOkay), R.string.toast_report_ok, 0);
                result = 1038;
                break;
            }
            default:
                break;
        }

        if (progressDialogRef != null && isHostAlive()) {
            ProgressDialog dialog = progressDialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Every handled reply closes the sheet and notifies the listener, on success and on
        // failure alike.
        dismissWithAnimation();
        if (listener != null) {
            listener.onReportResult(result, data);
        }
    }

    public void setTitleBarVisible(boolean visible) {
        this.titleBarVisible = visible;
    }

    public void setUseFallbackIdInfo(boolean useFallbackIdInfo) {
        this.useFallbackIdInfo = useFallbackIdInfo;
    }

    /**
     * Shows the window only if it is not already visible, then always slides the content in. The
     * fullScreen flag is stored.
     */
    public void showDialog(final boolean fullScreen, boolean content) {
        this.fullScreenMode = fullScreen;
        if (!isShowing()) {
            show();
        }
        animateSlide(animDuration, true);
    }

    /**
     * contentView must be non-null here, because it schedules the dismiss one slide length later.
     */
    public void dismissWithAnimation() {
        animateSlide(animDuration, false);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, animDuration);
    }

    /**
     * Called by the input dialog. It does nothing when there is neither text nor a selected
     * option; otherwise it tracks the click, then submits.
     */
    @Override
    public void onSubmit(String inputText) {
        List<ReportItem> selectedOptions = optionAdapter.getSelectedItems();
        if (!hasContent(inputText, selectedOptions)) {
            return;
        }
        this.inputText = inputText;
        reportManager.trackReportClick(article, reportType, commentId, replyCommentId,
                selectedOptions, buildEventParams(), "Floating Window", statisticParams);
        submitReport(this.inputText);
    }

    /**
     * Keeps the draft for the next time the input dialog opens, and slides the sheet back in.
     */
    @Override
    public void onSaveDraft(String inputText) {
        this.inputText = inputText;
        animateSlide(animDuration, true);
    }

    /**
     * Creates the input dialog lazily, once, prefilled with any saved draft. This sheet slides out
     * while the input dialog is shown.
     */
    @Override
    public void onItemClick(ReportItem item, int position) {
        if (inputDialog == null && context != null) {
            inputDialog = new ReportInputDialog((Activity) context, ReportDialog.this, tooLongMessage, maxInputLength);
        }
        if (inputDialog != null) {
            inputDialog.showWithContent(StringUtils.isEmpty(inputText) ? "" : inputText);
            animateSlide(animDuration, false);
        }
    }

    @Override
    public void onItemCountChanged(ReportItem item, int position, int selectedCount) {
        sendActionEvent(true, selectedCount);
    }

    @Override
    public void onItemRangeChanged(ReportItem item, int position, int selectedCount) {
        sendActionEvent(false, selectedCount);
    }

    @Override
    public void onItemRemoved(ReportItem item, int position) {
        // Submits when there is text or a selection, tracking and flushing events around the
        // submit. Otherwise it shows a toast. Example: a 1920 px screen and an 800 px sheet give
        // an offset of (1920-800)/2 = 560, centred in the space above the sheet.
        List<ReportItem> selectedOptions = optionAdapter.getSelectedItems();
        if (hasContent(inputText, selectedOptions)) {
            CommentReportManager manager = CommentReportManager.getInstance();
            manager.trackCommentReport(article, new EventParams(statisticParams, ReportDialog.class), reportType,
                    selectedOptions, commentId, replyCommentId, "Floating Window", buildEventParams());
            submitReport(inputText);
            manager.sendEvents(context);
        } else {
            ToastUtil.showNow(0, null, R.string.toast_report_item_not_choose, null, 0,
                    Gravity.CENTER, 0, (ViewUtils.getScreenHeight(context) - contentView.getHeight()) / 2);
        }
    }

    public void setEventParams(SourceParamProvider eventProvider) {
        this.eventParams = eventProvider;
    }

    /**
     * Returns null when there is neither a source provider nor a detail source. Otherwise it
     * merges whichever of the two are present into one event.
     */
    private AppEvents.LogPbEvent buildEventParams() {
        AppEvents.LogPbEvent params = null;
        if (eventParams != null) {
            params = new AppEvents.LogPbEvent();
            params.combineEvent(eventParams.getStatParam(true), eventParams.getSourceParam());
        }
        if (detailSource != null) {
            if (params == null) {
                params = new AppEvents.LogPbEvent();
            }
            params.combineJsonObject(detailSource);
        }
        return params;
    }

    private boolean hasContent(String inputText, List<ReportItem> selectedOptions) {
        // Either non-empty text or at least one selected option counts as content.
        return !TextUtils.isEmpty(inputText) || (selectedOptions != null && selectedOptions.size() > 0);
    }

    /**
     * The count is sent as a string. Both event kinds get the same section, article stats and
     * source params.
     */
    private void sendActionEvent(boolean hide, int times) {
        AppEvents.AbstractArticleHideBase event;
        if (hide) {
            event = new AppEvents.ArticleHideReasonSelect();
            ((AppEvents.ArticleHideReasonSelect) event).mActionTimes = String.valueOf(times);
        } else {
            event = new AppEvents.ArticleHideReasonUndo();
            ((AppEvents.ArticleHideReasonUndo) event).mActionTimes = String.valueOf(times);
        }
        event.mViewSection = "Floating Window";
        event.combineEvent(article.toStatItem());
        event.combineEvent(buildEventParams());
        EventReporter.reportEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (listener != null) {
            listener.onReportResult(113, null);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * onReportSubmitted receives the launch intent with the selection extras. onReportResult
     * receives 113 when the user backs out, 114 with ids on success, 115 or 116 on failure, or
     * 1038.
     */
    public interface ReportListener {

        void onReportSubmitted(Intent intent);

        void onReportResult(int resultCode, Intent intent);
    }
}
