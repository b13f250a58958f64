/*
 * Full-screen video action bar with like, dislike, comment and more/share buttons for one bound
 * Article, reporting each action as analytics events. bindArticle fills in counts and selection
 * state and hands the article to a DiggBuryController. The controller performs like or dislike
 * when the throttled click listener or handleDoubleClick calls handleDiggBury. Events go out two
 * ways: through reportEvent to a weakly held EventReporter callback, and as v3 events built from
 * the shared EventParams, which setEventParamHelper must supply before any click. Attaching to a
 * window registers on EventBus for comment-count updates and binds the like/dislike views to the
 * controller; detaching unregisters.
 */
package com.ss.android.application.article.video.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.DoubleTapTipManager;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.event.AppEvents.AggrItemEvent;
import com.ss.android.application.app.event.AppEvents.ArticleBury;
import com.ss.android.application.app.event.AppEvents.ArticleCancelBury;
import com.ss.android.application.app.event.AppEvents.ArticleCancelDigg;
import com.ss.android.application.app.event.AppEvents.ArticleCommentIconClick;
import com.ss.android.application.app.event.AppEvents.ArticleDigg;
import com.ss.android.application.app.event.AppEvents.ArticleMenuClick;
import com.ss.android.application.app.event.AppEvents.SourceParamsBridge;
import com.ss.android.application.app.event.AppEvents.ViewParamsBridge;
import com.ss.android.application.app.guide.GuideItem;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.mainpage.init.BottomTabRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.model.ArticleVideoRequest;
import com.ss.android.application.article.video.model.VideoStatEvent;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullScreenActionView extends LinearLayout implements EventReporter, SourceParamProvider, VideoActionView {


    /**
     * Routes clicks from all five buttons by view identity, and both more buttons open the same
     * menu. The digg view passes isDigg true, the bury view passes false, and neither counts as a
     * double tap.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener(300L) {
        @Override
        public void onSafeClick(View view) {
            if (view == diggView) { // 点赞
                handleDiggBury(true, false);
            } else if (view == buryView) {
                handleDiggBury(false, false);
            } else if (view == moreHeloView || view == moreView) {
                openMoreMenu();
            } else if (view == commentView) {
                openComment();
            }

        }
    };

    private View rootView;

    private DetailActionItemView diggView;
    private DetailActionItemView buryView;

    private LinearLayout shareContainer;

    private DetailActionItemView commentView;
    private DetailActionItemView moreHeloView;
    private DetailActionItemView moreView;

    private Article article;

    /**
     * Shared by the like/dislike controller and by the share helper built in openMoreMenu, so both
     * act through one batch action manager.
     */
    private ItemActionManager itemActionManager;

    /**
     * Optional JSON merged into every event and stat parameter this view builds, but only when it
     * is non-empty.
     */
    private String extraJson;

    /**
     * Shared parameter bag: handleDiggBury, handleDoubleClick and openComment write keys into it
     * before building v3 events from it, so it must be set before any click or double tap.
     */
    private EventParams eventParamHelper;

    private DiggBuryController diggBuryController;

    /**
     * Held weakly so this view does not keep the reporter alive; once it is collected, reportEvent
     * silently drops the events it would forward.
     */
    private WeakReference<EventReporter> logCallBack;

    public FullScreenActionView(Context context) {
        this(context, null);
    }

    public FullScreenActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Inflating with this as the parent attaches the layout's children directly to this
        // LinearLayout, and the returned rootView is this view.
        rootView = inflate(getContext(), R.layout.video_user_action_full_screen_view_layout, this);

        diggView = rootView.findViewById(R.id.video_list_dig);
        buryView = rootView.findViewById(R.id.video_list_bury);
        commentView = rootView.findViewById(R.id.video_list_comment);
        commentView.setOnClickListener(clickListener);
        moreHeloView = rootView.findViewById(R.id.video_list_more_helo);
        moreView = rootView.findViewById(R.id.video_list_more);
        shareContainer = rootView.findViewById(R.id.share_icon_container);

        diggView.setOnClickListener(clickListener);
        buryView.setOnClickListener(clickListener);
        moreHeloView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);

        itemActionManager = new ItemActionManager(getContext(), AppData.getInstance());

        diggBuryController = new DiggBuryController(getContext());
        diggBuryController.setBatchActionHelper(itemActionManager);

        // Optional text color state lists come from the VideoActionAttr styleable by index. A zero
        // resource id means unset and keeps the layout's default. The plain more view gets no
        // entry here and only changes through setTextColor.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VideoActionAttr);
            int textSelector = typedArray.getResourceId(5, 0);
            if (textSelector != 0) {
                diggView.setTextColorStateList(textSelector);
            }
            int buryTextSelector = typedArray.getResourceId(0, 0);
            if (buryTextSelector != 0) {
                buryView.setTextColorStateList(buryTextSelector);
            }

            int commentTextSelector = typedArray.getResourceId(3, 0);
            if (commentTextSelector != 0) {
                commentView.setTextColorStateList(commentTextSelector);
            }
            int moreHeloTextSelector = typedArray.getResourceId(8, 0);
            if (moreHeloTextSelector != 0) {
                moreHeloView.setTextColorStateList(moreHeloTextSelector);
            }
            // Recycling returns the TypedArray to the framework pool, so it must not be read
            // afterwards.
            typedArray.recycle();
        }
        // No article is bound yet, so this hides the share container and the alternate more button
        // until bindArticle runs.
        updateActionVisibility();
    }

    @Override
    public void bindArticle(Article article) {
        // A null article is ignored, which keeps the previous binding and everything shown on
        // screen.
        if (article == null) {
            return;
        }
        this.article = article;
        diggView.setSelectedAnimated(article.mUserDigg, false);
        updateDiggColor(article.mUserDigg);
        // Each count shows a formatted number only when it is positive, otherwise a placeholder
        // string; for example, a digg count of 0 or a negative one shows the empty-like label.
        diggView.setText(
                article.mDiggCount > 0 ? ArticleUtils.formatCount(article.mDiggCount) : getContext()
                        .getString(R.string.action_forall_digg_empty));

        buryView.setSelectedAnimated(article.mUserBury, false);
        updateBuryColor(article.mUserBury);
        buryView.setText(
                article.mBuryCount > 0 ? ArticleUtils.formatCount(article.mBuryCount) : getContext()
                        .getString(R.string.action_forall_bury_empty));

        commentView.setSelected(false);
        commentView.setText(
                article.mCommentCount > 0 ? ArticleUtils.formatCount(article.mCommentCount) : getContext()
                        .getString(R.string.action_forall_comment_empty));

        moreView.setSelected(false);
        moreHeloView.setSelected(false);

        // handleDiggBury reads article.mUserDigg and mUserBury after the controller acts, so the
        // controller is given this same instance.
        diggBuryController.setArticle(this.article);
        updateActionVisibility();
    }

    /**
     * The alternate more button is hidden in both branches. Only the share container depends on
     * the article's share permission, and it stays hidden while no article is bound.
     */
    private void updateActionVisibility() {
        if (article != null && article.mActionControl.isEnableShare()) {
            ViewUtils.setVisibilitySafely(shareContainer, VISIBLE);
            ViewUtils.setVisibilitySafely(moreHeloView, GONE);
        } else {
            shareContainer.setVisibility(GONE);
            moreHeloView.setVisibility(GONE);
        }
    }

    /**
     * Share buttons are supplied by the caller and show only while the container is visible.
     */
    public void addShareView(View view, ViewGroup.LayoutParams params) {
        shareContainer.addView(view, params);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Applies one value to every button, including the more view that the XML attributes leave
     * untouched.
     */
    @Override
    public void setTextColor(int normalColor) {
        diggView.setTextColorStateList(normalColor);
        buryView.setTextColorStateList(normalColor);
        commentView.setTextColorStateList(normalColor);
        moreHeloView.setTextColorStateList(normalColor);
        moreView.setTextColorStateList(normalColor);
    }

    @Override
    public void setEventParamHelper(EventParams eventParamHelper) {
        this.eventParamHelper = eventParamHelper;
    }

    @Override
    public void setLogCallBack(EventReporter logCallBack) {
        this.logCallBack = new WeakReference<>(logCallBack);
    }

    /**
     * A double tap counts as handled only when double-tap liking is enabled and the like succeeds;
     * the tip manager is then marked as triggered. The result is reported as "like" or "others"
     * either way, even when the feature is disabled.
     */
    @Override
    public boolean handleDoubleClick(View view) {
        boolean handled = false;
        if (DoubleTapTipManager.getInstance().isEnabled()) {
            if (handleDiggBury(true, true)) {
                handled = true;
                DoubleTapTipManager.getInstance().markTriggered();
            }
        }
        eventParamHelper.putString("double_click_result", handled ? "like" : "others");
        StatEventParams.DoubleClickEvent doubleClickEvent = new StatEventParams.DoubleClickEvent();
        doubleClickEvent.combineMapV3(EventParamUtils.toParamMap(eventParamHelper, null));
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(doubleClickEvent);
        return handled;
    }

    public void setCommentNum(int commentNum) {
        commentView.setText(String.valueOf(commentNum));
    }

    /**
     * Adds the full-screen view name, the bound article's stat item, extraMap and extraJson to the
     * event, then forwards it with a null article and map. The article argument is not used;
     * this.article supplies the stat item, so an article must be bound first.
     */
    @Override
    public void reportEvent(AbstractEvent event, Article article, Map<String, Object> extraMap) {
        ViewParamsBridge bridgeM = new ViewParamsBridge();
        bridgeM.mView = "FullScreen";
        AggrItemEvent aggrItemEvent = new AggrItemEvent();
        aggrItemEvent.combineEvent(this.article.toStatItem());

        event.combineEvent(bridgeM, aggrItemEvent);
        event.combineMap(extraMap);
        if (!TextUtils.isEmpty(extraJson)) {
            event.combineJsonObject(extraJson);
        }
        if (logCallBack != null) {

            EventReporter reportEvent = logCallBack.get();
            if (reportEvent != null) {
                reportEvent.reportEvent(event, null, null);
            }
        }
    }

    @Override
    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }

    /**
     * Returns true when the controller accepted the like or dislike. like_by is written first
     * because digg.likeBy and every toV3 call read it from the shared params.
     */
    private boolean handleDiggBury(boolean isDigg, boolean isDoubleTap) {
        boolean handled = false;
        eventParamHelper.putString("like_by", isDoubleTap ? "double_click" : "click_button");
        if (isDigg) {
            boolean isSuccess = diggBuryController.digg(true, isDoubleTap);
            // After a successful call, the article's mUserDigg decides whether this is reported as
            // a like or as a cancelled like.
            if (isSuccess) {
                // The double-tap tip is offered only after a button tap that leaves the item
                // liked, never after a double tap itself.
                if (article.mUserDigg && !isDoubleTap &&
                    DoubleTapTipManager.getInstance().shouldShowTip()) {
                    showDoubleTapTip();
                }
                handled = true;
                if (article.mUserDigg) {
                    ArticleDigg digg = new ArticleDigg();
                    digg.likeBy = eventParamHelper.getParamScoped(
                            String.class,
                            "like_by",
                            2
                    );

                    reportEvent(digg, null, null);
                    // Each action is reported twice: through reportEvent to the callback chain,
                    // and as a v3 event to the global reporter.
                    com.ss.android.framework.statistic.event.EventReporter.reportEvent(digg.toV3(eventParamHelper));
                } else {
                    ArticleCancelDigg cancelDigg = new ArticleCancelDigg();
                    reportEvent(cancelDigg, null, null);
                    com.ss.android.framework.statistic.event.EventReporter.reportEvent(cancelDigg.toV3(eventParamHelper));
                }

            }
        } else {
            if (diggBuryController.bury(false)) {
                if (article.mUserBury) {
                    ArticleBury bury = new ArticleBury();
                    reportEvent(bury, null, null);
                    com.ss.android.framework.statistic.event.EventReporter.reportEvent(bury.toV3(eventParamHelper));
                } else {
                    ArticleCancelBury cancelBury = new ArticleCancelBury();
                    reportEvent(cancelBury, null, null);
                    com.ss.android.framework.statistic.event.EventReporter.reportEvent(cancelBury.toV3(eventParamHelper));
                }
                handled = true;

            }
        }
        // Colors are refreshed even when the controller refused the action, so they always follow
        // the article's current flags.
        updateDiggColor(article.mUserDigg);
        updateBuryColor(article.mUserBury);
        return handled;
    }

    /**
     * Queues a guide item that uses the tip manager's delay as its duration. Its action only
     * checks that the player's render view exists and is attached, and logs a non-fatal exception
     * to Crashlytics when it is not.
     */
    private void showDoubleTapTip() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                VideoPlayerView view = VideoCenter.getInstance().getRenderView();
                if (view == null || !view.isViewAttached((View) null)) {
                    Crashlytics.logException(new RuntimeException("Can not show Double Tap tip"));
                }
            }
        };
        GuideItem guideItem = new GuideItem();
        guideItem.setDuration(DoubleTapTipManager.getInstance().getDelayMillis());
        guideItem.setAction(task);
        GuideScheduler.getInstance().showOrQueue(guideItem);


    }

    /**
     * Only reports the click and posts a VideoStatEvent labelled "Full Screen" on EventBus;
     * opening the comment panel is left to subscribers of that event.
     */
    private void openComment() {
        ArticleCommentIconClick commentIconClick = new ArticleCommentIconClick();
        commentIconClick.view_Section = "cell_comment_icon";
        eventParamHelper.putString("comment_write_position", "auto");
        com.ss.android.framework.statistic.event.EventReporter.reportEvent(commentIconClick.toV3(eventParamHelper));

        // The count is filled in after the v3 report, so only the callback-chain event carries it;
        // Math.max turns a negative count into 0.
        if (article != null) {
            commentIconClick.mArticleCommentCount = Math.max(0, article.mCommentCount);
        }
        reportEvent(commentIconClick, null, null);
        VideoStatEvent statEvent = new VideoStatEvent(article, eventParamHelper, "Full Screen");
        EventBus.getDefault().post(statEvent);
    }

    private void openMoreMenu() {
        // Does nothing unless the current activity is an AbsActivity, which the share helper
        // requires.
        Activity activity = AppData.getInstance().getCurrentActivity();
        if (activity != null && activity instanceof AbsActivity) {
            // Starts at 202. A main-page activity gives 201; only otherwise does an activity of
            // exactly ToolbarHelper.secondClass give 200, since getClass equality excludes
            // subclasses.
            int activity_type = 202;
            ViewType more_view_section = StatEventParams.ViewTypeRegistry.FULL_SCREEN;
            if (BottomTabRouter.isMainPageActivity(activity)) {
                activity_type = 201;
            } else if (activity != null && activity.getClass() == ToolbarHelper.secondClass) {
                activity_type = 200;
            }

            ArticleShareHelper shareHelper = new ArticleShareHelper(
                    (AbsActivity) activity, null, itemActionManager, activity_type
            );
            shareHelper.setArticle(article);
            shareHelper.setExtraJson(extraJson);
            shareHelper.setPageRef(this);
            shareHelper.setDetailRef(this);


            ArticleMenuClick menuClick = new ArticleMenuClick();
            menuClick.mViewSection = more_view_section.getValue();
            // The menu click carries the host fragment's source params and this view's own view
            // params, because containsSelf is true.
            menuClick.combineEvent(getSourceParam(), getStatParam(true));
            if (article != null) {
                menuClick.combineEvent(article.toStatItem());
            }
            com.ss.android.framework.statistic.event.EventReporter.reportEvent(menuClick);
            shareHelper.showShareDialogForType(article, more_view_section, 3);
        }

    }

    /**
     * Share buttons show only when the caller asks and the bound article allows sharing, so with
     * no article they stay hidden. The alternate more button is hidden either way.
     */
    public void setShareVisible(boolean showShare) {
        if (showShare && article != null && article.mActionControl.isEnableShare()) {
            ViewUtils.setVisibilitySafely(shareContainer, VISIBLE);
            ViewUtils.setVisibilitySafely(moreHeloView, GONE);
        } else {
            ViewUtils.setVisibilitySafely(shareContainer, GONE);
            ViewUtils.setVisibilitySafely(moreHeloView, GONE);
        }
    }

    /**
     * Liked items use the c8 color resource, unliked ones plain white; handleDiggBury calls this
     * after every attempt.
     */
    private void updateDiggColor(boolean isDigg) {
        if (isDigg) {
            diggView.setTextColor(getResources().getColor(R.color.c8));
        } else {
            diggView.setTextColor(Color.WHITE);
        }
    }

    private void updateBuryColor(boolean isBury) {
        if (isBury) {
            buryView.setTextColor(getResources().getColor(R.color.detail_info_dislike_selected));
        } else {
            buryView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Takes the first fragment of the current activity's support FragmentManager and, if it
     * provides source params, uses its non-self stat params. The current activity must be an
     * AppCompatActivity for the cast to work, and fragments after index 0 are never consulted.
     */
    @Override
    public AppLogEvent getSourceParam() {
        CombinedEvent sourceParam = null;
        FragmentManager manager = ((AppCompatActivity) AppData.getInstance().getCurrentActivity())
                .getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        Fragment target = null;
        if (fragments.size() > 0) {
            target = fragments.get(0);
            if (target instanceof SourceParamProvider) {
                sourceParam = (CombinedEvent) ((SourceParamProvider) target)
                        .getStatParam(false);
            }
        }
        if (sourceParam == null) {
            // Falls back to an empty SourceParamsBridge so extraJson can still be merged into it.
            sourceParam = new SourceParamsBridge();
        }
        if (!TextUtils.isEmpty(extraJson)) {
            sourceParam.combineJsonObject(extraJson);
        }
        return sourceParam;
    }

    @Override
    public AppLogEvent getStatParam(boolean containsSelf) {
        if (containsSelf) {
            ViewParamsBridge statBridgeM = new ViewParamsBridge();
            AggrItemEvent aggrItemEvent = new AggrItemEvent();
            aggrItemEvent.combineEvent(article.toStatItem());
            statBridgeM.combineEvent(aggrItemEvent);
            statBridgeM.mView = "FullScreen";
            if (!TextUtils.isEmpty(extraJson)) {
                statBridgeM.combineJsonObject(extraJson);
            }
            return statBridgeM;
        } else {
            SourceParamsBridge statBridgeL = new SourceParamsBridge();
            AggrItemEvent aggrItemEvent = new AggrItemEvent();
            aggrItemEvent.combineEvent(article.toStatItem());
            statBridgeL.combineEvent(aggrItemEvent);
            statBridgeL.mSource = "FullScreen";
            if (!TextUtils.isEmpty(extraJson)) {
                statBridgeL.combineJsonObject(extraJson);
            }
            return statBridgeL;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        // Binding runs on every attach, so the controller drives this attachment's views.
        // getRootView is the window's top view, not this layout.
        diggBuryController.bindViews(diggView, buryView, getRootView());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration on attach, so a detached view stops receiving comment
        // updates and EventBus drops its reference to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it writes to a view. It shows the raw count from the event's
     * article, without the formatting or empty label that bindArticle uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCommentCloseEvent(ArticleVideoRequest event) {
        setCommentNum(event.article.mCommentCount);
    }

}
