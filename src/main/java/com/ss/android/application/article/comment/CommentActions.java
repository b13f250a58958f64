/*
 * Builds the action dialog for a comment from fixed icon-and-label items. It offers copy and
 * delete to the comment's owner and copy and report to anyone else.
 */
package com.ss.android.application.article.comment;

import android.app.Activity;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.comment.widget.ActionDialog;

import java.util.Arrays;

public class CommentActions {
  public static final ActionItem ACTION_COPY = new ActionItem(R.drawable.vector_action_copy,
      R.string.action_copy);
  public static final ActionItem ACTION_REPORT = new ActionItem(R.drawable.vector_action_report,
      R.string.action_report);
  public static final ActionItem ACTION_DELETE = new ActionItem(R.drawable.vector_action_delete,
      R.string.action_delete);

  /**
   * Both arrays hold the very instances exposed as the public constants above.
   */
  private static final ActionItem[] OWNER_ACTIONS = {
      ACTION_COPY, ACTION_DELETE
  };
  private static final ActionItem[] OTHER_ACTIONS = {
      ACTION_COPY, ACTION_REPORT
  };

  /**
   * isOwner true gives copy then delete; false gives copy then report, in that order.
   */
  public static ActionDialog createDialog(Activity activity, boolean isOwner) {
    return buildDialog(activity,
        (isOwner ? OWNER_ACTIONS : OTHER_ACTIONS));
  }

  private static ActionDialog buildDialog(Activity activity, ActionItem[] items) {
    return new ActionDialog(activity, Arrays.asList(items));
  }
}
