/*
 * Backs the Me tab's RecyclerView. A list of shared static row models is inflated into holders,
 * where each model's layout id doubles as its view type, and each row is bound according to that
 * type. Clicks are routed by the row's text resource to screens, settings, login flows and
 * analytics events. The constructor builds the row order from app settings and the tab mode, and
 * later calls such as updateDashboardItem, swapHistoryAndLiked and removeLoginHint edit that list
 * and notify the adapter. The row models are static, so their selected and title values are shared
 * by every adapter instance, and setLoginEvent, setTabCallback and setPageContext must be called
 * before the login, badge-clearing and feedback paths that read those fields.
 */
package com.ss.android.application.app.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.debug.DebugPageRegistry;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.app.me.holder.AccountLoginHolder;
import com.ss.android.application.app.me.holder.BannerHolder;
import com.ss.android.application.app.me.holder.MeButtonHolder;
import com.ss.android.application.app.me.holder.MeExpandHolder;
import com.ss.android.application.app.me.holder.MeExpandItemModel;
import com.ss.android.application.app.me.holder.MeItemModel;
import com.ss.android.application.app.me.holder.MeNoticeHolder;
import com.ss.android.application.app.me.holder.MeViewHolder;
import com.ss.android.application.app.thumbnail.ThumbActions;
import com.ss.android.application.app.thumbnail.ThumbClickListener;
import com.ss.android.application.app.mine.SettingNavigator;
import com.ss.android.application.app.mine.SettingsActionHelper;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.nativeprofile.entry.ProfileLinkOpener;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.history.HistoryActivity;
import com.ss.android.application.article.liked.LikedActivity;
import com.ss.android.application.article.myposts.MyPostsActivity;
import com.ss.android.application.article.notification.init.NotificationModuleRegistry;
import com.ss.android.application.article.subscribe.SubscribeSourceListActivity;
import com.ss.android.application.social.TopBuzzSignInActivity;
import com.ss.android.application.social.account.AccountManager;
import com.ss.android.config.AppConfig;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.page.PageLifecycleListener;
import com.ss.android.uilib.base.page.PageState;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class MePageAdapter extends RecyclerView.Adapter<MeViewHolder> implements ThumbActions {
    public static final String TAG = "r";
    public static MeItemModel loginHintItem = null;
    /**
     * Each row model passes a layout resource as its type, and getItemViewType returns that type,
     * so one layout id chooses both the inflated view and the branch taken in bindItem.
     */
    public static MeItemModel accountItem = new MeItemModel(0, R.string.bottom_tab_me_account_hint, R.layout.bottom_tab_me_item_account);
    public static MeItemModel dividerItem = new MeItemModel(0, 0, R.layout.bottom_tab_me_item_divider);
    private static MeItemModel blankItem = new MeItemModel(0, 0, R.layout.bottom_blank_info_layout);
    public static MeItemModel inviteFriendsItem = new MeItemModel(null, R.string.invite_friends, R.layout.bottom_tab_me_item_button, null, "+2500", R.style.FontIcon_BottomCurrency);
    public static MeItemModel taskListItem = new MeItemModel(null, R.string.task_list, R.layout.bottom_tab_me_item_button, null, "", 0);
    public static MeItemModel dashboardItem = new MeItemModel(R.drawable.vector_metab_dashboard, R.string.bottom_tab_me_my_dashboard, R.layout.bottom_tab_me_item_button, true);
    public static MeItemModel bannerItem = new MeItemModel(0, 0, R.layout.bottom_tab_me_banner);
    /**
     * History and liked are built as MeExpandItemModel, which the static block and bindExpandItem
     * rely on when they cast them back.
     */
    public static MeItemModel historyItem = new MeExpandItemModel(R.drawable.vector_metab_history, R.string.bottom_tab_me_history, R.layout.bottom_tab_me_item_expand, true, null);
    public static MeItemModel likedItem = new MeExpandItemModel(R.drawable.vector_metab_like, R.string.bottom_tab_me_liked, R.layout.bottom_tab_me_item_expand, true, null);
    public static MeItemModel followItem = new MeItemModel(R.drawable.vector_tab_follow_default, R.string.bottom_tab_follow_title, R.layout.bottom_tab_me_item_button, true);
    /**
     * The label depends on AppConfig.useDownloadedLabel, but both possible text ids lead to the
     * favorites screen in MenuItemClickListener.
     */
    public static MeItemModel savedItem = new MeItemModel(R.drawable.vector_metab_save, AppConfig.useDownloadedLabel ? R.string.video_download_downloaded : R.string.bottom_tab_me_saved_stories, R.layout.bottom_tab_me_item_button, true);
    public static MeItemModel notificationItem = new MeItemModel(R.drawable.vector_metab_notification, R.string.bottom_tab_me_notifications, R.layout.bottom_tab_me_item_button, true);
    public static MeItemModel settingsItem = new MeItemModel(R.drawable.vector_metab_setting, R.string.bottom_tab_me_settings, R.layout.bottom_tab_me_item_button, true);
    public static MeItemModel feedbackItem = new MeItemModel(R.drawable.vector_metab_feedback, R.string.bottom_tab_me_feedback, R.layout.bottom_tab_me_item_button, true);
    public static MeItemModel debugItem = new MeItemModel(R.drawable.vector_metab_debug, R.string.bottom_tab_me_debug, R.layout.bottom_tab_me_item_button, true);
    /**
     * Rows in display order, where a list index is the adapter position, so each structural edit
     * below is paired with a notify call for the affected position.
     */
    private List<MeItemModel> items;
    private EventParams statisticTracker;
    private BottomTabMeFragment.MeTabFeedController tabCallback;
    private PageState pageContext = null;
    private Context context = null;
    /**
     * 0 keeps the default order, 1 moves liked ahead of history and selects it, and 2 selects
     * history in place; refreshTabBadge reads the same values.
     */
    private int tabMode = 0;
    /**
     * The same list object is handed to expand holders in bindExpandItem, so setRecentArticles
     * refills it in place instead of replacing it.
     */
    List<CellRef> recentArticles = new ArrayList<>();
    private AppLogEvent loginEvent = null;
    private ThumbClickListener pageRefresher = null;
    /**
     * The most recently bound account holder, kept so pageListener can unregister it when the page
     * is destroyed.
     */
    private AccountLoginHolder accountHolder = null;
    /**
     * Exposed through getPageListener, so the host page can forward its lifecycle; only onDestroy
     * is overridden.
     */
    private PageLifecycleListener pageListener = new PageLifecycleListener.PageLifecycleAdapter() {
        @Override
        public void onDestroy() {
            if (MePageAdapter.this.accountHolder != null) {
                MePageAdapter.this.accountHolder.unregister();
            }
        }
    };

    static {
        // Stores the history and liked models in MeItemModel's defaultIcon and selectedIcon
        // fields; the casts hold because both were created as MeExpandItemModel.
        MeItemModel.defaultIcon = (MeExpandItemModel) historyItem;
        MeItemModel.selectedIcon = (MeExpandItemModel) likedItem;
    }

    /**
     * Builds the row list once per adapter. For example, with follow enabled and a non-GP flavor,
     * the rows are account, banner, blank, history, follow, liked, saved, divider, notifications,
     * settings and feedback.
     */
    public MePageAdapter(Activity activity, EventParams eventParams, ThumbClickListener thumbClickListener, int tabMode) {
        LocaleHelper.initLocaleContext(activity);
        this.context = activity;
        this.statisticTracker = eventParams;
        // Wrapped in a new ArrayList because Arrays.asList returns a fixed-size list, and the
        // inserts and removals below need a resizable one.
        this.items = new ArrayList<>(Arrays.asList(accountItem, bannerItem, blankItem, historyItem, likedItem, savedItem, dividerItem, notificationItem, settingsItem, feedbackItem));
        setPageRefresher(thumbClickListener);
        this.tabMode = tabMode;
        // Show the follow entry only when the follow feed is not already a category tab
        boolean showFollow = AppData.getInstance().getFollowInMetab() > -1 && !CategoryManager.getInstance().tabs.contains("subscribe");
        if (showFollow) {
            // Follow goes directly after history, so if history is at index 3, follow lands at 4
            // and liked shifts to 5.
            int historyIndex = this.items.indexOf(historyItem);
            if (historyIndex >= 0) {
                this.items.add(historyIndex + 1, followItem);
            }
        }
        // The debug row is appended last, after feedback.
        if (StatisticFlags.isGpFlavor()) {
            this.items.add(debugItem);
        }
        // Applied after all insertions, so the swap or selection sees the final positions of
        // history and liked.
        if (tabMode == 1) {
            swapHistoryAndLiked(true);
        } else if (tabMode == 2) {
            markHistoryAndLiked(true);
        }
    }

    public void setTabCallback(BottomTabMeFragment.MeTabFeedController meTabFeedController) {
        this.tabCallback = meTabFeedController;
    }

    public void setLoginEvent(AppLogEvent appLogEvent) {
        this.loginEvent = appLogEvent;
    }

    public void setPageRefresher(ThumbClickListener thumbClickListener) {
        this.pageRefresher = thumbClickListener;
    }

    /**
     * Rebinds only the account row, and only while SSO is available and no user is logged in;
     * otherwise nothing is notified.
     */
    public void refreshAccountItem() {
        if (AccountManager.getInstance().isSsoAvailable() && !SocialAccountManager.getInstance().isLoggedIn()) {
            for (int i = 0; i < this.items.size(); i++) {
                if (accountItem == this.items.get(i)) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    public int indexOfItem(MeItemModel meItemModel) {
        return this.items.indexOf(meItemModel);
    }

    public void setPageContext(PageState pageState) {
        this.pageContext = pageState;
    }

    /**
     * viewType is a layout resource id from getItemViewType, so it is inflated directly and also
     * passed to MeViewHolder.create to pick the holder.
     */
    public MeViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        return MeViewHolder.create(LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false), viewType, this.context);
    }

    /**
     * Every holder first gets setModel and bind, and then a type-specific binder runs when the
     * holder class matches the row's layout.
     */
    public void bindItem(final MeViewHolder meViewHolder, int position) {
        final MeItemModel meItemModel = this.items.get(position);
        meViewHolder.setModel(meItemModel);
        meViewHolder.bind();
        // Divider and blank layouts have no case here, so they get only the generic setModel and
        // bind.
        switch (meItemModel.type) {
            case R.layout.bottom_tab_me_banner:
                if (meViewHolder instanceof BannerHolder) {
                    bindBannerItem((BannerHolder) meViewHolder, meItemModel);
                    break;
                }
                break;
            case R.layout.bottom_tab_me_item_account:
                if (meViewHolder instanceof AccountLoginHolder) {
                    bindAccountItem((AccountLoginHolder) meViewHolder, meItemModel);
                    break;
                } else {
                    // Only the account and button branches log a holder and type mismatch; the
                    // banner, expand and notice branches skip it silently.
                    Logger.e(TAG, meViewHolder + " does not match " + meItemModel.type);
                    break;
                }
            case R.layout.bottom_tab_me_item_button:
                if (meViewHolder instanceof MeButtonHolder) {
                    bindButtonItem((MeButtonHolder) meViewHolder, meItemModel);
                    break;
                } else {
                    Logger.e(TAG, meViewHolder + " does not match " + meItemModel.type);
                    break;
                }
            case R.layout.bottom_tab_me_item_expand:
                if (meViewHolder instanceof MeExpandHolder) {
                    bindExpandItem((MeExpandHolder) meViewHolder, meItemModel);
                    break;
                }
                break;
            case R.layout.bottom_tab_me_notice:
                if (meViewHolder instanceof MeNoticeHolder) {
                    bindNoticeItem((MeNoticeHolder) meViewHolder, meItemModel);
                    break;
                }
                break;
        }
    }

    /**
     * Shows the banner only when the display settings enable it and provide both an image and a
     * link.
     */
    private void bindBannerItem(BannerHolder bannerHolder, MeItemModel meItemModel) {
        // 8 and 0 are the Android View.GONE and View.VISIBLE values, so a disabled banner takes no
        // space in the list.
        if (!DisplaySettings.getInstance().isShowMeTabBanner()) {
            ViewUtils.setVisibilitySafely(bannerHolder.banner, 8);
            return;
        }
        final String meTabBannerImageUrl = DisplaySettings.getInstance().getMeTabBannerImageUrl();
        final String meTabBannerLinkUrl = DisplaySettings.getInstance().getMeTabBannerLinkUrl();
        // An image without a link, or a link without an image, hides the banner as well.
        if (TextUtils.isEmpty(meTabBannerImageUrl) || TextUtils.isEmpty(meTabBannerLinkUrl)) {
            ViewUtils.setVisibilitySafely(bannerHolder.banner, 8);
            return;
        }
        ViewUtils.setVisibilitySafely(bannerHolder.banner, 0);
        // The click opens the link URL through UrlRouter without any statistics parameters.
        bannerHolder.banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlRouter.getInstance().openUrl(MePageAdapter.this.context, meTabBannerLinkUrl, (EventParams) null);
            }
        });
        // A numeric image value is a drawable resource id, anything else is loaded as a remote image
        try {
            bannerHolder.banner.setImageResource(Integer.parseInt(meTabBannerImageUrl));
        } catch (Exception e) {
            // The current locale string is used as the Glide signature, so a cached banner is not
            // reused after the device locale changes.
            com.bumptech.glide.Glide.with(this.context).load(GlideImageLoader.toModel(meTabBannerImageUrl))
                    .signature(new com.bumptech.glide.signature.StringSignature(this.context.getResources().getConfiguration().locale.toString()))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                    Rect bounds = drawable.getBounds();
                    bannerHolder.banner.setImageDrawable(drawable);
                    // A zero-width drawable would make the height calculation below divide by
                    // zero, so the image is set but left at its layout size.
                    if (bounds.width() <= 0) {
                        return;
                    }
                    // Scale the banner to the screen width, keeping the image's aspect ratio
                    int screenWidth = ViewUtils.getScreenWidth(MePageAdapter.this.context);
                    // For example, a 720 by 360 image on a 1080-pixel-wide screen gets a height of
                    // 360 * 1080 / 720 = 540.
                    ViewUtils.setLayoutSize(bannerHolder.banner, screenWidth, (bounds.height() * screenWidth) / bounds.width());
                }
            });
        }
    }

    /**
     * Registers the holder on every bind and pairs this with unregister in recycleViewHolder and
     * on page destroy; the holder is also remembered for that teardown.
     */
    private void bindAccountItem(AccountLoginHolder accountLoginHolder, MeItemModel meItemModel) {
        this.accountHolder = accountLoginHolder;
        accountLoginHolder.register();
        accountLoginHolder.refresh();
        final AccountItemClickListener accountItemClickListener = new AccountItemClickListener(accountLoginHolder);
        // All account sub-views share one AccountItemClickListener behind a ThrottledClickListener
        // built with 400L, which forwards to onSafeClick.
        accountLoginHolder.setOnClickListeners(new ThrottledClickListener(400L) {
            @Override
            public void onSafeClick(View view) {
                accountItemClickListener.onClick(view);
            }
        });
    }

    /**
     * Fills text, icon, badge, subtitle and type-specific setup from the model, then wires clicks
     * to the text-resource dispatcher in MenuItemClickListener.
     */
    private void bindButtonItem(MeButtonHolder meButtonHolder, MeItemModel meItemModel) {
        meButtonHolder.setText(meItemModel.textResId);
        meButtonHolder.setIcon(meItemModel.getIcon(this.context));
        meButtonHolder.setBadge(meItemModel.title);
        meButtonHolder.onBindItem(this.context, meItemModel.type);
        meButtonHolder.setSubtitle(meItemModel.subtitle);
        inviteFriendsItem.visible = true;
        final MenuItemClickListener menuItemClickListener = new MenuItemClickListener(meItemModel);
        meButtonHolder.setClickListener(new ThrottledClickListener(400L) {
            @Override
            public void onSafeClick(View view) {
                menuItemClickListener.onClick(view);
            }
        });
    }

    /**
     * Binds a history or liked row. Only the selected one expands to show the recent articles and
     * a load-more hook, while the other shows a badge instead.
     */
    private void bindExpandItem(MeExpandHolder meExpandHolder, MeItemModel meItemModel) {
        meExpandHolder.setText(meItemModel.textResId);
        meExpandHolder.setIcon(meItemModel.getIcon(this.context));
        meExpandHolder.setScrollPosition(((MeExpandItemModel) meItemModel).getExpandPosition());
        // The article strip is visible only when this row is selected and recentArticles holds at
        // least one entry.
        meExpandHolder.setVisible(meItemModel.selected && this.recentArticles.size() != 0);
        if (meItemModel.selected) {
            meExpandHolder.setArticles(this.recentArticles);
            meExpandHolder.setLoadMoreChecker(this.pageRefresher);
            // The adapter itself is the load-more listener through its ThumbActions methods, which
            // lead to pageRefresher.onMoreClicked.
            meExpandHolder.setLoadMoreListener(this);
            meExpandHolder.setBadge(false, meItemModel.title);
        } else {
            // The badge shows only when the model's title is non-empty; the selected row always
            // hides it.
            meExpandHolder.setBadge(!TextUtils.isEmpty(meItemModel.title), meItemModel.title);
        }
        final MenuItemClickListener menuItemClickListener = new MenuItemClickListener(meItemModel);
        meExpandHolder.setClickListener(new ThrottledClickListener(400L) {
            @Override
            public void onSafeClick(View view) {
                menuItemClickListener.onClick(view);
            }
        });
    }

    /**
     * Handles every clickable view in the account row by comparing the clicked view against the
     * holder's known views, then falls back to a login button's tag.
     */
    public class AccountItemClickListener implements View.OnClickListener {
        private AccountLoginHolder holder;

        public AccountItemClickListener(AccountLoginHolder accountLoginHolder) {
            this.holder = accountLoginHolder;
        }

        @Override
        public void onClick(View view) {
            int platformIndex;
            // The logged-in layout, the more-logins view and the shining view are checked first,
            // so a tag on any of those views is never read.
            if (view == this.holder.loggedInLayout) {
                MePageAdapter.this.openNativeProfile();
                return;
            }
            if (view == this.holder.loginMoreView) {
                TopBuzzSignInActivity.launch(MePageAdapter.this.context, MePageAdapter.this.statisticTracker, "me_tab", null);
                return;
            }
            if (view == this.holder.shiningView) {
                ProfileLinkOpener.openLink(SocialAccountManager.getInstance().getBindingToken(), "me_tab", String.valueOf(SocialAccountManager.getInstance().getUserId()), true);
                return;
            }
            // A view with no tag, or an empty one, is ignored.
            if (view.getTag() == null || TextUtils.isEmpty(view.getTag().toString())) {
                return;
            }
            // The tag of a login button names its login platform
            String platform = view.getTag().toString();
            // Maps each known platform name to an index from 0 to 6, and anything else to -1. For
            // example, "kakaotalk" gives 6, which starts a login, while "wechat" gives -1, which
            // does nothing.
            switch (platform) {
                case "google":
                    platformIndex = 3;
                    break;
                case "twitter":
                    platformIndex = 1;
                    break;
                case "line":
                    platformIndex = 0;
                    break;
                case "email":
                    platformIndex = 4;
                    break;
                case "phone":
                    platformIndex = 5;
                    break;
                case "kakaotalk":
                    platformIndex = 6;
                    break;
                case "facebook":
                    platformIndex = 2;
                    break;
                default:
                    platformIndex = -1;
                    break;
            }
            // All seven mapped indices take the same path, passing the original tag string on as
            // the platform.
            switch (platformIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    MePageAdapter.this.loginWithObservable(platform, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void trackClick(String enterBy) {
        StatEventParams.EnterHistoryPageListEvent enterHistoryPageListEvent = new StatEventParams.EnterHistoryPageListEvent();
        enterHistoryPageListEvent.enter_by = enterBy;
        EventReporter.reportEvent(enterHistoryPageListEvent);
    }

    @Override
    public void trackEvent(String enterBy) {
        StatEventParams.EnterLikesPageListEvent enterLikesPageListEvent = new StatEventParams.EnterLikesPageListEvent();
        enterLikesPageListEvent.enter_by = enterBy;
        EventReporter.reportEvent(enterLikesPageListEvent);
    }

    /**
     * Routes a menu row click by its model's textResId, so two rows with the same text resource
     * behave the same way.
     */
    public class MenuItemClickListener implements View.OnClickListener {
        private MeItemModel item;

        public MenuItemClickListener(MeItemModel meItemModel) {
            this.item = meItemModel;
        }

        @Override
        public void onClick(View view) {
            Logger.debug(MePageAdapter.TAG, "onClick: " + this.item);
            int textResId = this.item.textResId;
            // Follow, dashboard and downloaded are tested first, and the rest go through the
            // nested switches. Downloaded and saved stories both end at the favorites block after
            // the switches.
            if (textResId != R.string.bottom_tab_follow_title) {
                if (textResId != R.string.bottom_tab_me_my_dashboard) {
                    if (textResId != R.string.video_download_downloaded) {
                        switch (textResId) {
                            case R.string.bottom_tab_me_debug:
                                MePageAdapter.this.openDebugPage();
                                return;
                            case R.string.bottom_tab_me_feedback:
                                MePageAdapter.this.openMinePage();
                                MePageAdapter.this.reportSettingsEntry();
                                // tabCallback is dereferenced here and in the liked, notifications
                                // and favorites paths, so setTabCallback must have been called
                                // before those rows can be clicked.
                                MePageAdapter.this.tabCallback.clearFeedbackBadge();
                                return;
                            case R.string.bottom_tab_me_history:
                                MePageAdapter.this.openHistory("click_history_icon");
                                MePageAdapter.this.trackClick("click_history_icon");
                                return;
                            case R.string.bottom_tab_me_liked:
                                MePageAdapter.this.openLiked("click_likes_icon");
                                MePageAdapter.this.trackEvent("click_likes_icon");
                                MePageAdapter.this.tabCallback.clearMentionBadge();
                                return;
                            default:
                                switch (textResId) {
                                    case R.string.bottom_tab_me_notifications:
                                        MePageAdapter.this.openNotifications();
                                        MePageAdapter.this.reportMeTabList();
                                        MePageAdapter.this.tabCallback.resetBadges();
                                        return;
                                    case R.string.bottom_tab_me_saved_stories:
                                        // Breaking out of both switches falls through to the
                                        // shared favorites block instead of returning.
                                        break;
                                    case R.string.bottom_tab_me_settings:
                                        MePageAdapter.this.reportFeedbackEntry();
                                        MePageAdapter.this.openNewsPage();
                                        return;
                                    // Any other text resource, such as the invite or task-list
                                    // rows, does nothing.
                                    default:
                                        return;
                                }
                                break;
                        }
                    }
                    // Saved stories and downloaded videos share the favorites page
                    MePageAdapter.this.openFavorites();
                    MePageAdapter.this.reportHistoryEntry();
                    MePageAdapter.this.tabCallback.clearPushBadge();
                    return;
                }
                // The dashboard row opens my posts and then reports the dashboard entrance events.
                MePageAdapter.this.openMyPostsAndStats();
                return;
            }
            // Follow is the only row handled without a return, since nothing follows it in the
            // method.
            MePageAdapter.this.openFollows();
            MePageAdapter.this.reportFollowEntry();
        }
    }

    /**
     * Reports a notification-entrance click that carries the badge count from tabCallback and a
     * login flag of 1 or 0, with enter_by set to me_tab_list.
     */
    private void reportMeTabList() {
        AppEvents.NotifyEntranceClick notifyEntranceClick = new AppEvents.NotifyEntranceClick();
        fillCombinedEvent(notifyEntranceClick);
        notifyEntranceClick.mNotifyEntranceBadgeCount = this.tabCallback.getUpdateCount();
        notifyEntranceClick.mLoginStatus = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
        notifyEntranceClick.mEnterBy = "me_tab_list";
        EventReporter.reportEvent(notifyEntranceClick);
        // The same click is reported twice, once as is and once in the form returned by toV3.
        EventReporter.reportEvent(notifyEntranceClick.toV3(null));
    }

    /**
     * Reports a FeedbackEntranceClick merged with the login event and the view-keyed detail
     * source; the feedback row calls it.
     */
    private void reportSettingsEntry() {
        AppEvents.FeedbackEntranceClick feedbackEntranceClick = new AppEvents.FeedbackEntranceClick();
        fillCombinedEvent(feedbackEntranceClick);
        EventReporter.reportEvent(feedbackEntranceClick);
    }

    /**
     * Reports a SettingsEntranceClick with the same merged context; the settings row calls it
     * before opening the news setting page.
     */
    private void reportFeedbackEntry() {
        AppEvents.SettingsEntranceClick settingsEntranceClick = new AppEvents.SettingsEntranceClick();
        fillCombinedEvent(settingsEntranceClick);
        EventReporter.reportEvent(settingsEntranceClick);
    }

    /**
     * Reports a FavoriteEntranceClick; both the saved and the downloaded rows reach it.
     */
    private void reportHistoryEntry() {
        AppEvents.FavoriteEntranceClick favoriteEntranceClick = new AppEvents.FavoriteEntranceClick();
        fillCombinedEvent(favoriteEntranceClick);
        EventReporter.reportEvent(favoriteEntranceClick);
    }

    private void openMyPostsAndStats() {
        openMyPosts();
        openFollowOrNotice();
    }

    /**
     * Reports the posts-entrance event with the combined context, and then a separate dashboard
     * entrance event without it.
     */
    private void openFollowOrNotice() {
        AppEvents.MyPostsEntranceClick myPostsEntranceClick = new AppEvents.MyPostsEntranceClick();
        fillCombinedEvent(myPostsEntranceClick);
        EventReporter.reportEvent(myPostsEntranceClick);
        EventReporter.reportEvent(new StatEventParams.DashboardEntranceClickEvent());
    }

    private void reportFollowEntry() {
        AppEvents.FollowInMeEntranceClick followInMeEntranceClick = new AppEvents.FollowInMeEntranceClick();
        fillCombinedEvent(followInMeEntranceClick);
        EventReporter.reportEvent(followInMeEntranceClick);
    }

    /**
     * Merges the stored login event and the detail source built with forView true, giving "View"
     * and "View Tab" keys, into the outgoing event.
     */
    private void fillCombinedEvent(CombinedEvent combinedEvent) {
        combinedEvent.combineEvent(getLoginEvent());
        combinedEvent.combineJsonObject(getDetailSource(true));
    }

    /**
     * Returns null until setLoginEvent has been called.
     */
    private AppLogEvent getLoginEvent() {
        return this.loginEvent;
    }

    private void openDebugPage() {
        this.context.startActivity(new Intent(this.context, DebugPageRegistry.debugActivityClass));
    }

    /**
     * Passes the "Source"-keyed detail source as a string extra to the registered notification
     * activity.
     */
    private void openNotifications() {
        Intent intent = new Intent(this.context, NotificationModuleRegistry.notificationActivityClass);
        intent.putExtra("detail_source", getDetailSource(false).toString());
        this.context.startActivity(intent);
    }

    /**
     * Opens the logged-in user's profile using the account's id, avatar and name, tagged with
     * me_tab sources.
     */
    private void openNativeProfile() {
        ProfileLauncher.getInstance().openProfile(this.context, SocialAccountManager.getInstance().getUserId(), SocialAccountManager.getInstance().getAvatarUrl(), SocialAccountManager.getInstance().getUserName(), "me_tab", "me_tab_page", this.statisticTracker);
    }

    private void openNewsPage() {
        SettingNavigator.openSettingPage(this.context, "news", getDetailSource(false).toString());
    }

    /**
     * Does nothing until both a context and a page state are set, because SettingsActionHelper
     * needs both.
     */
    private void openMinePage() {
        if (this.context == null || this.pageContext == null) {
            return;
        }
        // The flag is true only for a title that is non-empty and not "0". For example, "3" gives
        // true, while "0" or "" gives false.
        new SettingsActionHelper(this.context, this.pageContext).openFeedback(Boolean.valueOf(!TextUtils.isEmpty(feedbackItem.title) && !TextUtils.equals("0", feedbackItem.title)));
    }

    /**
     * Starts the favorites screen for a result when the context is an Activity, and as a plain
     * start otherwise.
     */
    private void openFavorites() {
        JSONObject detailSource = getDetailSource(false);
        Intent intent = new Intent(this.context, FavoriteActivity.class);
        if (detailSource != null) {
            intent.putExtra("detail_source", detailSource.toString());
        }
        // context is only ever assigned the Activity passed to the constructor, so the for-result
        // branch is the one taken.
        if (this.context instanceof Activity) {
            ((Activity) this.context).startActivityForResult(intent, 3287);
        } else {
            this.context.startActivity(intent);
        }
    }

    /**
     * Unlike the other launchers, history has no fallback to a plain start when the context is not
     * an Activity.
     */
    private void openHistory(String enterBy) {
        JSONObject detailSource = getDetailSource(false);
        Intent intent = new Intent(this.context, HistoryActivity.class);
        if (detailSource != null) {
            intent.putExtra("detail_source", detailSource.toString());
        }
        intent.putExtra("enterby", enterBy);
        if (this.context instanceof Activity) {
            ((Activity) this.context).startActivityForResult(intent, 3289);
        }
    }

    private void openLiked(String enterBy) {
        JSONObject detailSource = getDetailSource(false);
        Intent intent = new Intent(this.context, LikedActivity.class);
        if (detailSource != null) {
            intent.putExtra("detail_source", detailSource.toString());
        }
        intent.putExtra("enterby", enterBy);
        if (this.context instanceof Activity) {
            ((Activity) this.context).startActivityForResult(intent, 3288);
        } else {
            this.context.startActivity(intent);
        }
    }

    private void openMyPosts() {
        JSONObject detailSource = getDetailSource(false);
        Intent intent = new Intent(this.context, MyPostsActivity.class);
        if (detailSource != null) {
            intent.putExtra("detail_source", detailSource.toString());
        }
        this.context.startActivity(intent);
    }

    private void openFollows() {
        JSONObject detailSource = getDetailSource(false);
        Intent intent = new Intent(this.context, SubscribeSourceListActivity.class);
        // The sources this user follows, listed by the follow-list screen.
        intent.putExtra("is_following", true);
        intent.putExtra("is_myself", true);
        intent.putExtra("user_id", SocialAccountManager.getInstance().getUserId());
        if (detailSource != null) {
            intent.putExtra("detail_source", detailSource.toString());
        }
        this.context.startActivity(intent);
    }

    @Override
    public JSONObject getDetailSource(boolean forView) {
        try {
            JSONObject detailSource = new JSONObject();
            detailSource.put(forView ? "View" : "Source", "Me");
            detailSource.put(forView ? "View Tab" : "Source Tab", "Me");
            return detailSource;
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public void refreshDetailSource() {
        this.pageRefresher.onMoreClicked();
    }

    /**
     * Reports the login click as two events, normalising the platform name so that any name
     * outside the seven known ones is logged as "unknown".
     */
    private void loginWithType(String platform, boolean newsletterChecked) {
        AppEvents.LoginClick loginClick = new AppEvents.LoginClick();
        loginClick.mLoginFrom = "Me";
        loginClick.mLoginStyle = "Me";
        // Report unrecognised platforms as "unknown"
        switch (platform) {
            case "facebook":
            case "google":
            case "line":
            case "twitter":
            case "email":
            case "phone":
            case "kakaotalk":
                break;
            default:
                platform = "unknown";
                break;
        }
        loginClick.mLoginType = platform;
        loginClick.mNewsletterOptionShow = 0;
        loginClick.mNewsletterOptionChecked = newsletterChecked ? 1 : 0;
        EventReporter.reportEvent(loginClick);
        // The second event is built from statisticTracker and also carries the category name read
        // from it.
        StatEventParams.LoginClickEvent loginClickEvent = new StatEventParams.LoginClickEvent(this.statisticTracker);
        loginClickEvent.mLoginType = platform;
        loginClickEvent.mLoginFrom = "me_tab";
        loginClickEvent.mCategoryName = this.statisticTracker.getParamScoped(String.class, "category_name", 2);
        EventReporter.reportEvent(loginClickEvent);
    }

    /**
     * Reports the click first, then subscribes to the login event's observable on the main thread,
     * so each emitted value starts the platform login.
     */
    private void loginWithObservable(final String platform, final boolean newsletterChecked) {
        loginWithType(platform, newsletterChecked);
        // loginEvent must already be set through setLoginEvent, since it is dereferenced here
        // without a check.
        this.loginEvent.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable th) {
            }

            @Override
            public void onNext(Object value) {
                // Each emitted value is cast to JSONObject, so the observable has to emit JSON
                // objects.
                bindLoginResult((JSONObject) value);
            }

            // Packs the newsletter choice, the emitted JSON and the tracker's parameters into a
            // bundle, and launches the account login for the chosen platform.
            public void bindLoginResult(JSONObject extJson) {
                MePageAdapter.this.statisticTracker.putString("login_from", "me_tab");
                Bundle bundle = new Bundle();
                bundle.putInt("allow_subscription", newsletterChecked ? 1 : 0);
                bundle.putString("ext_json", extJson.toString());
                // Tracker parameters are added last, so any keys they share with
                // allow_subscription or ext_json overwrite those values.
                bundle.putAll(MePageAdapter.this.statisticTracker.attachToBundle((Bundle) null));
                AccountManager.getInstance().launch(MePageAdapter.this.context, platform, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).type;
    }

    @Override
    public MeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(MeViewHolder meViewHolder, int position) {
        bindItem(meViewHolder, position);
    }

    public PageLifecycleListener getPageListener() {
        return this.pageListener;
    }

    /**
     * Lets the base class handle the holder first, and then unregisters account holders so a
     * recycled account row stops receiving updates.
     */
    public void recycleViewHolder(MeViewHolder meViewHolder) {
        super.onViewRecycled(meViewHolder);
        if (meViewHolder.getModel().type == R.layout.bottom_tab_me_item_account && (meViewHolder instanceof AccountLoginHolder)) {
            ((AccountLoginHolder) meViewHolder).unregister();
        }
    }

    @Override
    public void onViewRecycled(MeViewHolder meViewHolder) {
        recycleViewHolder(meViewHolder);
    }

    /**
     * Inserts the dashboard row at most once, or removes it, and notifies the exact position in
     * both cases.
     */
    public void updateDashboardItem(boolean show) {
        if (show) {
            if (this.items.contains(dashboardItem)) {
                return;
            }
            // The dashboard goes after the task list when the invite entry is shown, else after the blank row
            if (this.items.contains(inviteFriendsItem)) {
                int taskListIndex = this.items.indexOf(taskListItem);
                if (taskListIndex >= 0) {
                    this.items.add(taskListIndex + 1, dashboardItem);
                    notifyItemInserted(taskListIndex + 1);
                    return;
                }
                return;
            }
            // For example, with blank at index 2, the dashboard is inserted at 3 and
            // notifyItemInserted(3) is sent; if there is no blank row, nothing is added.
            int blankIndex = this.items.indexOf(blankItem);
            if (blankIndex >= 0) {
                this.items.add(blankIndex + 1, dashboardItem);
                notifyItemInserted(blankIndex + 1);
                return;
            }
            return;
        }
        // The index is read before removal, so notifyItemRemoved reports the row's old position.
        if (this.items.contains(dashboardItem)) {
            int dashboardIndex = this.items.indexOf(dashboardItem);
            this.items.remove(dashboardItem);
            if (dashboardIndex >= 0) {
                notifyItemRemoved(dashboardIndex);
            }
        }
    }

    /**
     * With true, exchanges the positions of history and liked and selects liked; with false, it
     * only clears liked's selection and leaves the order unchanged.
     */
    public void swapHistoryAndLiked(Boolean bool) {
        if (bool.booleanValue()) {
            if (this.items.contains(historyItem) && this.items.contains(likedItem)) {
                // For example, with history at 3 and liked at 4, liked moves to 3 and history to
                // 4, and the later lookups use the new indices.
                Collections.swap(this.items, this.items.indexOf(historyItem), this.items.indexOf(likedItem));
                this.items.get(this.items.indexOf(historyItem)).selected = false;
                this.items.get(this.items.indexOf(likedItem)).selected = true;
                notifyItemChanged(this.items.indexOf(historyItem));
                notifyItemChanged(this.items.indexOf(likedItem));
                return;
            }
            return;
        }
        if (this.items.contains(likedItem)) {
            this.items.get(this.items.indexOf(likedItem)).selected = false;
        }
    }

    /**
     * With true, selects history and clears liked without moving either row; with false, it only
     * clears history.
     */
    public void markHistoryAndLiked(Boolean bool) {
        if (bool.booleanValue()) {
            if (this.items.contains(historyItem) && this.items.contains(likedItem)) {
                this.items.get(this.items.indexOf(historyItem)).selected = true;
                this.items.get(this.items.indexOf(likedItem)).selected = false;
                notifyItemChanged(this.items.indexOf(historyItem));
                notifyItemChanged(this.items.indexOf(likedItem));
                return;
            }
            return;
        }
        if (this.items.contains(historyItem)) {
            this.items.get(this.items.indexOf(historyItem)).selected = false;
        }
    }

    /**
     * Rebinds whichever row the tab mode made the selected one; mode 0 refreshes nothing.
     */
    public void refreshTabBadge() {
        if (this.tabMode == 2) {
            notifyItemChanged(this.items.indexOf(historyItem));
        } else if (this.tabMode == 1) {
            notifyItemChanged(this.items.indexOf(likedItem));
        }
    }

    /**
     * The position is reported before the row is actually removed from the list.
     */
    public void removeLoginHint() {
        if (this.items.contains(loginHintItem)) {
            notifyItemRemoved(this.items.indexOf(loginHintItem));
            this.items.remove(loginHintItem);
        }
    }

    /**
     * Refills the shared list without notifying, so expand rows show the new articles on their
     * next bind.
     */
    public void setRecentArticles(List<CellRef> list) {
        this.recentArticles.clear();
        this.recentArticles.addAll(list);
    }

    private void bindNoticeItem(MeNoticeHolder meNoticeHolder, MeItemModel meItemModel) {
    }
}
