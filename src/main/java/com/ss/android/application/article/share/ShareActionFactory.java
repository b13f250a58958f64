/*
 * Keeps a fixed table of share and detail actions keyed by integer id. Each entry ties a label
 * string, an icon drawable or font style and a background, and for share channels also a channel
 * name and a vector icon. getItem returns the table's own entry, while createAction returns a copy
 * built from it. ShareChannelNames maps the same ids to separate channel name strings and falls
 * back to "system".
 */
package com.ss.android.application.article.share;

import android.util.SparseArray;

import com.bv.android.sdk.detailaction.R;
import com.ss.android.detailaction.ShareAction;

public class ShareActionFactory {
  /**
   * Filled once by an instance initializer of an anonymous SparseArray subclass. The ids run from
   * 0 to 32 with gaps at 18 and 23, and SparseArray stores these int keys without boxing.
   */
  private static final SparseArray<ShareAction> ITEMS =
      new SparseArray<ShareAction>() {
        {
          // Each key equals the id passed to its ShareAction, so getItem(id).getId() returns id.
          put(0, new ShareAction(0, R.string.facebook, 0, R.drawable.detail_action_item_bg_fb,
              "facebook", R.drawable.vector_share_fb));
          put(27, new ShareAction(27, R.string.facebookstory, 0, R.drawable.detail_action_item_bg_fb,
              "facebook_story", R.drawable.vector_share_fb_story));
          put(1, new ShareAction(1, R.string.twitter, 0, R.drawable.detail_action_item_bg_tw,
              "twitter", R.drawable.vector_share_tw));
          put(2, new ShareAction(2, R.string.messenger, 0, R.drawable.detail_action_item_bg_msg,
              "messenger", R.drawable.vector_share_messenger));
          put(3, new ShareAction(3, R.string.whatsapp, 0, R.drawable.detail_action_item_bg_wa,
              "whatsapp", R.drawable.vector_share_whatsapp));
          // Ids 30 and 31 reuse the background and icon of id 3 and differ only in label and
          // channel name.
          put(30, new ShareAction(30, R.string.whatsappstatus, 0, R.drawable.detail_action_item_bg_wa,
              "whatsapp_status", R.drawable.vector_share_whatsapp));
          put(31, new ShareAction(31, R.string.whatsappapk, 0, R.drawable.detail_action_item_bg_wa,
              "whatsapp_apk", R.drawable.vector_share_whatsapp));
          put(4, new ShareAction(4, R.string.line, 0, R.drawable.detail_action_item_bg_line,
              "line", R.drawable.vector_share_line));
          put(5, new ShareAction(5, R.string.message, 0, R.drawable.detail_action_item_bg_line,
              "message", R.drawable.vector_share_message));
          put(6, new ShareAction(6, R.string.account_item_email, 0, R.drawable.detail_action_item_bg_email,
              "email", R.drawable.vector_share_email));
          put(25, new ShareAction(25, R.string.kakaostory, 0, R.drawable.detail_action_item_bg_ks,
              "kakaostory", R.drawable.vector_share_kks));
          put(24, new ShareAction(24, R.string.kakaotalk, 0, R.drawable.detail_action_item_bg_kt,
              "kakaotalk", R.drawable.vector_share_kakao));
          // Ids 7 to 13 carry an empty channel name, and id 8 also has no label (0).
          put(7, new ShareAction(7, R.string.share_more, 0, R.drawable.detail_action_item_bg, "",
              R.drawable.vector_share_detail_more));
          put(8, new ShareAction(8, 0, 0, R.drawable.detail_action_item_bg, "",
              R.drawable.vector_share_detail_more));
          put(9, new ShareAction(9, R.string.action_forall_save, 0, R.drawable.detail_action_item_bg, "",
              R.drawable.vector_action_save));
          put(10, new ShareAction(10, R.string.dislike_dlg_label_hide, 0, R.drawable.detail_action_item_bg,
              "", R.drawable.vector_action_notinterested));
          put(11, new ShareAction(11, R.string.action_report, 0, R.drawable.detail_action_item_bg,
              "", R.drawable.vector_action_report));
          put(12, new ShareAction(12, R.string.copy_link, 0, R.drawable.detail_action_item_bg,
              "", R.drawable.vector_action_copy_link));
          put(13, new ShareAction(13, R.string.action_system_share, 0,
              R.drawable.detail_action_item_bg, "", R.drawable.vector_action_copy_link));
          // Four-argument entries (14 to 17, 19 to 22 and 28) pass a style or drawable as the
          // third argument and give no channel name or vector icon. Ids 26 and 29 add only a
          // channel name, and 32 uses the full six arguments.
          put(14, new ShareAction(14, R.string.action_add_to_debug, R.style.FontIcon_EnumAddToDebug,
              R.drawable.detail_action_item_bg));
          put(15, new ShareAction(15, R.string.action_forall_save, R.style.FontIcon_EnumFavourite_410,
              R.drawable.detail_action_item_bg));
          put(16, new ShareAction(16, R.string.dislike_dlg_label_hide, R.style.FontIcon_EnumNotInterested_410,
              R.drawable.detail_action_item_bg));
          put(17, new ShareAction(17, R.string.action_report, R.style.FontIcon_EnumReport_410,
              R.drawable.detail_action_item_bg));
          put(19, new ShareAction(19, R.string.delete, R.drawable.vector_delete,
              R.drawable.detail_action_item_bg));
          put(20, new ShareAction(20, R.string.edit_order,
              R.drawable.vector_pic_comment_addcomme,
              R.drawable.detail_action_item_bg));
          put(21, new ShareAction(21, R.string.video_download_download,
              R.style.FontIcon_EnumSaveVideo,
              R.drawable.detail_action_item_bg));
          put(22, new ShareAction(22, R.string.video_download_downloaded,
              R.style.FontIcon_EnumSavedVideo,
              R.drawable.detail_action_item_bg));
          put(26, new ShareAction(26, R.string.band, R.style.FontIcon_EnumBand,
              R.drawable.detail_action_item_bg_band, "band"));
          put(28, new ShareAction(28, R.string.block_dlg_title, R.drawable.vector_community_block,
              R.drawable.detail_action_item_bg));
          put(29, new ShareAction(29, R.string.bralaro, R.style.FontIcon_EnumBand,
              R.drawable.detail_action_item_bg_band, "bralaro"));
          put(32, new ShareAction(32, R.string.title_feedback, R.style.FontIcon_EnumBand,
              R.drawable.detail_action_item_bg, "feedback",
              R.drawable.vector_detail_action_item_feedback));

        }
      };

