/*
 * Builds and fills the row of action buttons under a detail page. inflateLayout sets the row's
 * margins and inflates the video or article variant into it. On wide enough screens it then splits
 * the width evenly among five items. bindShareItems fills one or two share slots with actions from
 * ShareProvider, gives a download action the app's own icon, and tags each slot with its action id
 * under the key from getLayoutRes. setItemClickListener attaches one listener to both share slots,
 * and reportShareEvent passes a chosen action on to the share helper.
 */
package com.ss.android.application.article.detail.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.SystemShareHandler;
import com.ss.android.application.article.share.ShareIconBinder;
import com.ss.android.application.article.share.base.ShareProvider;
import com.ss.android.detailaction.ShareAction;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.share.ShareChannelPkgInfo;
import com.ss.android.uilib.base.SimpleDetailActionItemView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.List;

public class DetailActionLayout {
    /**
     * Precondition: root must already carry margin-capable layout params, or the cast below fails.
     * Because the layout is attached to root, the returned view is root itself, not the inflated
     * child.
     */
    public static View inflateLayout(LinearLayout root, boolean isVideo) {
        Context mContext = root.getContext();
        // Both margins are 16dp converted to pixels; marginX is reused to work out the space left
        // for the items.
        final int marginX = (int) ViewUtils.dpToPx(mContext, 16);
        final int marginY = (int) ViewUtils.dpToPx(mContext, 16);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        layoutParams.setMargins(marginX, marginY, marginX, marginY);
        View view =  LayoutInflater.from(mContext).inflate(
                isVideo ? R.layout.detail_info_natant_view_layout_save_video:
                        R.layout.detail_info_natant_view_layout_480, root, true);
        // Widths are adjusted only after inflation, since the item views are not in root before
        // it.
        adjustItemWidths(marginX, root, isVideo);
        return view;
    }

    private static void adjustItemWidths(int marginX, LinearLayout root, boolean isVideo) {
        if (root == null || root.getContext() == null) {
            return;
        }
        Context mContext = root.getContext();
        final int screenWidth = ViewUtils.getScreenWidth(mContext);
        // Space for the items is the screen width minus both side margins; on a 360dp screen that
        // is 328dp.
        final int maxActionLayoutWidth = screenWidth - 2 * marginX;
        final int iconWidth = (int) ViewUtils.dpToPx(mContext, 48);
        // Widths are rewritten only when that space exceeds four 48dp icons, about 192dp;
        // otherwise the item widths from the layout XML stay.
        if (maxActionLayoutWidth > iconWidth * 4) {
            // Five items each get a fifth of the width, so together they fill the row; for 328dp
            // each gets 65dp.
            View canteen = root.findViewById(R.id.detail_dig_view);
            View bury = root.findViewById(R.id.detail_bury_view);
            View favor = root.findViewById(R.id.detail_favor_view);
            // The video layout has a save-video item in the place of the first share item.
            View share_1 = root.findViewById(isVideo ?
                    R.id.detail_save_video:R.id.share_item1);
            View share_2 = root.findViewById(R.id.share_item2);

            LinearLayout.LayoutParams cntnParams = (LinearLayout.LayoutParams) canteen.getLayoutParams();
            // Integer division drops the remainder, so a few pixels of the row may stay unfilled.
            cntnParams.width = maxActionLayoutWidth / 5;
            canteen.setLayoutParams(cntnParams);

            LinearLayout.LayoutParams cntnParamsP = (LinearLayout.LayoutParams) bury.getLayoutParams();
            cntnParamsP.width = maxActionLayoutWidth / 5;
            bury.setLayoutParams(cntnParamsP);

            LinearLayout.LayoutParams dpParams = (LinearLayout.LayoutParams) favor.getLayoutParams();
            dpParams.width = maxActionLayoutWidth / 5;
            favor.setLayoutParams(dpParams);

            LinearLayout.LayoutParams aliParams = (LinearLayout.LayoutParams) share_1.getLayoutParams();
            aliParams.width = maxActionLayoutWidth / 5;
            share_1.setLayoutParams(aliParams);

            LinearLayout.LayoutParams aliParamsO = (LinearLayout.LayoutParams) share_2.getLayoutParams();
            aliParamsO.width = maxActionLayoutWidth / 5;
            share_2.setLayoutParams(aliParamsO);

        }
    }

