/*
 * Posts an item to the user's connected social platforms and reports the outcome with toasts.
 * handleMenuAction maps a menu code to sendAction, which checks login, connected platforms and the
 * network before starting a PostCommentThread that is given the handler built on this object.
 * Messages arriving on that handler reach handleMessage, which, while the page is alive, shows
 * either a success toast naming the connected channels or an error hint. The item and groupId
 * fields must be set before a menu action, because handleMenuAction reads them and this class
 * never assigns them.
 */
package com.ss.android.application.article.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.PostCommentThread;
import com.ss.android.coremodel.PlatformItem;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.page.PageState;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentShare implements MessageHandler2.MessageCallback {
    /**
     * Bound to this object as its callback and passed to each PostCommentThread, so messages
     * posted to it are delivered to handleMessage.
     */
    final MessageHandler2 handler = new MessageHandler2(this);
    final Context context;
    final PageState page;
    final AppData appData;
    final SocialAccountManager accountService;
    /**
     * Snapshot taken at construction; getSelectedChannelNames reads the connected flags of these
     * items, while sendAction queries the account manager afresh.
     */
    PlatformItem[] channels;
    /**
     * When true, a success message marked silent (arg2 of 101) still shows the success toast; when
     * false that toast is suppressed.
     */
    final boolean silentOnSuccess;

    public CommentShare(Context context, PageState page, AppData appData, boolean silentOnSuccess) {
        this.context = context;
        this.page = page;
        this.appData = appData;
        this.silentOnSuccess = silentOnSuccess;
        accountService = SocialAccountManager.getInstance();
        setChannels(accountService.getAllPlatforms());
    }

    /**
     * Copies the element references into a fresh array of the same length through an intermediate
     * list, so the field is a separate array from the one the account manager returned.
     */
    private void setChannels(PlatformItem[] channels) {
        ArrayList<PlatformItem> list = new ArrayList<>(Arrays.asList(channels));
        this.channels = new PlatformItem[list.size()];
        this.channels = list.toArray(this.channels);
    }

    // 1005: post only, 1004: repost, 1006: post together with digg/bury
    public boolean handleMenuAction(int action) {
        // Without an item nothing can be posted, so the action is reported as not consumed;
        // unknown codes also return false so the caller can handle them.
        if (item == null) {
            return false;
        }

        if (action == 1005) {
            sendAction(item, groupId, false, false);
            return true;
        }

        if (action == 1004) {
            sendAction(item, groupId, true, false);
            return true;
        }

        if (action == 1006) {
            sendAction(item, groupId, false, true);
            return true;
        }

        return false;
    }

    /**
     * Gives up without feedback when the item is null, nobody is logged in, or no platform reports
     * connected.
     */
    void sendAction(SpipeItem item, long groupId, boolean isRepost, boolean isCreateUgc) {
        if (item == null) {
            return;
        }

        if (accountService == null || !accountService.isLoggedIn()) {
            return;
        } else {
            List<String> connectedList = new ArrayList<>();
            for (PlatformItem channel : accountService.getAllPlatforms()) {
                if (channel.connected) {
                    connectedList.add(channel.platformName);
                }
            }

            if (connectedList.isEmpty()) {
                return;
            }
        }

        // A repost takes priority over digg/bury, and digg/bury follows the item's own flag: an
        // item with mUserBury set sends "bury", otherwise "digg".
        String action;
        if (isRepost) {
            action = "repin";
        } else if (isCreateUgc) {
            action = item.mUserBury ? "bury" : "digg";
        } else {
            action = "comment";
        }

        // Reposts and digg/bury posts are the quiet kind: they get no offline toast here and are
        // started with tag 101, the value handleMessage treats as silent when it appears in arg2.
        final boolean alsoPostWeitoutiao = isRepost || isCreateUgc;

        //检查网络
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (!alsoPostWeitoutiao) {
                showToast(R.style.FontIcon_CommentPostFail, R.string.ss_error_network_error);
            }
            return;
        } else {
            int tagId = alsoPostWeitoutiao ? 101 : 0;
            PostCommentThread pct = new PostCommentThread(context, handler,
                    null, item, groupId, action, true,
                    tagId, 0L);
            pct.start();
        }
    }

    /**
     * Does nothing without a context; iconId is a style resource from which the icon drawable is
     * built.
     */
    void showToast(int iconId, int stringId) {
        if (context != null) {
            ToastUtil.show(IconDrawableBuilder.build(context, iconId), stringId, Toast.LENGTH_SHORT);
        }
    }

    SpipeItem item;
    long groupId;

    @Override
    public void handleMessage(Message msg) {
        // Drops every message once the page is destroyed, so no toast or dialog is raised for a
        // screen that is gone.
        if (!page.isNotDestroyed()) {
            return;
        }
        boolean silent = msg.arg2 == 101;   // 是否需要静默处理

        switch (msg.what) {
            case 1009:
                // Success feedback needs a resumed page; the guarded cast turns any payload that
                // is not a CommentItem into null.
                if (page.isResumed2()) {
                    showSendResult(silent);
                    CommentItem cmt = (msg.obj instanceof CommentItem) ? (CommentItem) msg.obj : null;
                    if (cmt != null && accountService != null) {
                        int platformId = msg.arg1;
                    }
                }
                break;
            case 1010:
                handleNetworkError(msg, silent);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the error code in arg1 to a hint: 12 and 14 have their own strings, 105 and 108 refresh
     * the account manager and use the timeout hint, and any other code keeps the generic network
     * error. Code 108 also shows the expire dialog when obj is a String.
     */
    void handleNetworkError(Message msg, boolean silent) {
        int error = msg.arg1;
        int hintRes = R.string.ss_error_network_error;

        switch (error) {
            case 12:
                hintRes = R.string.ss_error_no_connections;
                break;

            case 14:
                hintRes = R.string.ss_error_network_timeout;
                break;

            case 108:
                if (accountService != null) {
                    accountService.refresh();
                    if (msg.obj != null && msg.obj instanceof String) {
                        accountService.showExpireDialog((String) msg.obj, context);
                    }
                }
                hintRes = R.string.ss_error_network_timeout;
                break;

            case 105:
                if (accountService != null) {
                    accountService.refresh();
                }
                hintRes = R.string.ss_error_network_timeout;
                break;
        }

        // The toast needs a resumed page and is skipped for silent posts; the account refresh
        // above has already run either way.
        if (page.isResumed2() && !silent) {
            showToast(R.style.FontIcon_CommentPostFail, hintRes);
        }
    }

    /**
     * Display titles of the connected platforms, in the order of the snapshot taken at
     * construction.
     */
    ArrayList<String> getSelectedChannelNames() {
        ArrayList<String> list = new ArrayList<>();

        for (PlatformItem item : channels) {
            if (item.connected) {
                list.add(context.getString(item.titleRes));
            }
        }
        return list;
    }

    @SuppressLint("StringFormatInvalid")
    private void showSendResult(boolean silent) {
        if (page == null || !page.isResumed2()) {
            return;
        }

        ArrayList<String> channelNames = getSelectedChannelNames();

        // Silent successes stop here unless silentOnSuccess was set.
        if (silent && !silentOnSuccess) {
            return;
        }

        if (channelNames.isEmpty()) {
            ViewUtils.showToast(context, R.string.ss_send_success);
            return;
        }

        // Joins the names with the delimiter string: names A and B give A, delimiter, B, which
        // then fills the pattern's placeholder; a single name is used alone.
        StringBuffer channels = new StringBuffer();
        channels.append(channelNames.get(0));
        for (int i = 1; i < channelNames.size(); i++) {
            channels.append(context.getString(R.string.ss_send_success_delimiter));
            channels.append(channelNames.get(i));
        }

        String hint = String.format(context.getString(R.string.ss_send_success_pattern), channels);
        ViewUtils.showToast(context, hint);
    }
}
