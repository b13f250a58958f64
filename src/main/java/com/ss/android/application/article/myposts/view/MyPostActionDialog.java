/*
 * Bottom-sheet dialog offering share and delete actions for one of the user's posts. showFor binds
 * a CellRef, hides share for posts that cannot be shared, and shows the dialog. Clicks then either
 * share through ArticleShareHelper or send a signed request through PublishManager and post a
 * MyPostEntry on the EventBus. Each action reports an analytics event. Its source and stat
 * parameters come from MyPostsNavigator when the current activity is the My Posts screen, or from
 * the ProfilePage when it is a NativeProfileActivity.
 */
package com.ss.android.application.article.myposts.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.nativeprofile.NativeProfileActivity;
import com.ss.android.application.app.nativeprofile.NativeProfileController;
import com.ss.android.application.app.nativeprofile.ProfilePage;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.myposts.MyPostsNavigator;
import com.ss.android.application.article.myposts.model.MyPostEntry;
import com.ss.android.application.article.myposts.publish.PublishManager;
import com.ss.android.application.article.myposts.publish.PublishSigner;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.framework.statistic.ViewType;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.dialog.SafeDialog;

import org.greenrobot.eventbus.EventBus;

public class MyPostActionDialog extends SafeDialog implements View.OnClickListener, SourceParamProvider {
    /**
     * Set together with cellData by showFor and null until then, which the click handler checks.
     */
    private Article article;
    private View shareView;
    private View deleteView;
    private ItemActionManager batchActionManager;
    /**
     * Kept for getSourceParam, which reads its logExtra when the share helper asks this dialog for
     * the detail source.
     */
    private CellRef cellData;

    public MyPostActionDialog(Activity activity) {
        this(activity, R.style.dislike_dialog_style);
    }

