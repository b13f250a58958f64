/*
 * Bottom-anchored input dialog for writing a comment or a reply on a SpipeItem, posting it on a
 * background PostCommentThread and handling the result back on the main thread. Callers set the
 * draft mode with setPendingAction and then call showComment; if the views are not built yet, the
 * text and hint wait in pendingText and pendingHint until setupViews applies them. The publish
 * button and the keyboard send action both lead to submit, which starts the thread, and
 * CommentHandler routes its result messages to dispatchMessage. Unsent text is stored per target
 * on dismiss and read back the next time the dialog is shown, while typing and posting are
 * reported as analytics events.
 */
package com.ss.android.application.article.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.CommentInputVisibilityChangeEvent;
import com.ss.android.application.app.event.AppEvents.ArticleCommentTyped;
import com.ss.android.application.app.event.AppEvents.ArticlePostComment;
import com.ss.android.application.app.event.AppEvents.CommentPostIconClick;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.widget.ArticleCommentInputEditText;
import com.ss.android.application.social.SocialLoginBinder;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventSender;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.uilib.ImeFrameLayout;
import com.ss.android.uilib.base.page.PageState;
import com.ss.android.uilib.dialog.DialogLifecycleListener;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.kit.string.StringHelper;
import com.ss.android.utils.kit.string.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;

public class CommentInputDialog extends Dialog implements SocialLoginBinder.BindCallback, ImeFrameLayout.ImeEventListener {
    private String replyHint;

    private boolean isStopped;
    private View editLayout;
    private AppData appConfig;
    private String writeHint;
    private DisplaySettings settings;
    /**
     * Upper bound on trimmed text length, checked in submit and used to cut text in setInputText;
     * falls back to 2000 when the configured value is not positive.
     */
    private int maxLength;
    private Context ownerContext;
    private SocialAccountManager accountManager;
    private SocialLoginBinder socialHelper;
    /**
     * Held weakly, so every reporting path re-reads it and skips reporting once it is null or
     * collected.
     */
    private WeakReference<EventReporter> appCoreRef;
    private EventParams eventParams;
    private Handler handler;
    /**
     * Share platforms loaded in onCreate; clearListenerFlags iterates them, so it depends on
     * onCreate having run.
     */
    private PlatformItem[] listeners;
    /**
     * Overlay that swallows touches; it is visible only between submit starting a post and a post
     * result arriving.
     */
    private View headerCover;
    private ArticleCommentInputEditText inputEdit;
    private TextView limitText;
    private View publishBtn;
    private String tooLongHint;
    private boolean noLengthLimit = true;
    private InputMethodManager inputMethodManager;
    private int themeMode;
    private final boolean isShare;


    /**
     * A null argument is ignored and leaves any earlier reporter in place.
     */
    public void setAppCoreRef(EventReporter appCoreRef) {
        if (appCoreRef == null) {
            return;
        }
        this.appCoreRef = new WeakReference<>(appCoreRef);
    }

