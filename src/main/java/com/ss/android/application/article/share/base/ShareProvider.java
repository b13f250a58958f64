/*
 * Builds the ordered share and extra action lists for the app's share surfaces. A lazily created
 * singleton loads the user's saved order from ShareConfigModel once, falls back to locale- or
 * region-based defaults, and keeps the result in static currentActions. moveToFront and
 * insertAction reorder that list and save it back. getAvailableActions filters it by what the
 * device can handle and by per-share ShareContent settings, and fillActions appends that result
 * plus a fixed per-group set of extra actions to lists the caller passes in.
 */
package com.ss.android.application.article.share.base;

import android.content.Context;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.share.BandShareHandler;
import com.ss.android.application.article.share.MessageShare;
import com.ss.android.application.article.share.ShareAppChecker;
import com.ss.android.application.article.share.ShareMimeChecker;
import com.ss.android.application.article.share.ShareSystemChecker;
import com.ss.android.application.article.share.ShareTargetChecker;
import com.ss.android.application.article.share.WhatsAppShareHandler;
import com.ss.android.application.article.share.ShareActionFactory;
import com.ss.android.buzz.BuzzAction;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.feedback.FeedbackSettings;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.share.ShareChannelItem;
import com.ss.android.utils.app.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShareProvider {
    private final String tag = "ShareProvider";
    private static ShareProvider instance;
    /**
     * After construction both statics point to the same list object, so reordering currentActions
     * also changes initialActions.
     */
    private static List<ShareAction> currentActions;
    private static List<ShareAction> initialActions;

    /**
     * Field initializers run before the constructor body, so these actions already exist when
     * getDefaultActions uses them. The lists built here hold these same objects, and contains and
     * remove compare with ShareAction equality.
     */
    private ShareAction action0 = ShareActionFactory.createAction(0);
    private ShareAction action27 = ShareActionFactory.createAction(27);
    private ShareAction action1 = ShareActionFactory.createAction(1);
    private ShareAction action2 = ShareActionFactory.createAction(2);
    private ShareAction action5 = ShareActionFactory.createAction(5);
    private ShareAction action6 = ShareActionFactory.createAction(6);
    private ShareAction action3 = ShareActionFactory.createAction(3);
    private ShareAction action30 = ShareActionFactory.createAction(30);
    private ShareAction action31 = ShareActionFactory.createAction(31);
    private ShareAction lineAction = ShareActionFactory.createAction(4);
    private ShareAction action24 = ShareActionFactory.createAction(24);
    private ShareAction action25 = ShareActionFactory.createAction(25);
    private ShareAction action26 = ShareActionFactory.createAction(26);
    private ShareAction action7 = ShareActionFactory.createAction(7);
    private ShareAction action9 = ShareActionFactory.createAction(9);
    private ShareAction action21 = ShareActionFactory.createAction(21);
    private ShareAction action22 = ShareActionFactory.createAction(22);
    private ShareAction action13 = ShareActionFactory.createAction(13);
    private ShareAction action10 = ShareActionFactory.createAction(10);
    private ShareAction reportAction = ShareActionFactory.createAction(11);
    private ShareAction action19 = ShareActionFactory.createAction(19);
    private ShareAction action29 = ShareActionFactory.createAction(29);
    private ShareAction blockAction = ShareActionFactory.createAction(28);
    private ShareAction action14 = ShareActionFactory.createAction(14);
    private ShareAction duplicateAction7 = ShareActionFactory.createAction(7);
    private ShareAction action32 = ShareActionFactory.createAction(32);

    private ShareProvider() {
        List<ShareAction> builtInActions = ShareConfigModel.getInstance().getSavedActions();
        List<ShareAction> defaultToSave = getDefaultActions();
        // Example: with defaults [0, 27, 1, 2, 5], a saved [27, 0, 1, 2, 5, 8] keeps its order,
        // while a saved [0, 1, 2, 5] lacks 27 and is replaced by the defaults.
        if (builtInActions == null || !(builtInActions.size() > 0)) {
            initialActions = defaultToSave;
        } else {
            initialActions = builtInActions;
            // fall back to the defaults when the saved list lacks any of them
            for (ShareAction def : defaultToSave) {
                // Relies on ShareAction equality; one missing default discards the whole saved
                // order, so a new default channel resets the user's ordering.
                if (!initialActions.contains(def)) {
                    initialActions = defaultToSave;
                    break;
                }
            }

        }
        currentActions = initialActions;
    }

    /**
     * The first call builds the provider and loads the saved order; later calls return that same
     * instance, so the order is read from storage only once per process.
     */
    public static ShareProvider getInstance() {
        if (instance == null) {
            synchronized (ShareProvider.class) {
                if (instance == null) {
                    instance = new ShareProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Only appends to the caller's lists and never clears them, so passing the same lists twice
     * duplicates entries. The group decides which extras are added; groups matched by no branch
     * get just the available saved actions.
     */
    public void fillActions(ShareActionsGroup group, List<ShareAction> contentActions, List<ShareAction> extraActions, ShareContent shareContent) {
        if (contentActions == null && extraActions == null) {
            return;
        }
        List<ShareAction> saved = getAvailableActions(shareContent);
        if (contentActions != null) {
            if (group == ShareActionsGroup.ARTICLE_MORE_FLOAG_DIALOG || group == ShareActionsGroup.DOWNLOAD_VIDEO_DIALOG
                    || group == ShareActionsGroup.VIDEO_DOWNLOADED_DIALOG || group == ShareActionsGroup.SELF_BZCARD_DIALOG
                    || group == ShareActionsGroup.HOME_PAGE_LIST) {
                contentActions.addAll(saved);
                // action7 goes after the saved channels, and only when the content is shareable.
                if (shareContent.action.isShareable()) {
                    contentActions.add(action7);
                }
            } else if (group == ShareActionsGroup.NATIVE_PROFILE_TOOL_BAR || group == ShareActionsGroup.NATIVE_PROFILE_OHTER_TOOL_BAR) {
                contentActions.addAll(saved);
                contentActions.remove(action29);
            } else {
                contentActions.addAll(saved);
            }
        }

        // Read once per call and used by every group that appends action32.
        boolean clusterDownload = FeedbackSettings.Companion.getInstance().getClusterDownloadEnabled().getValue();

        if (extraActions != null) {
            // The two if chains are separate, but no group appears in both, so each group gets at
            // most one set of extras.
            if (group == ShareActionsGroup.ARTICLE_MORE_FLOAG_DIALOG) {
                extraActions.addAll(Arrays.asList(action9, action13, action10, reportAction));
                if (clusterDownload) {
                    extraActions.add(action32);
                }
            } else if (group == ShareActionsGroup.USER_PROFILE_LIST) {
                extraActions.addAll(Arrays.asList(action9, action13, reportAction));
            } else if (group == ShareActionsGroup.HOME_PAGE_LIST) {
                extraActions.addAll(Arrays.asList(action9, action13, reportAction));
                if (clusterDownload) {
                    extraActions.add(action32);
                }
            }
            if (group == ShareActionsGroup.DOWNLOAD_VIDEO_DIALOG) {
                extraActions.addAll(Arrays.asList(action21, action13, action10, reportAction));
                if (clusterDownload) {
                    extraActions.add(action32);
                }
            } else if (group == ShareActionsGroup.VIDEO_DOWNLOADED_DIALOG) {
                extraActions.addAll(Arrays.asList(action22, action13, action10, reportAction));
                if (clusterDownload) {
                    extraActions.add(action32);
                }
            } else if (group == ShareActionsGroup.ARTICLE_SHARE_FLOAT_DIALOG) {
                extraActions.addAll(Arrays.asList(action13, action7));
            } else if (group == ShareActionsGroup.NATIVE_PROFILE_TOOL_BAR || group == ShareActionsGroup.NATIVE_PROFILE_OHTER_TOOL_BAR) {
                extraActions.addAll(Arrays.asList(action13, action7));
            } else if (group == ShareActionsGroup.POINT_SHARE_FLOAT_DIALOG) {
                extraActions.addAll(Arrays.asList(lineAction, action7));
            } else if (group == ShareActionsGroup.SELF_BZCARD_DIALOG) {
                extraActions.addAll(Arrays.asList(action9, action13, action19));
            } else if (group == ShareActionsGroup.LOCAL_CARD_MORE) {
                extraActions.add(action19);
            } else if (group == ShareActionsGroup.USER_REPORT_DIALOG) {
                extraActions.add(reportAction);
            } else if (group == ShareActionsGroup.USER_BLOCK_DIALOG) {
                extraActions.addAll(Arrays.asList(reportAction, blockAction));
            } else if (group == ShareActionsGroup.ABEMA_TV_DIALOG) {
                extraActions.addAll(Arrays.asList(action10, reportAction));
            } else if (group == ShareActionsGroup.SHARE_WEBVIEW) {
                extraActions.addAll(Arrays.asList(action13));
            }

            // Unshareable content loses these six extras while others, such as reportAction,
            // action10, action19 and action32, stay. Example: ARTICLE_MORE_FLOAG_DIALOG with
            // cluster download on gives [action9, action13, action10, reportAction, action32],
            // which becomes [action10, reportAction, action32].
            if (shareContent != null && !shareContent.action.isShareable()) {
                extraActions.remove(action13);
                extraActions.remove(lineAction);
                extraActions.remove(action21);
                extraActions.remove(action22);
                extraActions.remove(action9);
                extraActions.remove(action7);
            }
        }

    }

    private List<ShareAction> getDefaultActions() {
        // A limit of -1 fails the limit > 0 check in both builders, so the full list comes back.
        return buildDefaultActions(-1);
    }

    private List<ShareAction> buildDefaultActions(int limit) {
        // With the region setting off, the locale list is tried first and falls back to the region
        // list; group is passed as null and neither builder reads it.
        if (!DisplaySettings.getInstance().shareActionListWithRegion.getValue()) {
            return getLocaleActions(null, limit);
        } else {
            return getRegionActions(null, limit);
        }
    }

    private List<ShareAction> getLocaleActions(ShareActionsGroup group, int limit) {
        List<ShareAction> ret = new ArrayList<>();
        // Only the locale key ko_kr, compared case-insensitively, has its own list of seven
        // actions; every other locale uses the region list.
        if (LocaleUtils.localeToKey(AppData.getInstance().getCurrentLocale()).equalsIgnoreCase("ko_kr")) {
            ret.addAll(Arrays.asList(action24, action26, action0, action27, action25, action2, action1));
            // Example: limit 3 returns the first three actions; a limit of 0 or at least 7 returns
            // all of them. subList returns a view backed by ret, not a separate copy.
            if (limit > 0 && limit < ret.size()) {
                return ret.subList(0, limit);
            } else {
                return ret;
            }
        }
        return getRegionActions(group, limit);
    }

    private List<ShareAction> getRegionActions(ShareActionsGroup group, int limit) {
        List<ShareAction> ret = new ArrayList<>();
        // The region flags are checked in this order and the first match wins; with neither set, a
        // five-action list is used.
        if (StatisticFlags.isAction3Region()) {
            ret.addAll(Arrays.asList(action3, action0, action27, action1, action6, action5));
        } else if (StatisticFlags.isLineRegion()) {
            ret.addAll(Arrays.asList(lineAction, action0, action27, action1, action6, action5));
        } else {
            ret.addAll(Arrays.asList(action0, action27, action1, action2, action5));
        }
        if (limit > 0 && limit < ret.size()) {
            return ret.subList(0, limit);
        } else {
            return ret;
        }
    }


    /**
     * Returns the instance already in the current order, so callers share that object and any
     * channel item attached to it; otherwise it returns a fresh factory instance that is not added
     * to the list.
     */
    public ShareAction getAction(int action) {
        if (currentActions != null) {
            for (ShareAction item : currentActions) {
                if (item != null && item.getId() == action) {
                    return item;
                }
            }
        }

        return ShareActionFactory.createAction(action);
    }

    /**
     * Does nothing if the action is absent. Otherwise it removes the first equal entry, puts it at
     * index 0 and saves the whole list. Example: [0, 27, 1] with 1 moved becomes [1, 0, 27].
     */
    public void moveToFront(ShareAction action) {
        if (currentActions != null && currentActions.size() > 0 && currentActions.contains(action)) {
            currentActions.remove(action);
            currentActions.add(0, action);
            ShareConfigModel.getInstance().saveActions(currentActions);
        }
    }

    /**
     * position may range from 0 to size, with size appending at the end. An action already in the
     * list is moved to the front instead, ignoring position; null actions and out-of-range
     * positions are ignored.
     */
    public void insertAction(ShareAction action, int position) {
        if (currentActions != null && position <= currentActions.size() && position >= 0 && action != null) {
            if (!currentActions.contains(action)) {
                currentActions.add(position, action);
                ShareConfigModel.getInstance().saveActions(currentActions);
            } else {
                moveToFront(action);
            }
        }
    }

    public List<ShareAction> getDefaultShareActions() {
        // The default content is neither a mini-app nor a story share, skips the facebook_story
        // channel, and depends on the new BuzzAction's isShareable result.
        return getAvailableActions(new ShareContent(false, false, new BuzzAction(), "facebook_story"));
    }

    public List<ShareAction> getAvailableActions(ShareContent shareContent) {
        List<ShareAction> ret = new ArrayList<>();
        // Unshareable content yields an empty list, not null, so callers can add it directly.
        if (shareContent != null && !shareContent.action.isShareable()) {
            return ret;
        }
        if (currentActions == null || !(currentActions.size() > 0)) {
            ret.addAll(filterAvailable(initialActions, BaseApplication.getInstance()));
        } else {
            ret.addAll(filterAvailable(currentActions, BaseApplication.getInstance()));
        }

        if (ret.size() > 0 && shareContent != null) {
            Iterator<ShareAction> iterator = ret.iterator();
            while (iterator.hasNext()) {
                ShareAction action = iterator.next();
                // iterator.remove deletes during the loop without a
                // ConcurrentModificationException; continue keeps a removed element from reaching
                // the checks below.
                if (shareContent.skips.contains(action.getChannelName())) {
                    iterator.remove();
                    continue;
                }
                // facebook_story survives only when the content is a story share and the stored
                // image flag is true. The two names checked here differ, so at most one of these
                // removals fires per element and iterator.remove is never called twice.
                if (action.getChannelName().equals("facebook_story") && (!shareContent.isFBStory || !ShareConfigModel.getInstance().fbStoryImagePref.getValue())) {
                    iterator.remove();
                }
                if (action.getChannelName().equals("whatsapp_apk") && !ShareConfigModel.getInstance().apkShareTogglePref.getValue()) {
                    iterator.remove();
                }
            }
        }
        return ret;
    }

    /**
     * Keeps the input order and drops every action isAvailable rejects.
     */
    private List<ShareAction> filterAvailable(List<ShareAction> orgCache, Context context) {
        List<ShareAction> ret = new ArrayList<>();
        for (ShareAction action : orgCache) {
            if (isAvailable(action, context)) {
                ret.add(action);
            }
        }
        return ret;
    }


    /**
     * Null context or action gives false. Ids listed here need their check to pass, while ids 14
     * and 29 always give false. Any other id is always available. Example: id 0 returns true at
     * once; id 4 needs both the region flag and an installed app with the given package name.
     */
    boolean isAvailable(ShareAction action, Context ctx) {
        if (ctx == null || action == null) {
            return false;
        }

        switch (action.getId()) {
            case 2:
                if (ShareAppChecker.isAvailable(ctx)) {
                    return true;
                }
                break;
            case 4:
                Locale locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
                if (StatisticFlags.isLineRegion()) {
                    if (IntentHelper.isAppInstalled(ctx, "jp.naver.line.android")) {
                        return true;
                    }
                }
                break;
            case 5:
                if (MessageShare.isAvailable()) {
                    return true;
                }
                break;
            case 6:
                if (ShareTargetChecker.isAvailable()) {
                    return true;
                }
                break;
            case 8:
                // An id-8 action without an attached channel item is never available;
                // getSavedActions is where that item gets attached.
                ShareChannelItem info = action.getChannelItem();
                if (info != null) {
                    if (IntentHelper.isAppInstalled(BaseApplication.getInstance(), info.getPackageName())) {
                        return true;
                    }
                }
                break;
            case 14:
                break;
            case 24:
            case 25:
                // Both ids go to the same check, which receives the id and the text/plain MIME
                // type.
                if (ShareMimeChecker.isAvailable(ctx, action.getId(), "text/plain")) {
                    return true;
                }
                break;
            case 26:
                if (BandShareHandler.isBandInstalled(ctx)) {
                    return true;
                }
                break;
            case 27:
                if (ShareSystemChecker.isAvailable(ctx)) {
                    return true;
                }
                break;
            case 29:
                break;
            case 3:
            case 30:
            case 31:
                if (WhatsAppShareHandler.isWhatsAppInstalled(ctx)) {
                    return true;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * skips holds channel names that getAvailableActions removes; with no varargs it is an empty
     * set, and repeated names collapse in the HashSet. isMiniAppShare is not read here.
     */
    public static class ShareContent {
        public boolean isMiniAppShare;
        public boolean isFBStory;
        public BuzzAction action;
        public Set<String> skips;

        public ShareContent(boolean isMiniAppShare, boolean isFBStory,
                   BuzzAction action,
                   String... skips) {
            this.isMiniAppShare = isMiniAppShare;
            this.isFBStory = isFBStory;
            this.action = action;
            this.skips = new HashSet(skips.length);
            Collections.addAll(this.skips, skips);
        }
    }

    /**
     * fillActions compares these constants directly and never reads actionGroup. Groups it does
     * not name, such as ARTICLE_DETAIL_NATANT, get only the available saved actions and no extras.
     */
    public enum ShareActionsGroup {
        SELF_BZCARD_DIALOG("self_bzcard_dialog"),
        NATIVE_PROFILE_TOOL_BAR("native_profile_tool_bar"),
        NATIVE_PROFILE_OHTER_TOOL_BAR("native_profile_other_tool_bar"),
        ARTICLE_DETAIL_NATANT("article_detail_natant"),
        FEED_ITEM_EXPOSED_ICON("feed_item_exposed_icon"),
        VIDEO_END_EXPOSED_ICON("video_end_exposed_icon"),
        ARTICLE_MORE_FLOAG_DIALOG("article_more_float_dialog"),
        DOWNLOAD_VIDEO_DIALOG("download_video_dialog"),
        VIDEO_DOWNLOADED_DIALOG("video_downloaded_dialog"),
        ARTICLE_SHARE_FLOAT_DIALOG("article_share_floag_dialog"),
        POINT_SHARE_FLOAT_DIALOG("point_share_float_dialog"),
        USER_BLOCK_DIALOG("user_block_dialog"),
        USER_REPORT_DIALOG("user_report_dialog"),
        USER_PROFILE_LIST("user_profile_share_dialog"),
        LOCAL_CARD_MORE("local_card"),
        ABEMA_TV_DIALOG("abema_tv_dialog"),
        SHARE_WEBVIEW("share_webview"),
        HOME_PAGE_LIST("home_page_list");

        public String actionGroup;

        ShareActionsGroup(String actionGroup) {
            this.actionGroup = actionGroup;
        }
    }
}
