/*
 * Shows the article dislike dialog and supplies the text replacements used in dislike option
 * titles. showArticleDialog takes the tag, title suffix and source from the article's share texts
 * into static fields, and replaceTags later substitutes them for the #T, #TS and #S markers. Only
 * one dialog is tracked at a time through a weak reference, which the manager clears itself as the
 * dialog's dismiss listener. Opening a dialog also drops any dislike events still pending in
 * DislikeOptionsManager.
 */
package com.ss.android.application.article.dislike;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.dislike.ui.ArticleDislikeDialog;
import com.ss.android.application.article.dislike.ui.DislikeCallback;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;

import java.lang.ref.WeakReference;

public class DislikeDialogManager implements DialogInterface.OnDismissListener {

  private static DislikeDialogManager instance;
  public static int TYPE_ARTICLE = 1;
  public static int TYPE_VIDEO = 2;
  private DislikeOptionsManager optionsManager = DislikeOptionsManager.getInstance();

  public static DislikeDialogManager getInstance() {
    if (instance == null) {
      instance = new DislikeDialogManager();
    }
    return instance;
  }

  private DislikeDialogManager() {
  }

  /**
   * Static and shared by all replaceTags callers; they keep their last values until another
   * article with exactly three share texts replaces them.
   */
  private static String tagReplacement;
  private static String titleSuffixReplacement;
  private static String sourceReplacement;

  /**
   * "#TS" is replaced before "#T", otherwise "#TS" would become the tag followed by a literal "S".
   * With source "News", "More from #S" becomes "More from News"; a missing replacement becomes an
   * empty string. Null or empty input returns null, and text with no marker is returned unchanged.
   */
  public static String replaceTags(String content) {
    if (!TextUtils.isEmpty(content)) {
      if (!content.contains("#TS") && !content.contains("#T") && !content.contains("#S")) {
        return content;
      } else {
        return content.replace("#TS", nullToEmpty(titleSuffixReplacement))
            .replace("#T", nullToEmpty(tagReplacement)).replace("#S", nullToEmpty(sourceReplacement));
      }

    } else {
      return null;
    }
  }

  private static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }

  public void showArticleDialog(Activity activity, CellRef cellRef,
      DislikeCallback callback, SourceParamProvider sourceParams,
      AppLogEvent statBridge,
      EventParams p) {

    if (cellRef != null && activity != null) {

      if (cellRef.article != null) {
        String[] strings = ArticleShareHelper.buildShareTexts(cellRef.article, activity);
        // Any other length leaves the previous article's replacements in place.
        if (strings.length == 3) {
          tagReplacement = strings[0];
          titleSuffixReplacement = strings[1];
          sourceReplacement = strings[2];
        }
      }

      // A still-showing dialog from an earlier call is dismissed before the new one is created.
      if (dialogRef != null && dialogRef.get() != null) {
        ArticleDislikeDialog dialog = dialogRef.get();
        if (dialog != null && dialog.isShowing()) {
          IntentHelper.dismissDialog(dialog);
        }
      }

      ArticleDislikeDialog dialog = new ArticleDislikeDialog(activity, p, statBridge, cellRef);
      dialog.setCallback(callback);
      // The manager itself listens for dismissal, so dismissing the dialog clears dialogRef.
      dialog.setOnDismissListener(this);
      dialog.showForDetail(sourceParams);
      dialogRef = new WeakReference<>(dialog);
      // Dislike events recorded for an earlier dialog but never flushed are dropped here.
      resetOptions();
    }
  }

  private WeakReference<ArticleDislikeDialog> dialogRef;

  private void resetOptions() {
    DislikeOptionsManager manager = DislikeOptionsManager.getInstance();
    manager.clearPendingEvents();
  }

  /**
   * Forwards to DislikeOptionsManager; mode 2 makes its getOptions add the report and block
   * entries.
   */
  public void setOptionsType(int type) {
    optionsManager.setMode(type);
  }

  public void clearDialogRef() {
    dialogRef = null;
  }

  public ArticleDislikeDialog getDialog() {
    ArticleDislikeDialog dialog = null;
    if (dialogRef != null) {
      dialog = dialogRef.get();
    }
    return dialog;
  }

  public void release() {
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if (dialogRef != null) {
      dialogRef.clear();
      dialogRef = null;
    }
  }
}