    /**
     * After each edit, re-evaluates whether publishing is enabled and refreshes the over-limit
     * counter; the other two callbacks do nothing.
     */
    private class CommentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendState();
            updateCounter();
        }

        private void updateCounter() {
            // inputCount gates this, so the typed event is sent only the first time text appears,
            // until onStop resets inputCount to 0.
            if (inputEdit.getText().length() > 0 && inputCount == 0) {
                hasTyped = true;
                inputCount++;
            }

            if (hasTyped) {
                hasTyped = false;
                trackCommentEvent(accountManager.isLoggedIn());
            }

            // Example: maxLength 2000 and 2005 characters give remaining -5, shown as "-5"; at
            // 2000 or fewer characters the counter is hidden.
            int remaining = maxLength - inputEdit.getText().length();
            if (remaining < 0) { // 如果超过限制字数，则高亮显示
                limitText.setVisibility(View.VISIBLE);
                limitText.setText(String.valueOf(remaining));
            } else {
                limitText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the dialog through a WeakReference so queued post results do not keep it reachable; a
     * message arriving after the dialog is collected is dropped.
     */
    private static class CommentHandler extends Handler {
        WeakReference<CommentInputDialog> dialogRef;

        CommentHandler(CommentInputDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentInputDialog dialog = dialogRef.get();
            if (dialog != null) {
                dialog.dispatchMessage(msg);
            }
        }
    }

    /**
     * Installed as both the show and the dismiss listener in the constructor; the visibility event
     * carries the target only when it is an Article, otherwise null.
     */
    private class CommentDialogListener implements DialogLifecycleListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            EventBus.getDefault().post(new CommentInputVisibilityChangeEvent(target instanceof Article ? (Article) target : null, false));
            // Runs on every dismissal, including the one after a successful post, so the draft is
            // written from whatever the field holds at that moment.
            persistDraft();
        }

        @Override
        public void onShow(DialogInterface dialog) {
            EventBus.getDefault().post(new CommentInputVisibilityChangeEvent(target instanceof Article ? (Article) target : null, true));
            showKeyboard();
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    private final int typeComment = 1;
    private final int typeReply = 2;
    private final DialogLifecycleListener dialogListener;
    /**
     * When true, the next showKeyboard puts the cursor at position 0 instead of the end;
     * showKeyboard clears it each time it runs.
     */
    private boolean pendingFocus = false;
    /**
     * Text and hint handed to showInternal before setupViews created inputEdit; setupViews applies
     * them and then clears them.
     */
    private String pendingText = null;
    private String pendingHint;

    /**
     * Draft mode: 1 stores and restores the comment draft keyed by the target's group id, 2 the
     * reply draft keyed by replyTo's id, 0 neither; persistDraft resets it to 0 after saving.
     */
    private int pendingAction = 0;

    private long groupId = 0;
    /**
     * Set false in onStop when the owner activity is finishing; after that, post results and login
     * results are ignored.
     */
    private boolean isActive = true;
    private CommentItem replyTo;
    private SpipeItem target;
    /**
     * Set only in updateCounter and consumed there at once to fire a single typed event.
     */
    private Boolean hasTyped;
    private int inputCount = 0;
    private CommentItemListener callback;
    private String writePosition;//用于返回写评论时对应的入口地点

    /**
     * bindActivity runs here because onCreate depends on socialHelper. Empty configured hints and
     * too-long text fall back to string resources.
     */
    public CommentInputDialog(Activity activity, EventParams eventParams, int themeMode, boolean isShare, CommentItemListener callback) {
        super(activity, R.style.AppTheme_Dialog_Comment);
        dialogListener = new CommentDialogListener();
        handler = new CommentHandler(this);
        bindActivity(activity);
        this.callback = callback;
        this.eventParams = eventParams;
        this.themeMode = themeMode;
        this.isShare = isShare;
        setOnShowListener(dialogListener);
        setOnDismissListener(dialogListener);

        appConfig = AppData.getInstance();
        hasTyped = false;
        settings = DisplaySettings.getInstance();
        writeHint = settings.articleCommentTip.getValue();
        replyHint = settings.commentReplyTip.getValue();
        maxLength = appConfig.getArticleCommentMaxLength();
        if (maxLength <= 0) {
            maxLength = 2000;
        }
        tooLongHint = appConfig.getArticleCommentTooLongTips();
        if (StringUtils.isEmpty(tooLongHint)) {
            tooLongHint = activity.getString(R.string.detail_comment_too_long);
        }

        if (StringUtils.isEmpty(writeHint)) {
            writeHint = activity.getString(R.string.write_comment);
        }
        if (StringUtils.isEmpty(replyHint)) {
            replyHint = activity.getString(R.string.add_a_reply);
        }
    }

    /**
     * Runs on the first show. requestWindowFeature comes before setupViews calls setContentView,
     * as Android requires. accountManager and listeners are taken from the social helper before
     * setupViews, so the click handlers can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        socialHelper.setSelectable(true);
        socialHelper.loadAccounts();
        accountManager = socialHelper.getAccountManager();

        listeners = accountManager.getSharePlatforms(false);
        accountManager.addLoginListener(this);
        setupViews();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width and
        // takes the content's height, pinned to the bottom by the next line.
        this.getWindow().setLayout(-1, -2);
        this.getWindow().setGravity(Gravity.BOTTOM);

    }

    private void setupViews() {
        setContentView(R.layout.article_comment_dialog_420_1);

        editLayout = findViewById(R.id.edit_comment_layout);
        headerCover = findViewById(R.id.ss_header_cover);
        inputEdit = (ArticleCommentInputEditText) findViewById(R.id.ss_share_text);
        limitText = (TextView) findViewById(R.id.ss_limit_text);

        // themeMode 1 picks the dark color resources and a transparent field background; any other
        // value keeps the default colors.
        if (themeMode == 1) {
            editLayout.setBackgroundColor((getContext()).getResources().getColor(R.color.comment_input_bg_dark));
            inputEdit.setTextColor((getContext()).getResources().getColor(R.color.comment_input_text_color_dark));
            inputEdit.setBackgroundColor((getContext()).getResources().getColor(R.color.transparent));
        } else {
            editLayout.setBackgroundColor((getContext()).getResources().getColor(R.color.comment_input_bg));
            inputEdit.setTextColor((getContext()).getResources().getColor(R.color.comment_input_text_color));
        }

        publishBtn = findViewById(R.id.publish_btn);

        // Returning true consumes every touch on the cover, so while a post is in flight the input
        // behind it cannot be used.
        headerCover.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Applies the text and hint stashed by showInternal when the dialog was asked to show
        // before its views existed.
        setInputText(pendingText);
        pendingText = null;
        if (!pendingHint.isEmpty()) {
            inputEdit.setHint(pendingHint);
            pendingHint = "";
        }

        ImeFrameLayout ime_layout = (ImeFrameLayout) findViewById(R.id.ime_layout);
        ime_layout.setOnImeEventListener(this);

        publishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With login style 1 and no logged-in user, the click only calls
                // callback.onDataChanged and records a not-logged-in click; otherwise it submits.
                // The 1 tags the toolbar button as the source.
                if (appConfig.getCommentLoginStyle() == 1
                        && !accountManager.isLoggedIn()) {
                    callback.onDataChanged();
                    trackPostEvent(false, 1);
                } else {
                    submit();
                    trackPostEvent(true, 1);
                }
            }
        });

        if (!noLengthLimit) {
            inputEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }

        inputEdit.addTextChangedListener(new CommentTextWatcher());
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled. Whitespace-only text returns true and nothing
                // happens. Otherwise the same login check as the publish button runs, tagged as
                // keyboard source 2, and false is returned.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = inputEdit.getText().toString().trim();
                    if (text.length() == 0) {
                        return true;
                    } else {
                        if (appConfig.getCommentLoginStyle() == 1
                                && !accountManager.isLoggedIn()) {
                            callback.onDataChanged();
                            trackPostEvent(false, 2);
                        } else {
                            submit();
                            trackPostEvent(true, 2);
                        }
                    }
                }

                return false;
            }
        });

        // A non-empty repost hint from the config replaces the hint set just above, including a
        // pending one.
        String method = appConfig.getRepostHint();
        if (!StringUtils.isEmpty(method)) {
            inputEdit.setHint(method);

        }
        updateSendState();
    }

    @Override
    public void onDataChanged() {
        updateSendState();
    }

    /**
     * Example: "  " trims to empty and disables the button, while " a " enables it.
     */
    private void updateSendState() {
        String text = inputEdit.getText().toString().trim();
        boolean canSend = (text.length() > 0);

        publishBtn.setEnabled(canSend);

    }

    /**
     * Any exception from the base dismiss is caught and discarded, so callers never see a failure
     * from closing the window.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Any exception from the base show is caught and discarded, so a failed show leaves the dialog
     * hidden without throwing.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in order. Over-long text shows tooLongHint and keeps the dialog open; a null
     * target just dismisses; a logged-out user gets a toast. Only then is the keyboard hidden, the
     * cover shown and cancel disabled until the handler reports back. The length is taken after
     * trimming, so outer spaces do not count.
     */
    public void submit() {
        String text = inputEdit.getText().toString().trim();

        int length = text.length();
        if (length > maxLength) {
            ToastUtil.show(tooLongHint, 0);
            return;
        }

        if (target == null) {
            dismiss();
            return;
        }

        if (!accountManager.isLoggedIn()) {
            ToastUtil.show(R.string.ss_error_not_login, 0);
            return;
        }

        String category = isShare ? "share" : "comment";
        InputMethodManager imm = inputMethodManager;
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

        headerCover.setVisibility(View.VISIBLE);

        setCancelable(false);

        // The thread reports to handler; a top-level comment sends reply id 0 and a reply sends
        // replyTo.mId.
        PostCommentThread thread = new PostCommentThread(ownerContext, handler,
                text, target,
                groupId, category, isShare, 0, replyTo == null ? 0 : replyTo.mId);
        thread.start();

        EventReporter reporter = null;
        if (appCoreRef != null) {
            reporter = appCoreRef.get();
        }
        if (reporter != null) {
            // When the caller passed null, eventParams is filled from the reporter, and that value
            // is kept for later events.
            if (eventParams == null) {
                eventParams = reporter.getEventParamHelper();
            }
            ArticlePostComment event = new ArticlePostComment(eventParams);
            event.mLevel = replyTo != null ? 1 : 0;

            String commentPos = "comment_area";   //用来区分评论区还是详情页
            // A reply also stamps the replied comment's id into eventParams before the position
            // params are built from them.
            if (replyTo != null) {
                EventParamUtils.addToCommentId(eventParams, replyTo);
                commentPos = "comment_detail";
            }
            Map<String, Object> commentPositionMap = null;
            commentPositionMap = EventParamUtils.commentPositionParams(eventParams, commentPositionMap);
            commentPositionMap.put("comment_position", commentPos);
            event.combineMap(commentPositionMap);

            reporter.reportEvent(event, null, null);

            // The same event is sent again in v3 form, with the write and view positions placed in
            // a copy of eventParams.
            EventParams mEventParams = new EventParams(eventParams, getClass());
            mEventParams.putString("comment_write_position", writePosition);
            if (replyTo == null) {
                mEventParams.putString("comment_view_position", "comment_area");
            } else {
                mEventParams.putString("comment_view_position", "comment_detail");
                event.commentIdValue = replyTo.mId;
            }
            EventSender.reportEvent(event.toV3(mEventParams));
        }
        // The stored draft for the current mode is cleared as soon as the post starts, before its
        // result arrives; pendingAction itself keeps its value.
        clearDraft();
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the base class only while the dialog is showing.
        if (isShowing()) {
            super.onBackPressed();
        }
    }

    /**
     * Focus and cursor placement are posted so they run after the field is laid out, while the
     * soft-input request is made at once. pendingFocus is copied to a final local first because it
     * is reset before the runnable runs. Example: text "abc" with pendingFocus false puts the
     * cursor at 3.
     */
    private void showKeyboard() {
        if (inputEdit != null) {
            final boolean focus = pendingFocus;
            inputEdit.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        inputEdit.requestFocus();
                    } catch (Throwable t) {
                        Crashlytics.logException(t);
                    }
                    int selectPos = StringUtils.isEmpty(inputEdit.getText().toString()) ? 0 : inputEdit.getText().length();
                    inputEdit.setSelection(focus ? 0 : selectPos);
                }
            });

            InputMethodManager imm = inputMethodManager;
            imm.showSoftInput(inputEdit, 0);
        }
        pendingFocus = false;
    }

    public void hideKeyboard() {
        InputMethodManager imm = inputMethodManager;
        // Does nothing until both the input manager and the field exist, so calling it early has
        // no effect.
        if ((imm != null) && (inputEdit != null)) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    // 按文章或回复的 id 保存未发送的草稿
    private void persistDraft() {
        // Nothing is stored when no draft mode is set; mode 1 without a target skips storing but
        // still resets the mode below.
        if (pendingAction == 0) {
            return;
        }
        String text;
        if (inputEdit != null) {
            text = inputEdit.getText().toString();
        } else {
            text = null;
        }
        if (text == null) {
            text = "";
        }

        switch (pendingAction) {
            case 1:
                if (target == null) {
                    break;
                }
                String tag = StringHelper.encode(String.valueOf((target.mGroupId)));
                // Stored as tag, "---", then the text: tag T and text "hi" give "T---hi", which
                // preprocessFields later matches by that prefix.
                appConfig.setCommentDraft(tag + "---" + text);
                break;
            case 2:
                tag = replyTo != null ? StringHelper.encode(String.valueOf((replyTo.mId))) : null;
                appConfig.setReplyDraft(tag + "---" + text);
                break;
        }
        // Reset so a later dismissal saves nothing until setPendingAction is called again.
        pendingAction = 0;
    }


    /**
     * The activity goes to SocialLoginBinder as a PageState only when it implements that
     * interface, otherwise null; the input method manager cached here serves every later keyboard
     * call.
     */
    private void bindActivity(Activity owner) {
        ownerContext = owner;

        LayoutInflater inflater = LayoutInflater.from(owner);

        PageState pageState = null;
        if (ownerContext instanceof PageState) {
            pageState = (PageState) ownerContext;
        }
        socialHelper = new SocialLoginBinder(ownerContext, pageState, this, inflater);

        setOwnerActivity(owner);
        inputMethodManager = (InputMethodManager) owner
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows a top-level comment or, when replyTo is set, a reply; the group id passed on is always
     * 0.
     */
    public void showComment(SpipeItem item, String text,
                            CommentItem replyTo, String writePosition) {
        showInternal("comment", item, 0, text, replyTo, writePosition);
    }

    /**
     * If the views exist, the draft-adjusted text and hint are applied at once; otherwise they
     * wait for setupViews. The reply hint is chosen whenever replyTo is non-null.
     */
    private void showInternal(String category, SpipeItem item, long groupId,
                              String text, CommentItem replyTo, String writePosition) {

        this.replyTo = replyTo;
        this.groupId = groupId;
        this.target = item;
        pendingText = null;
        this.writePosition = writePosition;

        if (inputEdit != null) {
            String newText = preprocessFields(text, item);
            setInputText(newText);
            inputEdit.setHint(this.replyTo == null ? writeHint : replyHint);
        } else {
            pendingHint = this.replyTo == null ? writeHint : replyHint;
            pendingText = preprocessFields(text, item);
        }

        show();
    }


    /**
     * Swaps in the stored draft when its prefix matches the current target in mode 1 or the
     * current reply in mode 2. Example: stored "T---hi" with tag T yields "hi"; stored "T---"
     * keeps the given text, as does a different tag. Mode 0 always returns the input unchanged.
     */
    private String preprocessFields(final String entry, SpipeItem item) {
        String text = entry;
        switch (pendingAction) {
            case 1:
                if (item == null) {
                    break;
                }
                long diggId = item.mGroupId;
                String draft = appConfig.getCommentDraft();
                String tag = StringHelper.encode(String.valueOf((diggId)));
                if (StringUtils.isEmpty(draft) || !draft.startsWith(tag + "---")) {
                    break;
                }
                text = draft.substring((tag + "---").length());
                if (TextUtils.isEmpty(text)) {
                    text = entry;
                }
                break;
            case 2:
                draft = appConfig.getReplyDraft();
                tag = replyTo != null ? StringHelper.encode(String.valueOf((replyTo.mId))) : null;
                if (StringUtils.isEmpty(draft) || !draft.startsWith(tag + "---")) {
                    break;
                }
                text = draft.substring((tag + "---").length());
                if (TextUtils.isEmpty(text)) {
                    text = entry;
                }
                break;
        }

        return text;
    }


    // 必须在 showComment 之前调用
    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Null becomes empty, and longer text is cut to its first maxLength characters; for example,
     * 2500 characters with a limit of 2000 keep 2000.
     */
    private void setInputText(String text) {
        if (text == null) {
            text = "";
        }

        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }

        inputEdit.setText(text);
    }


    /**
     * Restores cancel, hides the cover and empties the field before dismissing, so the dismissal's
     * persistDraft stores an empty draft that preprocessFields later ignores. A share shows a
     * success toast. A CommentItem in msg.obj is passed to the callback, and arg1 108 also calls
     * onUserBlocked. Exceptions from the callback are swallowed.
     */
    private void onPostSuccess(Message msg) {
        setCancelable(true);
        headerCover.setVisibility(View.GONE);
        inputEdit.setText("");
        if (isShowing()) {
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isShare) {
            ToastUtil.show(IconDrawableBuilder.create(getContext(), R.style.FontIcon_CommentPostOkay),
                    R.string.ss_post_ok, 0);
        }

        if (msg.obj == null) {
            return;
        }
        CommentItem data = null;
        if (msg.obj instanceof CommentItem) {
            data = (CommentItem) msg.obj;
        }

        if (msg.arg1 == 108 && accountManager != null) {
            accountManager.onUserBlocked(ownerContext);
        }
        try {
            if (callback != null && data != null) {
                callback.onCommentClicked(data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Codes 105 and 108 both clear the connected flag on every share platform; 105 then refreshes
     * the account manager and 108 calls onUserBlocked. Every failure re-enables cancel, hides the
     * cover and shows the failure toast, leaving the typed text in place.
     */
    private void onPostFailed(int errorCode) {
        if (errorCode == 105) {
            clearListenerFlags();
            if (accountManager != null) {
                accountManager.refresh();
            }
        } else if (errorCode == 108) {
            clearListenerFlags();
            if (accountManager != null) {
                accountManager.onUserBlocked(ownerContext);
            }
        }

        setCancelable(true);
        headerCover.setVisibility(View.GONE);
        ToastUtil.show(IconDrawableBuilder.create(getContext(), R.style.FontIcon_CommentPostFail),
                R.string.ss_post_fail, 0);
    }

    /**
     * Runs after onPostFailed for the same message: code 108 with a String payload shows that
     * string through showBlockedNotice.
     */
    private void onPostMessage(Message msg) {
        if (msg.what == 1010
                && msg.arg1 == 108 && msg.obj != null && msg.obj instanceof String && accountManager != null) {
            accountManager.showBlockedNotice((String) msg.obj, ownerContext);
        }
    }

    /**
     * 1009 goes to the success path and 1010 to both failure handlers; other codes, and any
     * message after the dialog went inactive, are ignored.
     */
    private void dispatchMessage(Message msg) {
        if (!isActive) {
            return;
        }
        switch (msg.what) {
            case 1009:
                onPostSuccess(msg);
                break;
            case 1010:
                onPostFailed(msg.arg1);
                onPostMessage(msg);
                break;
        }
    }

    @Override
    public void onResult(boolean success, int platform) {
        if (!isActive) {
            return;
        }
        socialHelper.refreshViews();
    }

    /**
     * Resetting inputCount lets the next first keystroke send the typed event again; ownerContext
     * is always the Activity passed to bindActivity, so the cast holds.
     */
    @Override
    public void onStop() {
        inputCount = 0;
        isStopped = false;
        if (((Activity) ownerContext).isFinishing()) {
            isActive = false;
        }
    }

    private void clearListenerFlags() {
        for (PlatformItem bean : listeners) {
            bean.connected = false;
        }
        socialHelper.refreshViews();
    }

    /**
     * Clears only the slot chosen by pendingAction; mode 0 leaves both drafts alone.
     */
    private void clearDraft() {
        if (appConfig == null) {
            return;
        }
        switch (pendingAction) {
            case 1:
                appConfig.setCommentDraft(null);
                break;
            case 2:
                appConfig.setReplyDraft(null);
                break;
        }
    }

    /**
     * Returns without reporting when no reporter is set or it has been collected; otherwise the
     * event goes out in both the legacy and the v3 form.
     */
    private void trackCommentEvent(Boolean isLogin) {
        ArticleCommentTyped event = new ArticleCommentTyped();

        EventReporter reporter = null;
        if (appCoreRef != null) {
            reporter = appCoreRef.get();
        }
        if (reporter == null) {
            return;
        }

        reporter.reportEvent(event, null, null);

        if (eventParams == null) {
            eventParams = reporter.getEventParamHelper();
        }
        event.mLevel = replyTo == null ? 0 : 1;
        event.mLogin = isLogin ? 1 : 0;

        EventParams mEventParams = new EventParams(eventParams, getClass());
        mEventParams.putString("comment_write_position", writePosition);
        EventSender.reportEvent(event.toV3(mEventParams));
    }

    /**
     * The callers pass postType 1 for the publish button and 2 for the keyboard send action; other
     * values log "NONE". The level is 1 for a reply and 0 otherwise.
     */
    private void trackPostEvent(Boolean isLogin, int postType) {
        CommentPostIconClick event = new CommentPostIconClick();
        event.mLevel = replyTo == null ? 0 : 1;
        event.mLogin = isLogin ? 1 : 0;
        switch (postType) {
            case 1:
                event.mPostType = "ToolBar";
                break;
            case 2:
                event.mPostType = "Keyboard";
                break;
            default:
                event.mPostType = "NONE";
                break;
        }

        EventReporter reporter = null;
        if (appCoreRef != null) {
            reporter = appCoreRef.get();
        }
        if (reporter == null) {
            return;
        }

        reporter.reportEvent(event, null, null);

        if (eventParams == null) {
            eventParams = reporter.getEventParamHelper();
        }

        EventParams mEventParams = new EventParams(eventParams, getClass());
        mEventParams.putString("comment_write_position", writePosition);
        EventSender.reportEvent(event.toV3(mEventParams));
    }

    @Override
    public void onImeShown() {
    }

    @Override
    public void onImeHidden() {
    }
}
