/*
 * Shows a choice between sharing a video or a link. Each button reports the choice through the
 * dismiss listener when it implements ShareChooseListener, then dismisses the dialog. bindData
 * looks up the two buttons and initViews attaches their click handlers. initViews therefore
 * depends on bindData having run first, since it uses the fields bindData sets.
 */
package com.ss.android.application.article.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.share.base.ShareDialog;

public class ShareChooseDialog extends ShareDialog {

  private View videoButton;
  private View linkButton;

  protected ShareChooseDialog(ShareDialog.Builder builder) {
    super(builder);
  }

  @Override
  protected void initViews() {
    videoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no dismiss listener a tap does nothing, not even dismiss. A listener of any other
        // type only dismisses.
        if (dismissListener != null) {
          if (dismissListener instanceof ShareChooseListener) {
            ShareChooseListener listener = (ShareChooseListener) dismissListener;
            // This button always passes false.
            listener.onVideoShare(false);
          }
          dismiss();
        }
      }
    });

    linkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dismissListener != null) {
          if (dismissListener instanceof ShareChooseListener) {
            ShareChooseListener listener = (ShareChooseListener) dismissListener;
            listener.onLinkShare();
          }
          dismiss();
        }
      }
    });
  }

  @Override
  protected void bindData() {
    videoButton = findViewById(R.id.share_video_bt);
    linkButton = findViewById(R.id.share_link_bt);
  }

  @Override
  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    super.setOnDismissListener(listener);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.share_video_choose_dialog;
  }

  static public class ShareChooseDialogBuilder extends Builder {
    @Override
    public ShareDialog build() {
      // build returns the same concrete dialog as create, only typed as ShareDialog.
      return this.create();
    }

    public ShareChooseDialog create() {
      return new ShareChooseDialog(this);
    }

  }

  /**
   * Extends DismissListener so the builder's dismiss listener can double as the receiver of the
   * button choices.
   */
  static public interface ShareChooseListener extends ShareDialog.DismissListener {
    void onVideoShare(boolean isDirectVideoShare);

    void onLinkShare();
  }
}