    /**
     * Shows the row, then fills only share_item2 for the lite version, or both share slots
     * otherwise.
     */
    public static void bindShareItems(View root, boolean isLiteVersion, ShareProvider.ShareContent shareOptions) {
        root.setVisibility(View.VISIBLE);
        Context mContext = root.getContext();
        if (isLiteVersion) {
            bindSingleShare(mContext, root, shareOptions);
        } else {
            bindDoubleShare(mContext, root, shareOptions);
        }
    }

    /**
     * Fills share_item2 with the first available action; the item's icon and text view are
     * null-checked before styling, the item itself is not.
     */
    private static void bindSingleShare(Context mContext, View root, ShareProvider.ShareContent shareOptions) {
        SimpleDetailActionItemView shareItem = (SimpleDetailActionItemView)root.findViewById(R.id.share_item2);

        AppCompatImageView iconView = shareItem.getIcon();

        ShareProvider shareProvider = ShareProvider.getInstance();
        List<ShareAction> actionList = shareProvider.getAvailableActions(shareOptions);
        ShareAction shareAction1 = null;
        // With no configured actions, action 0 is the fallback; getAction must return
        // non-null, since its id is read below.
        if (actionList != null && actionList.size() >= 1) {
            shareAction1 = actionList.get(0);
        } else {
            shareAction1 = shareProvider.getAction(0);
        }

        // action id 8 is the download action
        if (shareAction1.getId() == 8) {
            ShareChannelPkgInfo downloadInfo = shareAction1.getChannelInfo();
            if (downloadInfo != null && iconView != null) {
                // A download action with package info shows that app's icon in place of the
                // action's own icon.
                iconView.setImageDrawable(SystemShareHandler.loadAppIcon(downloadInfo.getPackageName()));
            } else {
                bindShareIcon(iconView, shareAction1, 28, 56);
            }

            if (shareItem.getTextView() != null) {
                // Download actions also get the c2 text colour and, in this single-slot case, the
                // download background on the icon.
                shareItem.getTextView().setTextColor(mContext.getResources().getColor(R.color.detail_action_item_txt_color_c2));
            }
            if (shareItem.getIcon() != null) {
                shareItem.getIcon().setBackgroundResource(R.drawable.detail_download_bg);
            }
        } else {
            bindShareIcon(iconView, shareAction1, 28, 56);
        }

        // Stores the action id under the getLayoutRes key so click handling can later read which
        // action this item stands for.
        shareItem.setTag(R.layout.detail_info_first_header_bg_round, shareAction1.getId());
    }

