/*
 * Drives a full-screen overlay for a live room: viewer and life counters, a paged comment area
 * with login and share cards, a slide-up comment input panel, and share and login entry points. A
 * WeakHandler loop ticks every 500 ms while the view is VISIBLE, moving small batches from
 * commentQueue into the comment adapter and scrolling the list to its newest item; addComments
 * feeds that queue, while sendComment puts the user's own comment straight into the adapter. All
 * clicks go through one onClick branch on view id, and several branches call AccountService.login
 * and, on success, pause or resume the attached CountDownView and refresh the login views.
 * CommentWrapper's card-created callbacks wire pages that appear after init, and
 * refreshInviteState only acts once both cards exist.
 */
package com.alvabex.feature.fantasy.feature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.handler.WeakHandler;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.model.RoomInfo;
import com.alvabex.feature.fantasy.model.CommentItem;
import com.alvabex.feature.fantasy.api.CommentReporter;
import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.depend.LoginCallback;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.comment.CommentAdapter;
import com.alvabex.feature.fantasy.feature.comment.CommentQueue;
import com.alvabex.feature.fantasy.feature.comment.CommentWrapper;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;
import com.alvabex.feature.fantasy.feature.share.ShareDialog;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.alvabex.feature.fantasy.utils.FontUtils;
import com.alvabex.feature.fantasy.utils.FantasyToast;
import com.alvabex.feature.fantasy.predict.CircleIndicator;
import com.alvabex.feature.fantasy.widget.share.LoginListener;
import com.alvabex.feature.fantasy.widget.share.ShareItemClickListener;
import com.alvabex.feature.fantasy.widget.share.ShareHelper;
import com.alvabex.feature.fantasy.widget.share.SharePlatform;
import com.alvabex.feature.fantasy.widget.share.SharePlatformManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click listener, handler callback, comment-page callback, login-panel listener
 * and share-panel listener, so every view wired below routes back into this one instance.
 */
