/*
 * Frame that inflates its delete layout into itself, toggles its own visibility, can reveal a back
 * button that closes the host Activity, and consumes every touch.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;

public class DeleteView extends FrameLayout {
  private View contentView;
  private View backLayout;
  private View backButton;

  public DeleteView(Context context) {
    this(context, null);
  }

  public DeleteView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateContent();
  }

  private void inflateContent() {
    // With this as root the layout is attached and the returned view is this frame itself, so
    // later lookups search its children.
    this.contentView = inflate(getContext(), R.layout.new_detail_delete, this);
  }

  public void show() {
    // 0 is View.VISIBLE; the 8 in hide is View.GONE.
    setVisibility(0);
  }

  public void hide() {
    setVisibility(8);
  }

  public void showWithBackButton() {
    setVisibility(0);
    this.backLayout = this.contentView.findViewById(R.id.back_in_delete_layout);
    ViewUtils.setVisibility(this.backLayout, 0);
    this.backButton = this.contentView.findViewById(R.id.back_in_delete);
    // The click finishes only when the context is an Activity; otherwise it does nothing.
    this.backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if ((getContext() instanceof Activity))
          ((Activity) getContext()).finish();
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    super.onTouchEvent(event);
    // Returning true consumes every touch, so it does not reach views beneath.
    return true;
  }
}
