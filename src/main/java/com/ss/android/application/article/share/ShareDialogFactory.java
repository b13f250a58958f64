/*
 * Builds ShareDialog instances. The action type selects which ShareProvider action group fills two
 * lists, a main row and a slide row, and each list is converted into DetailActionItems with icons,
 * labels and titles. Empty lists are dropped, so a dialog gets zero, one or two groups.
 * createDialog then attaches a ShareDialogController, which registers itself on the dialog, so the
 * returned dialog already carries its show, dismiss and button behaviour.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.detailaction.DetailActionItem;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.share.ShareChannelPkgInfo;
import com.ss.android.share.ShareListener;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFactory {
    public static ShareDialog createDialog(Activity activity, Article article, DetailActionListener listener,
                                           EventParams eventParams, EventParams eventParamHelper, final ShareListener shareListener, final int actionType) {
        // The fullscreen state is read at creation time.
        boolean fullscreen = VideoCenter.getInstance().isFullscreen();
        List<List<DetailActionItem>> actionGroups = buildActionGroups(article, actionType);
        ShareDialog dialog = new ShareDialog(activity, fullscreen, eventParams, listener, actionGroups);
        // The controller is not stored here; it stays reachable through the listeners it registers
        // on the dialog.
        new ShareDialogController(actionType, dialog);
        return dialog;
    }

    private static List<List<DetailActionItem>> buildActionGroups(Article article, int actionType) {

        List<List<DetailActionItem>> actionGroups = new ArrayList<>();
        List<ShareAction> actions = new ArrayList<>();
        List<ShareAction> slideActions = new ArrayList<>();

        // Type 4 fills nothing, so its dialog gets no action groups. Types not listed below fall
        // to the last else and use ARTICLE_MORE_FLOAG_DIALOG.
        if (actionType != 4) {
            if (actionType == 3) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.ARTICLE_SHARE_FLOAT_DIALOG, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 2) {
                // Compares the logged-in user id with the article's media id: a user viewing their
                // own profile gets NATIVE_PROFILE_TOOL_BAR, and anyone else gets the other-profile
                // group. A null article takes the other-profile branch.
                if (null != article && SocialAccountManager.getInstance().getUserId() == article.mMediaId) {
                    ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.NATIVE_PROFILE_TOOL_BAR, actions, slideActions, Article.createShareProvider(article));
                } else {
                    ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.NATIVE_PROFILE_OHTER_TOOL_BAR, actions, slideActions, Article.createShareProvider(article));
                }
            } else if (actionType == 12) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.ARTICLE_SHARE_FLOAT_DIALOG, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 19) {
                // Types 19, 14, 17 and 18 pass null for the main list, so only slide actions are
                // filled and at most one group results.
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.ABEMA_TV_DIALOG, null, slideActions, Article.createShareProvider(article));
            } else if (actionType == 6) {
                // With a null article, type 6 fills nothing. The other types pass the article to
                // createShareProvider even when it is null.
                if (article != null) {
                    ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.NATIVE_PROFILE_TOOL_BAR, actions, slideActions, Article.createShareProvider(article));
                }
            } else if (actionType == 7) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.DOWNLOAD_VIDEO_DIALOG, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 8) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.VIDEO_DOWNLOADED_DIALOG, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 9 || actionType == 11) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.SELF_BZCARD_DIALOG, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 10) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.ARTICLE_MORE_FLOAG_DIALOG, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 14) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.LOCAL_CARD_MORE, null, slideActions, Article.createShareProvider(article));
            } else if (actionType == 17) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.USER_BLOCK_DIALOG, null, slideActions, Article.createShareProvider(article));
            } else if (actionType == 18) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.USER_REPORT_DIALOG, null, slideActions, Article.createShareProvider(article));
            } else if (actionType == 13) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.USER_PROFILE_LIST, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 20) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.SHARE_WEBVIEW, actions, slideActions, Article.createShareProvider(article));
            } else if (actionType == 21) {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.HOME_PAGE_LIST, actions, slideActions, Article.createShareProvider(article));
            } else {
                ShareProvider.getInstance().fillActions(ShareProvider.ShareActionsGroup.ARTICLE_MORE_FLOAG_DIALOG, actions, slideActions, Article.createShareProvider(article));
            }
        }

        // The locale context is initialized before item labels and icons are resolved below.
        LocaleHelper.initLocaleContext(BaseApplication.getInstance());
        List<DetailActionItem> items = buildActions(article, actions);

        // buildActions returns null for an empty list, so an empty main row adds no group and the
        // slide row becomes the first group.
        if (null != items && false == items.isEmpty()) {
            actionGroups.add(items);
        }

        items = buildActions(article, slideActions);

        if (null != items && false == items.isEmpty()) {
            actionGroups.add(items);
        }

        return actionGroups;
    }

    private static List<DetailActionItem> buildActions(Article article, List<ShareAction> actions) {
        // Returns null, not an empty list, for a null or empty input; the callers check for both.
        if (null == actions || actions.isEmpty()) {
            return null;
        }

        List<DetailActionItem> items = new ArrayList<>();

        for (ShareAction action : actions) {
            DetailActionItem item = new DetailActionItem();
            item.params = action;
            // noIcon returns null, so the selected icon is set to null for every item.
            item.setSelectedIcon(noIcon(action));
            item.setIconRes(action.getIconRes());
            // The sub type is used as the text resource; the save branch below may replace it.
            item.setTextRes(action.getSubType());
            ShareChannelPkgInfo channelInfo = action.getChannelInfo();
            // The title falls back to an empty string when the action has no channel info.
            item.setTitle(channelInfo == null ? "" : channelInfo.getText());
            final int actionType = action.getId();

            // Action types 9 and 15 are save actions: the icon and label follow the saved state.
            if (actionType == 9 || actionType == 15) {
                // The item is selected only when the article is already saved by the user. A null
                // article leaves it unselected and keeps the label taken from getSubType.
                if (article != null && article.mUserRepin) {
                    item.setSelected(true);
                }

                if (article != null) {
                    item.setTextRes(item.isSelected() ? R.string.action_forall_saved : R.string.action_forall_save);
                }

                // The icon follows the selection state: the saved drawable when selected, the
                // default one otherwise, whether or not the article is null.
                item.setIcon(AppCompatResources.getDrawable(BVApplication.getInstance(), item.isSelected() ? R.drawable.vector_detail_save_saved : R.drawable.vector_detail_save_defau));
            } else {
                item.setIcon(resolveIcon(action));
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Picks the icon by action id. Id 8 uses the chosen system-share app's icon when channel info
     * exists. Id 29 loads its resource directly. Any other non-zero resource that is not a style
     * is loaded as a drawable. Style resources and zero go through IconDrawableBuilder.
     */
    private static Drawable resolveIcon(ShareAction action) {
        if (action.getId() == 8) {
            ShareChannelPkgInfo channelInfo = action.getChannelInfo();
            return channelInfo != null ?
                    SystemShareHandler.loadAppIcon(channelInfo.getPackageName()) :
                    IconDrawableBuilder.create(BVApplication.getInstance(), action.getIconRes());
        } else if (action.getId() == 29) {
            return AppCompatResources.getDrawable(BVApplication.getInstance(), action.getIconRes());
        } else if (action.getIconRes() != 0 && !"style".equals(BVApplication.getInstance().getResources().getResourceTypeName(action.getIconRes()))) {
            // a FontIcon style (Band's) is drawn by IconDrawableBuilder below
            return AppCompatResources.getDrawable(BVApplication.getInstance(), action.getIconRes());
        } else {
            // Reached for style resources and for resource 0. If IconDrawableBuilder gives
            // nothing, a plain drawable load is tried; any exception is logged to Crashlytics,
            // with the channel name when present, and the result stays null.
            Drawable drawable = IconDrawableBuilder.create(BVApplication.getInstance(), action.getIconRes());

            if (null == drawable) {
                try {
                    drawable = AppCompatResources.getDrawable(BVApplication.getInstance(), action.getIconRes());
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(action.getChannelName())) {
                        Crashlytics.logException(new Exception("item.channelName: " + action.getChannelName(), e));
                    } else {
                        Crashlytics.logException(e);
                    }
                }
            }

            return drawable;
        }
    }

    /**
     * Ignores its argument and returns null.
     */
    private static Drawable noIcon(ShareAction action) {
        return null;
    }

}