    /**
     * Fills share_item1 and share_item2 with the first two available actions, each bound as in the
     * single-slot case but with the plain action-item background for a download.
     */
    private static void bindDoubleShare(Context mContext, View root, ShareProvider.ShareContent shareOptions) {
        SimpleDetailActionItemView shareItem1 = (SimpleDetailActionItemView)root.findViewById(R.id.share_item1);
        SimpleDetailActionItemView shareItem2 = (SimpleDetailActionItemView)root.findViewById(R.id.share_item2);

        ImageView iconView1 = shareItem1.getIcon();
        ImageView iconView2 = shareItem2.getIcon();


        ShareProvider shareProvider = ShareProvider.getInstance();
        List<ShareAction> actionList = shareProvider.getAvailableActions(shareOptions);
        ShareAction shareAction1 = null;
        ShareAction shareAction2 = null;
        // Both slots come from the list only if it holds at least two actions; a list of one is
        // ignored, and fixed actions 0 and 1 are used instead.
        if (actionList != null && actionList.size() >= 2) {
            shareAction1 = actionList.get(0);
            shareAction2 = actionList.get(1);
        } else {
            shareAction1 = shareProvider.getAction(0);
            shareAction2 = shareProvider.getAction(1);
        }

        if (shareAction1.getId() == 8) {
            ShareChannelPkgInfo downloadInfo = shareAction1.getChannelInfo();

            if (downloadInfo != null && iconView1 != null) {
                iconView1.setImageDrawable(SystemShareHandler.loadAppIcon(downloadInfo.getPackageName()));
            } else {
                bindShareIcon(iconView1, shareAction1, 28, 56);
            }

            if (shareItem1.getTextView() != null) {
                shareItem1.getTextView().setTextColor(mContext.getResources().getColor(R.color.detail_action_item_txt_color_c2));
            }
            if (iconView1 != null) {
                iconView1.setBackgroundResource(R.drawable.detail_action_item_bg);
            }
        } else {
            bindShareIcon(iconView1, shareAction1, 28, 56);
        }

        shareItem1.setTag(R.layout.detail_info_first_header_bg_round, shareAction1.getId());

        if (shareAction2.getId() == 8) {
            ShareChannelPkgInfo downloadInfo = shareAction2.getChannelInfo();
            if (downloadInfo != null && iconView2 != null) {
                iconView2.setImageDrawable(SystemShareHandler.loadAppIcon(downloadInfo.getPackageName()));
            } else {
                bindShareIcon(iconView2, shareAction2, 28, 56);
            }

            if (shareItem2.getTextView() != null) {
                shareItem2.getTextView().setTextColor(mContext.getResources().getColor(R.color.detail_action_item_txt_color_c2));
            }

            if (iconView2 != null) {
                iconView2.setBackgroundResource(R.drawable.detail_action_item_bg);
            }
        } else {
            bindShareIcon(iconView2, shareAction2, 28, 56);
        }

        shareItem2.setTag(R.layout.detail_info_first_header_bg_round, shareAction2.getId());
    }

    /**
     * padding and maxWidth are dp values; each side of the icon is padded by half their
     * difference.
     */
    private static void bindShareIcon(ImageView v, ShareAction action,
                                      int padding, int maxWidth) {
        // The drawable path runs only for a positive icon resource on a non-null view; anything
        // else, including a null view, goes to ShareIconBinder with the padding and a zero.
        if (action.getIconResId() > 0 && v != null) {
            // With the 28 and 56 every caller passes, (56 - 28) / 2 gives 14dp on each side; the
            // division is integer, so an odd difference would lose half a dp.
            int realPadding = (int) ViewUtils.dpToPx(v.getContext(), (maxWidth - padding) / 2);
            v.setPadding(realPadding, realPadding, realPadding, realPadding);
            v.setImageResource(action.getIconResId());
            v.setBackgroundResource(action.getBackgroundResId());
        } else {
            ShareIconBinder.bindIcon(v, action, padding, 0);
        }
    }

    /**
     * Only the two share slots get the listener; each is null-checked, so a layout lacking one of
     * them is tolerated.
     */
    public static void setItemClickListener(View root, View.OnClickListener listener) {
        SimpleDetailActionItemView shareItem1 = (SimpleDetailActionItemView)root.findViewById(R.id.share_item1);
        SimpleDetailActionItemView shareItem2 = (SimpleDetailActionItemView)root.findViewById(R.id.share_item2);

        if (shareItem1 != null) {
            shareItem1.setOnClickListener(listener);
        }

        if (shareItem2 != null) {
            shareItem2.setOnClickListener(listener);
        }
    }

    /**
     * Passes the chosen action id and article to the share helper, recording the natant view
     * button as the source.
     */
    public static void reportShareEvent(int shareAction, Article article, ArticleShareHelper shareHelper) {
        shareHelper.shareToPlatform(article, shareAction, StatEventParams.ViewTypeRegistry.NATANT_VIEW_BUTTON);
    }

    /**
     * This layout id is also the tag key under which each share slot stores its action id.
     */
    public static int getLayoutRes() {
        return R.layout.detail_info_first_header_bg_round;
    }
}