  /**
   * Returns the table's own instance rather than a copy, or null for an id with no entry.
   */
  public static ShareAction getItem(int id) {
    return ITEMS.get(id);
  }

  /**
   * A fresh copy of the entry for id, which its holder may reorder and count on its own; null for an
   * id with no entry.
   */
  public static ShareAction createAction(int id) {
    ShareAction item = ITEMS.get(id);
    if (item == null) {
      return null;
    }
    // Only the fields exposed by these six getters carry over into the copy.
    return new ShareAction(item.getId(), item.getSubType(), item.getCount(), item.getBackgroundResId(),
        item.getChannelName(), item.getIconResId());
  }


  public static class ShareChannelNames {
    /**
     * Any id without a case, for example 7 through 22, 26, 28 or 32, returns "system".
     */
    public static String getChannelName(int action) {
      String res = "system";
      switch (action) {
        case 0:
          res = "facebook";
          break;
        case 27:
          res = "facebookstory";
          break;
        case 1:
          res = "twitter";
          break;
        // These strings do not all equal the table's channel names. Id 2 gives "fb_messenger"
        // against "messenger", 27 gives "facebookstory" against "facebook_story", and 31 gives
        // "whatsappapk" against "whatsapp_apk".
        case 2:
          res = "fb_messenger";
          break;
        case 3:
          res = "whatsapp";
          break;
        case 30:
          res = "whatsapp_status";
          break;
        case 31:
          res = "whatsappapk";
          break;
        case 4:
          res = "line";
          break;
        case 5:
          res = "message";
          break;
        case 6:
          res = "email";
          break;
        case 29:
          res = "bralaro";
          break;
        case 24:
          res = "kakaotalk";
          break;
        case 25:
          res = "kakaostory";
          break;
      }
      return res;
    }
  }

}