public class LiveOverlayView extends FrameLayout implements View.OnClickListener, WeakHandler.WeakHandlerCallback,
        CommentWrapper.CommentCallback, LoginListener, ShareItemClickListener {

    /**
     * Message ids for the private handler created in init; they only need to differ from one
     * another.
     */
    private static final int MSG_UPDATE_COMMENT_LIST    = 1024;
    private static final int MSG_SCROLL_COMMENT_LIST    = 1025;
    private static final int MSG_INIT_COMMENT_LIST      = 1026;
    /**
     * Tick period in milliseconds; with a batch size of 2 this lets about four queued comments per
     * second reach the list, provided poll returns no more than it is asked for.
     */
    private static final int UPDATE_COMMENT_LIST_DELAY  = 500;
    private static final int COMMENT_BATCH_COUNT        = 2;

    /**
     * Slide durations in milliseconds; the exit duration also serves as the start delay of the
     * comment button's return, so the button moves only after the panel has left.
     */
    private static final int COMMENT_PANEL_ENTER_DURATION = 300;
    private static final int COMMENT_PANEL_EXIT_DURATION  = 300;

    /**
     * Distance in dp, converted to pixels in hideCommentPanel, below its rest position from which
     * the comment button slides back up.
     */
    private static final float SHARE_ACTION_TRANSLATION_Y = 40;

    private Context         context;
    private WeakHandler     handler;
    private CommentQueue    commentQueue;
    private InputMethodManager     inputMethodManager;
    private View            topToolLayout;
    private ImageView       lifeIcon;
    private View            liveGreyLayer;
    private LottieAnimationView lifeLottie;
    private LottieAnimationView lifeGetLottie;
    private TextView        lifeCount;
    private TextView        liveCount;
    private TextView        loginButton;
    private CommentWrapper  commentView;
    private CircleIndicator commentIndicator;
    private View            commentLayout;
    private ImageView       submitView;
    private EditText        editText;
    private TextView        loginWithInvite;
    private ImageView       firstSharePlatform;
    private ImageView       secondSharePlatform;
    private CountDownView   countDownView;
    private ShareDialog     shareDialog;
    /**
     * A quarter of the screen width in pixels, taken once at init; setCommentListHeight uses it as
     * the cap.
     */
    private int             quarterWidth;
    /**
     * Pixel height of the input panel: how far it slides, and part of the list's bottom padding
     * while it is open.
     */
    private int             commentLayoutHeight;
    /**
     * Base bottom padding of the comment list, put back when the panel closes.
     */
    private int             commentListPaddingBottom;

    public LiveOverlayView(Context context) {
        super(context);
        init(context);
    }

    public LiveOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public LiveOverlayView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // The handler calls back into handleMessage on this view; it exists before the update loop
        // is started at the end of init.
        handler = new WeakHandler(this);

        quarterWidth = UIUtils.getScreenWidth(context) / 4;

        commentLayoutHeight = context.getResources().getDimensionPixelOffset(R.dimen.fantasy_overlay_comment_layout_height);
        commentListPaddingBottom = this.context.getResources().getDimensionPixelOffset(R.dimen.fantasy_overlay_comment_list_padding_bottom);

        commentQueue = new CommentQueue(60);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflates into this FrameLayout, so every findViewById below depends on this line running
        // first.
        LayoutInflater.from(context).inflate(R.layout.fantasy_view_live_overlay, this);

        topToolLayout = findViewById(R.id.top_tool_layout);
        View lifeLayout = findViewById(R.id.life_layout);
        lifeIcon = (ImageView) findViewById(R.id.life_icon);
        liveGreyLayer = findViewById(R.id.live_grey_layer);
        lifeLottie = (LottieAnimationView) findViewById(R.id.life_lottie);
        lifeGetLottie = (LottieAnimationView) findViewById(R.id.life_get_lottie_live);
        lifeCount = (TextView) findViewById(R.id.life_count);
        lifeCount.setTypeface(FontUtils.getTypeface());
        liveCount = (TextView) findViewById(R.id.live_count);
        liveCount.setTypeface(FontUtils.getTypeface());
        loginButton = (TextView) findViewById(R.id.login_btn);
        // 8 is View.GONE, so the login button starts hidden.
        UIUtils.setViewVisibility(loginButton, 8);
        loginButton.setOnClickListener(this);

        commentView = (CommentWrapper) findViewById(R.id.comment_view);
        commentView.setCallback(this);
        commentLayout = findViewById(R.id.comment_layout);
        editText = (EditText) findViewById(R.id.edit_text);
        loginWithInvite = (TextView) findViewById(R.id.login_with_invite);
        commentIndicator = (CircleIndicator) findViewById(R.id.comment_indicator);
        // Passes the page position and scroll fraction straight to the indicator, e.g. halfway
        // from page 0 to page 1 arrives as (0, 0.5).
        commentView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                if(commentIndicator != null) {
                    commentIndicator.setCurrentPage(i, v);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The indicator is told there are two pages; the count is not read from commentView.
        commentIndicator.setPageNum(2);
        // The first platform button is looked up, given an icon and shown only when at least one
        // platform is registered; otherwise firstSharePlatform stays null.
        if (SharePlatformManager.getPlatforms().size() >= 1) {
            firstSharePlatform = (ImageView) findViewById(R.id.first_share_platform);
            firstSharePlatform.setImageResource(SharePlatformManager.getPlatforms().get(0).getIconRes());
            firstSharePlatform.setOnClickListener(this);
            firstSharePlatform.setVisibility(VISIBLE);
        }

        loginWithInvite.setOnClickListener(this);

        findViewById(R.id.close).setOnClickListener(this);
        lifeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        submitView = (ImageView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Done on the keyboard sends and then closes; sendComment must run first because
                // hideCommentPanel clears editText.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendComment();
                    hideCommentPanel();
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Alpha only signals whether there is text; the submit click checks the text again
                // before acting.
                if(editable != null && !TextUtils.isEmpty(editable.toString())) {
                    submitView.setAlpha(1f);
                } else {
                    submitView.setAlpha(0.5f);
                }
            }
        });

        // Starts the comment update loop, which keeps rescheduling itself only while the view is
        // VISIBLE.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_COMMENT_LIST, UPDATE_COMMENT_LIST_DELAY);

        // A configured login title replaces the layout's text; an empty value keeps the layout's
        // default.
        String loginTip = FantasyConfig.getInstance().loginTitle.get();
        if(!StringUtils.isEmpty(loginTip)) {
            loginButton.setText(loginTip);
        }
        refreshLoginState();
    }

    /**
     * Chooses between the share platform buttons and the invite-login entry from
     * FantasyController's login and invite-mode flags: only when both are false is the invite
     * entry shown and the platforms hidden. It then refreshes the share card.
     */
    public void refreshLoginState() {
        if(!FantasyController.getInstance().isLoggedIn() && !FantasyController.getInstance().isInviteMode()) {
            UIUtils.setViewVisibility(firstSharePlatform, 8);
            UIUtils.setViewVisibility(secondSharePlatform, 8);
            UIUtils.setViewVisibility(loginWithInvite, 0);
        } else {
            UIUtils.setViewVisibility(firstSharePlatform, 0);
            UIUtils.setViewVisibility(secondSharePlatform, 0);
            UIUtils.setViewVisibility(loginWithInvite, 8);
        }
        refreshInviteState();
    }

    /**
     * Runs once the comment list page exists, so its comment button's clicks reach onClick.
     */
    @Override
    public void onCommentListCreated() {
        if(commentView.getCommentBtn() != null) {
            commentView.getCommentBtn().setOnClickListener(this);
        }
    }

    /**
     * Wires the login card, which CommentWrapper creates after init, applies the configured login
     * title and calls refreshInviteState, which does nothing until the share card exists too.
     */
    @Override
    public void onLoginCardCreated() {
        commentView.loginCard.loginTitleView.setOnClickListener(this);
        String loginTip = FantasyConfig.getInstance().loginTitle.get();
        if(!StringUtils.isEmpty(loginTip)) {
            commentView.loginCard.loginTitleView.setText(loginTip);
        }
        commentView.loginCard.loginTitleView.setOnClickListener(this);
        commentView.loginCard.loginPanel.setOnLoginClickListener(this);
        commentView.loginCard.loginButtonView.setOnClickListener(this);
        refreshInviteState();
    }

    /**
     * Wires the share card's title, invite view and platform panel to this view and applies the
     * configured loginTitle and inviteCodeHint texts when they are non-empty.
     */
    @Override
    public void onShareCardCreated() {
        commentView.shareCard.shareTitleView.setOnClickListener(this);
        commentView.shareCard.inviteCodeView.setOnClickListener(this);
        commentView.shareCard.sharePanel.setOnShareItemClickListener(this);
        String shareTip = FantasyConfig.getInstance().loginTitle.get();
        if(!StringUtils.isEmpty(shareTip)) {
            commentView.shareCard.shareTitleView.setText(shareTip);
        }
        String inviteCodeHint = FantasyConfig.getInstance().inviteCodeHint.get();
        if(!TextUtils.isEmpty(inviteCodeHint)) {
            commentView.shareCard.inviteCodeView.setText(inviteCodeHint);
        }
        commentView.shareCard.shareFriendView.setOnClickListener(this);
        refreshInviteState();
    }

    /**
     * Uses two login notions: the account service's isLoggedIn, held in isBindTicket, and
     * FantasyController's. Account signed out: title shown, code view INVISIBLE, share-to-get
     * text. Account signed in but not FantasyController-logged-in: code view shown, title hidden,
     * same text. Both: text formatted with the upper-cased invite code. INVISIBLE keeps each
     * view's space in the card layout.
     */
    public void refreshInviteState() {
        // Needs both cards, so whichever creation callback runs second is the one that actually
        // applies this state.
        if(commentView.shareCard != null && commentView.loginCard != null) {
            boolean notLoggedIn = !FantasyController.getInstance().isLoggedIn();
            boolean isBindTicket = false;
            if (DependManager.getAccountService() != null) {
                isBindTicket = DependManager.getAccountService().isLoggedIn();
            }
            if (!isBindTicket) {
                UIUtils.setViewVisibility(commentView.shareCard.inviteCodeView, View.INVISIBLE);
                UIUtils.setViewVisibility(commentView.shareCard.shareTitleView, View.VISIBLE);
                UIUtils.setText(commentView.shareCard.inviteCodeTextView, context.getString(R.string.fantasy_share_to_get_invite_code));
            } else if (notLoggedIn) {
                UIUtils.setViewVisibility(commentView.shareCard.inviteCodeView, View.VISIBLE);
                UIUtils.setViewVisibility(commentView.shareCard.shareTitleView, View.INVISIBLE);
                UIUtils.setText(commentView.shareCard.inviteCodeTextView, context.getString(R.string.fantasy_share_to_get_invite_code));
            } else {
                UIUtils.setViewVisibility(commentView.shareCard.inviteCodeView, View.VISIBLE);
                UIUtils.setViewVisibility(commentView.shareCard.shareTitleView, View.INVISIBLE);
                UIUtils.setText(commentView.shareCard.inviteCodeTextView, context.getString(R.string.fantasy_share_invite_code, FantasyController.getInstance().getInviteCode().toUpperCase()));
            }
            // The pager is given the account service's state, not FantasyController's.
            commentView.setLogin(isBindTicket);
        }
    }

    /**
     * Optional; nothing in this view creates one, so the login flows check it for null before
     * using it.
     */
    public void setCountDownView(CountDownView view) {
        countDownView = view;
    }

    /**
     * Opens the input panel only when both the comment list and its button exist; otherwise
     * nothing happens, keyboard included. The button is hidden at once and the panel slides up to
     * its rest position over 300 ms.
     */
    private void showCommentPanel() {
        final View rv = commentView.getCommentBtn();
        final RecyclerView recyclerView = commentView.getRecyclerView();
        if(recyclerView != null && rv != null) {
            // Cubic Bezier with control points (0.32, 0.94) and (0.6, 1), the same curve the
            // button's return uses in hideCommentPanel.
            Interpolator interpolator = PathInterpolatorCompat.create(0.32f, 0.94f, 0.6f, 1f);
            rv.setVisibility(GONE);
            commentLayout.setVisibility(VISIBLE);
            // Jumps to exactly one panel height below rest before animating, so each slide starts
            // from the same place.
            commentLayout.setTranslationY(commentLayoutHeight);
            // ViewPropertyAnimator keeps one listener per view, so this replaces the one
            // hideCommentPanel set; the padding grows only after the panel has arrived.
            commentLayout.animate()
                    .translationY(0)
                    .setInterpolator(interpolator)
                    .setDuration(COMMENT_PANEL_ENTER_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Padding becomes panel height plus base padding so the newest items
                            // stay above the open panel, e.g. 120 + 16 = 136 px; then the list
                            // scrolls to its end.
                            setListBottomPadding(recyclerView, commentLayoutHeight + commentListPaddingBottom);
                            handler.sendEmptyMessage(MSG_SCROLL_COMMENT_LIST);
                        }
                    })
                    .start();
            editText.requestFocus();
            // Focus is requested first so the soft keyboard opens for editText.
            inputMethodManager.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), 2, 0);
        }
    }

    /**
     * Reverses showCommentPanel under the same null guard: the button returns from below while the
     * panel slides down and is then hidden.
     */
    private void hideCommentPanel() {
        View rv = commentView.getCommentBtn();
        final RecyclerView recyclerView = commentView.getRecyclerView();
        if(recyclerView != null && rv != null) {
            final View commentBtn = rv;
            Interpolator interpolator = PathInterpolatorCompat.create(0.32f, 0.94f, 0.6f, 1f);
            commentBtn.setVisibility(VISIBLE);
            // Starts the button 40 dp, in pixels, below its rest position.
            commentBtn.setTranslationY(UIUtils.dip2Px(context, SHARE_ACTION_TRANSLATION_Y));
            // The button waits out the panel's 300 ms exit before its own 300 ms rise, about 600
            // ms in all.
            commentBtn.animate()
                    .translationY(0)
                    .setInterpolator(interpolator)
                    .setDuration(COMMENT_PANEL_ENTER_DURATION)
                    .setStartDelay(COMMENT_PANEL_EXIT_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Pins the final offset, then scrolls to the newest item since the
                            // padding has already shrunk.
                            commentBtn.setTranslationY(0);
                            handler.sendEmptyMessage(MSG_SCROLL_COMMENT_LIST);
                        }
                    })
                    .start();
            // Slides the panel down by its own height at constant speed; this listener replaces
            // the one showCommentPanel set.
            commentLayout.animate()
                    .translationY(commentLayoutHeight)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(COMMENT_PANEL_EXIT_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Set GONE only after the slide, so the panel stays visible while it
                            // moves out.
                            commentLayout.setVisibility(GONE);
                        }
                    })
                    .start();
            // Clearing here is why every caller reads the text through sendComment before calling
            // this method.
            editText.setText("");
            // Padding drops back at once, before the panel has finished sliding out.
            setListBottomPadding(recyclerView, commentListPaddingBottom);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Changes only the bottom padding and keeps the other three; a null view is ignored.
     */
    private void setListBottomPadding(View recyclerView, int paddingBottom) {
        if(recyclerView != null) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), paddingBottom);
        }
    }

    public void updateLiveCount() {
        liveCount.setText(String.valueOf(FantasyController.getInstance().getLiveCount()));
    }

    /**
     * Text comes from RoomInfo.lifeCount, 0 without room info, while the icon turns red only when
     * FantasyController.getLifeCount() is 0 and the room has lifeAvailable; e.g. room count 1,
     * controller count 0, lifeAvailable true gives text 1 on red, any other mix gives grey.
     */
    public void updateLifeCount() {
        int count = 0;
        boolean needBack = false;
        RoomInfo roomInfo = FantasyController.getInstance().getRoomInfo();
        if (roomInfo != null) {
            count = roomInfo.lifeCount;
        }
        if (FantasyController.getInstance().getLifeCount() == 0 && roomInfo != null && roomInfo.lifeAvailable) {
            needBack = true;
        }
        lifeCount.setText(String.valueOf(count));
        lifeIcon.setBackgroundResource(needBack ? R.drawable.bg_fantasy_round_red : R.drawable.bg_fantasy_round_grey);
    }

    public void playLifeAnimation() {
        // The grey layer shows at whatever alpha it has, which fadeOutGreyLayer sets back to 0.5
        // after each fade.
        UIUtils.setViewVisibility(lifeLottie, View.VISIBLE);
        UIUtils.setViewVisibility(liveGreyLayer, View.VISIBLE);
        // addAnimatorListener adds rather than replaces, so each call registers one more end
        // listener on this view.
        lifeLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lifeLottie.setVisibility(GONE);
                fadeOutGreyLayer();
            }
        });
        lifeLottie.playAnimation();
        // Count and icon are refreshed as the animation starts, then the awarded flag is cleared.
        updateLifeCount();
        FantasyController.getInstance().setLifeAwarded(false);
    }

    public void playGetLifeAnimation() {
        UIUtils.setViewVisibility(lifeGetLottie, View.VISIBLE);
        UIUtils.setViewVisibility(liveGreyLayer, View.VISIBLE);
        lifeGetLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lifeGetLottie.setVisibility(GONE);
                fadeOutGreyLayer();
            }
        });
        lifeGetLottie.playAnimation();
    }

    /**
     * Fades from 0.5 to 0 over 200 ms, then hides the layer and puts alpha back to 0.5 so the next
     * show starts half-opaque.
     */
    private void fadeOutGreyLayer() {
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(liveGreyLayer, "alpha", 0.5f, 0f);
        objectAnimator.setDuration(200L);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                liveGreyLayer.setVisibility(View.GONE);
                liveGreyLayer.setAlpha(0.5f);
            }
        });
        objectAnimator.start();
    }

    /**
     * Clamps to quarterWidth: on a 1080 px wide screen quarterWidth is 270, so 200 stays 200 but
     * 300 and -1 both become 270.
     */
    public void setCommentListHeight(int height) {
        if (height < 0 || height > quarterWidth) {
            height = quarterWidth;
        }
        UIUtils.updateLayout(commentView, -3, height);
    }

    /**
     * Runs the three handler jobs: the periodic comment update, the scroll to the newest item, and
     * the timed move to the comments page.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_COMMENT_LIST:
                // The loop stops while the view isn't VISIBLE. onShown restarts it; until then,
                // comments queued meanwhile stay in commentQueue.
                if (getVisibility() == VISIBLE) {
                    // Asks the queue for a batch of COMMENT_BATCH_COUNT; only a true result from
                    // addComments triggers a scroll.
                    List<CommentItem> commentBatch = commentQueue.poll(COMMENT_BATCH_COUNT);
                    CommentAdapter adapter = commentView.getListAdapter();
                    if(adapter != null) {
                        if(adapter.addComments(commentBatch)) {
                            handler.sendEmptyMessage(MSG_SCROLL_COMMENT_LIST);
                        }
                    }

                    // Removing first keeps a single pending tick even when onShown already queued
                    // one.
                    handler.removeMessages(MSG_UPDATE_COMMENT_LIST);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_COMMENT_LIST, UPDATE_COMMENT_LIST_DELAY);
                }
                break;
            case MSG_SCROLL_COMMENT_LIST:
                CommentAdapter adapter = commentView.getListAdapter();
                RecyclerView recyclerView = commentView.getRecyclerView();
                // Scrolls to the last index; an empty list is skipped, since that index would be
                // -1.
                if (adapter != null && adapter.getItemCount() > 0 && recyclerView != null) {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
                break;
            case MSG_INIT_COMMENT_LIST:
                // Posted 2000 ms after onShown, this passes false, while a comment_guide click
                // passes true.
                commentView.scrollToComments(false);
                break;
            default:
                break;
        }
    }

    /**
     * Queues only comments newer than both the queue's and the adapter's last timestamp, and drops
     * the current user's own comments in this room, which sendComment already showed. Nothing is
     * queued for a null or empty list, a missing adapter or a roomId that is not positive, which
     * includes having no app info provider.
     */
    public void addComments(List<CommentItem> comments) {
        int roomId = DependManager.getAppInfoProvider() == null ? 0 : DependManager.getAppInfoProvider().getRoomId();
        long userId = DependManager.getAccountService() == null ? 0 : DependManager.getAccountService().getUserId();
        CommentAdapter adapter = commentView.getListAdapter();
        if (comments != null && !comments.isEmpty() && adapter != null && roomId > 0) {
            // The threshold is taken once: e.g. queue 100 and adapter 120 give 120, so a comment
            // at 120 is dropped and one at 121 kept; two new items in one call with equal
            // timestamps are both kept.
            long timestamp = Math.max(commentQueue.getLastTimestamp(), adapter.getLastTimestamp());
            for (CommentItem comment : comments) {
                // Kept when the comment has no user, belongs to another room or comes from another
                // user, and in every case is newer than the threshold; with no account service
                // userId is 0.
                if ((comment.user == null || comment.roomId != roomId || comment.user.userId != userId) && comment.timestamp > timestamp) {
                    commentQueue.add(comment);
                }
            }
        }
    }

    /**
     * Shows the typed text as the current user's comment through the adapter right away, then
     * passes it to CommentReporter. It returns silently without a positive user id and a non-empty
     * secure user id.
     */
    private void sendComment() {
        String userId = null;
        String userSecId = null;
        AccountService accountService = DependManager.getAccountService();
        if(accountService != null) {
            userId = accountService.getUserId() > 0 ? String.valueOf(accountService.getUserId()) : null;
            userSecId = accountService.getSecUserId();
        }
        if (editText == null || editText.getText() == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSecId)) {
            return;
        }
        String content = editText.getText().toString();
        // Reached only with both ids present; empty text shows a toast instead of sending.
        if (TextUtils.isEmpty(content)) {
            FantasyToast.show(context, context.getString(R.string.comment_not_empty));
            return;
        }
        List<CommentItem> comments = new ArrayList<>();
        comments.add(new CommentItem(userId, content));
        CommentAdapter adapter = commentView.getListAdapter();
        if (adapter != null) {
            // A true result from addComments triggers the scroll to the newest item.
            if(adapter.addComments(comments)) {
                handler.sendEmptyMessage(MSG_SCROLL_COMMENT_LIST);
            }
        }
        CommentReporter.getInstance().reportComment(content, userId, userSecId);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Close asks a signed-out user to log in, with isBack true, when loginCloseEnabled is on;
        // in every other case the activity finishes.
        if(id == R.id.close) {
            AccountService accountService = DependManager.getAccountService();
            // Without an account service the activity simply closes.
            if (accountService != null && !accountService.isLoggedIn() && FantasyConfig.getInstance().loginCloseEnabled.get()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBack", true);
                bundle.putString("section", "login_close_window");
                // Every login bundle carries page, oppo and enter_from; page is count_down_page or
                // live_page by FantasyController.isCountDownPage.
                bundle.putString("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
                bundle.putString("oppo", CommonParams.getOppo());
                bundle.putString("enter_from", CommonParams.getEnterFrom());
                accountService.login(context, bundle, new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean success, boolean bindTicket) {
                        super.onLoginResult(success, bindTicket);
                        // On success the countdown pauses when the account service reports binding
                        // incomplete and resumes otherwise; a listener on a new
                        // LiveEventDispatcher resumes it when its event fires.
                        if(success) {
                            if(countDownView != null) {
                                if (DependManager.getAccountService() != null && !DependManager.getAccountService().isBindComplete()) {
                                    countDownView.pause();
                                } else {
                                    countDownView.resume();
                                }
                                new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener() {
                                    @Override
                                    public void onEventTriggered() {
                                        if(countDownView != null) {
                                            countDownView.resume();
                                        }
                                    }
                                });
                                onActionFinished();
                            }
                        } else {
                            // After a failed login the activity finishes only when bindTicket is
                            // true; otherwise the overlay stays open.
                            if(bindTicket) {
                                if(context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    }
                });
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        } else if (id == R.id.login_with_invite) {
            // Three cases: account signed out starts a login with section invite_code; account
            // signed in without a FantasyController login shows the countdown's hint dialog; both
            // signed in just refreshes the views.
            boolean isBindTicket = false;
            if (DependManager.getAccountService() != null) {
                isBindTicket = DependManager.getAccountService().isLoggedIn();
            }
            if (!isBindTicket) {
                AccountService accountService = DependManager.getAccountService();
                if(accountService != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBack", false);
                    bundle.putString("section", "invite_code");
                    bundle.putString("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
                    bundle.putString("oppo", CommonParams.getOppo());
                    bundle.putString("enter_from", CommonParams.getEnterFrom());
                    accountService.login(context, bundle, new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean loggedIn, boolean bindTicket) {
                            super.onLoginResult(loggedIn, bindTicket);
                            if(loggedIn) {
                                // The login button is hidden as soon as the login succeeds.
                                UIUtils.setViewVisibility(loginButton, View.GONE);
                                if(countDownView != null) {
                                    if (DependManager.getAccountService() != null && !DependManager.getAccountService().isBindComplete()) {
                                        countDownView.pause();
                                    } else {
                                        countDownView.resume();
                                    }
                                    new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener() {
                                        @Override
                                        public void onEventTriggered() {
                                            if(countDownView != null) {
                                                countDownView.resume();
                                            }
                                            // When the event fires, a still missing
                                            // FantasyController login shows the hint dialog;
                                            // otherwise the share and invite views are refreshed.
                                            if(!FantasyController.getInstance().isLoggedIn()) {
                                                countDownView.showHintDialog();
                                            } else {
                                                refreshLoginState();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            } else if(!FantasyController.getInstance().isLoggedIn()) {
                // countDownView is set only through setCountDownView, so it may be null here.
                if(countDownView != null) {
                    countDownView.showHintDialog();
                }
            } else {
                refreshLoginState();
            }

        } else if(id == R.id.share_btn) {
            if(context instanceof Activity) {
                // The dialog is created on first use and reused by the other share branches, each
                // of which sets its content again.
                if(shareDialog == null) {
                    shareDialog = new ShareDialog((Activity) context);
                }
                FantasyShareContent shareContent = FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE);
                shareDialog.setShareContent(shareContent).show();
            }
        } else if(id == R.id.first_share_platform) {
            if (DependManager.getAccountService() != null) {
                FantasyShareContent shareContent = FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE);
                List<SharePlatform> platforms = SharePlatformManager.getPlatforms();
                // Uses platform index 0 here and index 1 in the next branch of
                // SharePlatformManager's list, sharing only when an account service exists.
                ShareHelper.share((Activity) context, platforms.get(0).getPlatformName(), shareContent, true);
            }
        } else if(id == R.id.second_share_platform) {
            if (DependManager.getAccountService() != null) {
                FantasyShareContent shareContent = FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE);
                List<SharePlatform> platforms = SharePlatformManager.getPlatforms();
                ShareHelper.share((Activity) context, platforms.get(1).getPlatformName(), shareContent, true);
            }
        } else if(id == R.id.life_layout) {
            // Signed out: login with section click_lifecard. Signed in: a life-card share dialog
            // in its introduction style, only when the context is an Activity.
            boolean isBindTicket = false;
            if (DependManager.getAccountService() != null) {
                isBindTicket = DependManager.getAccountService().isLoggedIn();
            }
            if (!isBindTicket) {
                AccountService accountService = DependManager.getAccountService();
                if(accountService != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBack", false);
                    bundle.putString("section", "click_lifecard");
                    bundle.putString("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
                    bundle.putString("oppo", CommonParams.getOppo());
                    bundle.putString("enter_from", CommonParams.getEnterFrom());
                    accountService.login(getContext(), bundle, new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean loggedIn, boolean bindTicket) {
                            super.onLoginResult(loggedIn, bindTicket);
                            if(loggedIn) {
                                if(countDownView != null) {
                                    if (DependManager.getAccountService() != null && !DependManager.getAccountService().isBindComplete()) {
                                        countDownView.pause();
                                    } else {
                                        countDownView.resume();
                                    }
                                    new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener() {
                                        @Override
                                        public void onEventTriggered() {
                                            if(countDownView != null) {
                                                countDownView.resume();
                                            }
                                        }
                                    });
                                }
                            }
                            // onActionFinished has an empty body, so success here only affects the
                            // countdown.
                            if(loggedIn) {
                                onActionFinished();
                            }
                        }
                    });
                }
            } else if (context instanceof Activity) {
                if (shareDialog == null) {
                    shareDialog = new ShareDialog((Activity) getContext());
                }
                shareDialog.setShareContent(FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_LIFE_CARD));
                shareDialog.showWithStyle(ShareDialog.Style.WITH_INTRODUCE);
            }
        } else if(id == R.id.submit) {
            // Empty text ends here before any login prompt, so no login is asked for without a
            // comment to send.
            if (editText == null || TextUtils.isEmpty(editText.getText().toString())) {
                return;
            }
            AccountService accountService = DependManager.getAccountService();
            if(accountService != null) {
                if (accountService.isLoggedIn()) {
                    sendComment();
                    hideCommentPanel();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isBack", false);
                    bundle.putString("section", "click_comment");
                    bundle.putString("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
                    bundle.putString("oppo", CommonParams.getOppo());
                    bundle.putString("enter_from", CommonParams.getEnterFrom());
                    accountService.login(context, bundle, new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean loggedIn, boolean bindTicket) {
                            super.onLoginResult(loggedIn, bindTicket);
                            // The text is still in editText after the login because
                            // hideCommentPanel hasn't run yet, so sendComment finds it; the
                            // million_pound_sign event is tracked afterwards.
                            if(loggedIn) {
                                sendComment();
                                hideCommentPanel();
                                reportMillionPoundSign();
                                onActionFinished();
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.comment_btn) {
            showCommentPanel();
        } else if (id == R.id.comment_layout) {
            // A click on the panel layout itself closes the panel.
            hideCommentPanel();
        } else if (id == R.id.login_btn) {
            // login_btn and login run the same flow with section login_button; the countdown
            // resumes and the views refresh at once only when countDownView is set, while the
            // dispatcher listener refreshes in any case.
            AccountService accountService = DependManager.getAccountService();
            if (accountService != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBack", false);
                bundle.putString("section", "login_button");
                bundle.putString("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
                bundle.putString("oppo", CommonParams.getOppo());
                bundle.putString("enter_from", CommonParams.getEnterFrom());
                accountService.login(context, bundle, new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean loggedIn, boolean bindTicket) {
                        super.onLoginResult(loggedIn, bindTicket);
                        if (loggedIn) {
                            UIUtils.setViewVisibility(loginButton, View.GONE);
                            if(countDownView != null) {
                                countDownView.resume();
                                refreshLoginState();
                            }
                            new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener() {
                                @Override
                                public void onEventTriggered() {
                                    // countDownView may be unset when this listener fires.
                                    if(countDownView != null) {
                                        countDownView.resume();
                                    }
                                    refreshLoginState();
                                }
                            });
                        }
                    }
                });
            }
        } else if(id == R.id.login) {
            AccountService accountService = DependManager.getAccountService();
            if (accountService != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBack", false);
                bundle.putString("section", "login_button");
                bundle.putString("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
                bundle.putString("oppo", CommonParams.getOppo());
                bundle.putString("enter_from", CommonParams.getEnterFrom());
                accountService.login(context, bundle, new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean loggedIn, boolean bindTicket) {
                        super.onLoginResult(loggedIn, bindTicket);
                        if (loggedIn) {
                            UIUtils.setViewVisibility(loginButton, View.GONE);
                            if(countDownView != null) {
                                countDownView.resume();
                                refreshLoginState();
                            }
                            new LiveEventDispatcher().addListener(new LiveEventDispatcher.LiveEventListener() {
                                @Override
                                public void onEventTriggered() {
                                    if(countDownView != null) {
                                        countDownView.resume();
                                    }
                                    refreshLoginState();
                                }
                            });
                        }
                    }
                });
            }
        } else if (id == R.id.share_friend) {
            if(context instanceof Activity) {
                if(shareDialog == null) {
                    shareDialog = new ShareDialog((Activity) context);
                }
                FantasyShareContent shareContent = FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE);
                // The share text is whatever the invite text view shows: the "share to get"
                // text, or the formatted code.
                shareContent.setShareText(commentView.shareCard.inviteCodeTextView.getText().toString());
                shareDialog.setShareContent(shareContent).show();
            }
        } else if(id == R.id.comment_guide) {
            // Moves the pager to the comments page, passing true.
            commentView.scrollToComments(true);
        }
    }

    /**
     * Tracks million_pound_sign with oppo set to million_pound_before, only when an app info
     * provider exists; the try only guards the JSON put.
     */
    private void reportMillionPoundSign() {
        if (DependManager.getAppInfoProvider() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("oppo", "million_pound_before");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            DependManager.getAppInfoProvider().trackEvent("million_pound_sign", jsonObject);
        }
    }

    public void onActionFinished() {
        // Do nothing
    }

    public void setCommentVisibility(int visibility) {
        commentView.setVisibility(visibility);
    }

    public void setLoginVisibility(int visibility) {
        return;
    }

    /**
     * Refreshes counts and login views, shows the comment area, schedules the pager's move to
     * comments 2000 ms later and restarts the update loop.
     */
    public void onShown() {
        updateLiveCount();
        refreshLoginState();
        setCommentVisibility(VISIBLE);
        setLoginVisibility(VISIBLE);
        Message message = Message.obtain();
        message.what = MSG_INIT_COMMENT_LIST;
        handler.sendMessageDelayed(message, 2000);
        // Remove-then-send keeps exactly one pending tick whether or not the loop was still
        // running.
        handler.removeMessages(MSG_UPDATE_COMMENT_LIST);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_COMMENT_LIST, UPDATE_COMMENT_LIST_DELAY);
    }

    /**
     * Adds tracking keys over any of the same name the caller gave, writing into the passed map
     * itself when it isn't null, logs login_click, then copies every entry into a Bundle for the
     * login call. The login callback is empty, so nothing here reacts to the result.
     */
    @Override
    public void onLoginClick(String loginType, Map<String, String> map) {
        if(map == null) {
            map = new HashMap<>();
        }
        map.put("section", "login_small_button");
        map.put("page", FantasyController.getInstance().isCountDownPage() ? "count_down_page" : "live_page");
        map.put("oppo", CommonParams.getOppo());
        map.put("enter_from", CommonParams.getEnterFrom());
        map.put("login_type", loginType);
        map.put("login_from", "fantasy");

        EventTracker.onEvent("login_click", new JSONObject(map));
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        if (DependManager.getAccountService() != null) {
            DependManager.getAccountService().login(context, extras, new LoginCallback() {
            });
        }

    }

    /**
     * Share panel items share the live room through the platform named by the clicked item.
     */
    @Override
    public void onShareItemClick(String platformName) {
        FantasyShareContent shareContent = FantasyShareContent.create(FantasyShareContent.ShareStyle.LIVE_ROOM_SHARE);
        ShareHelper.share((Activity) context, platformName, shareContent, true);
    }
}