    private MyPostActionDialog(Activity activity, int theme) {
        super(activity, theme);
        // Inflated without a parent, so the root's own layout params are dropped and the window
        // layout set below decides the size.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.my_post_action_dialog_layout, null);
        shareView = rootView.findViewById(R.id.my_post_share_layout);
        deleteView = rootView.findViewById(R.id.my_post_delete_layout);

        setContentView(rootView);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Window win = getWindow();
        // Anchors the dialog to the bottom at full width and wrapped height, keeps the soft
        // keyboard hidden and uses the vertical card animation.
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            win.setWindowAnimations(R.style.AppTheme_Card_WindowAnim_Vertical);
        }

        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Handed to every ArticleShareHelper this dialog creates.
        batchActionManager = new ItemActionManager(getContext(), AppData.getInstance());
    }

    public void showFor(CellRef cellRef) {
        // Without a cell or its article there is nothing to act on, so the dialog is not shown.
        if (cellRef == null || cellRef.article == null) {
            return;
        }

        this.cellData = cellRef;
        this.article = cellRef.article;

        // Share is hidden for local posts and for isPgc posts that either cannot play or have
        // articleStatus 102; every other post shows it.
        if (article.isLocalPgc || (article.isPgc && (!article.isPgcCanPlay
                || article.articleStatus == 102))) {
            shareView.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.VISIBLE);
        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v == shareView) {
            // Guards against a click before showFor has bound an article, for example if show()
            // was called directly.
            if (article == null) {
                return;
            }

            onShareClicked();
        } else if (v == deleteView) {
            if (article == null || article.isLocalPgc) {
                // 如果是本地发布稿，暂时不给删除
                return;
            }

            if (article.isLocalPgc) {
                requestDelete();
            } else {
                requestPublish();
            }

            // Reported before dismiss; reportEvent reads article to build the aggregate item
            // event.
            reportEvent(new AppEvents.MyPostsDelete());

            dismiss();
        }
    }

    private void onShareClicked() {
        Activity currentActivity = AppData.getInstance().getCurrentActivity();
        // The activity on top decides where the reporter and page reference come from. In any
        // other activity nothing happens and the dialog stays open.
        if (MyPostsNavigator.isMyPostsActivity(currentActivity)) {
            EventReporter provider = MyPostsNavigator.getProvider(currentActivity);
            // No reporter means MyPostsNavigator has no provider, so sharing is skipped and the
            // dialog stays showing.
            if (provider == null) {
                return;
            }
            ViewType viewType = StatEventParams.ViewTypeRegistry.MY_POSTS;
            ArticleShareHelper articleShareHelper = new ArticleShareHelper((AbsActivity)currentActivity, new EventParams(getClass()),
                    batchActionManager, 201);
            articleShareHelper.setArticle(article);
            // Registers this dialog as the detail reference, so getSourceParam and getStatParam
            // below feed the share events.
            articleShareHelper.setDetailRef(this);
            articleShareHelper.setPageRef(provider);
            articleShareHelper.showShareDialog(article, viewType);

            reportEvent(new AppEvents.MyPostsShare());

            dismiss();
        } else if (currentActivity instanceof NativeProfileActivity) {
            NativeProfileController controller = ((NativeProfileActivity) currentActivity).getController();
            final ViewType viewType = StatEventParams.ViewTypeRegistry.HOMEPAGE;
            ArticleShareHelper articleShareHelper = new ArticleShareHelper((AbsActivity)currentActivity, new EventParams(getClass()),
                    batchActionManager, 201);
            articleShareHelper.setArticle(article);
            articleShareHelper.setDetailRef(this);
            // A null controller still shares, only without a page reference.
            if(controller != null)
                articleShareHelper.setPageRef(controller.getPageContext());
            articleShareHelper.showShareDialog(article, viewType);

            reportEvent(new AppEvents.MyPostsShare());

            dismiss();
        }
    }

    private void requestDelete() {
        // Marks the entry as a local post that is not being deleted and carries the article itself
        // to EventBus subscribers.
        MyPostEntry entry = new MyPostEntry();
        entry.isDelete = false;
        entry.isLocal = true;
        entry.isPgc = true;
        entry.article = article;

        // post entry
        EventBus.getDefault().post(entry);
    }


    private void requestPublish() {
        PublishSigner signer = new PublishSigner();
        signer.itemId = String.valueOf(article.mItemId);
        // The request runs asynchronously and posts its own result entry later; the entry below is
        // posted right away without waiting for it.
        PublishManager.getInstance().requestPublish(signer);

        MyPostEntry entry = new MyPostEntry();
        entry.isDelete = true;

        EventBus.getDefault().post(entry);
    }

    /** The share's detail source: the post's log extra. */
    @Override
    public AppLogEvent getSourceParam() {
        // Reads cellData without a null check, so it relies on showFor having set it before the
        // share helper calls this.
        AppEvents.SourceParamsBridge source = new AppEvents.SourceParamsBridge();
        source.combineJsonObject(cellData.logExtra);
        return source;
    }

    @Override
    public AppLogEvent getStatParam(boolean view) {
        // Passes the view flag through to MyPostsNavigator for the current activity, so the result
        // is null when no provider is set.
        return MyPostsNavigator.getStatParam(AppData.getInstance().getCurrentActivity(), view);
    }

    private void reportEvent(AbstractEvent event) {
        Activity currentActivity = AppData.getInstance().getCurrentActivity();
        AppLogEvent sourceParam = null;
        AppLogEvent statParam = null;
        if (MyPostsNavigator.isMyPostsActivity(currentActivity)) {
            sourceParam = MyPostsNavigator.getSourceParam(currentActivity);
            statParam = MyPostsNavigator.getStatParam(currentActivity, true);
        } else if (currentActivity instanceof NativeProfileActivity) {
            NativeProfileController controller = ((NativeProfileActivity) currentActivity).getController();
            if (controller != null) {
                AbsFragment fragment = controller.getPage();
                if (fragment != null) {
                    // The profile controller's page is cast to ProfilePage, so this path assumes
                    // that page type.
                    ProfilePage page = (ProfilePage)fragment;
                    sourceParam = page.getSourceParam();
                    statParam = page.getStatParam(true);
                }
            }
        }

        // If either parameter is missing, as in other activities or with no provider, the event is
        // dropped silently.
        if (sourceParam == null || statParam == null) {
            return;
        }

        AppEvents.AggrItemEvent aggrItemEvent = new AppEvents.AggrItemEvent();
        aggrItemEvent.combineEvent(article.toStatItem());

        // The event is merged from the source parameters, the stat parameters and the article's
        // stat item, in that order.
        event.combineEvent(sourceParam, statParam, aggrItemEvent);

        com.ss.android.framework.statistic.event.EventReporter.reportEvent(event);
    }
}
