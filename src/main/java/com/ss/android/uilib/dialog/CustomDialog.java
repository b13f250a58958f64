/*
 * Dialog with a title, a message and up to three text buttons, configured through the nested
 * Builder. The Builder only stores values, and build copies them into a new dialog through the
 * private constructor. onCreate, run when the dialog is first shown, inflates the layout and lets
 * initViews bind texts and listeners. Any part whose text is empty is hidden, and a center button
 * hides the left and right ones.
 */
package com.ss.android.uilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bv.android.sdk.uilib.R;
import com.ss.android.uilib.util.ViewUtils;

public class CustomDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private TextView leftButton;
	private TextView rightButton;
	private TextView centerButton;
	private String title;
	private String message;
	private String leftText;
	private String rightText;
	private String centerText;

	private OnDismissListener dismissListener;
	private OnClickListener leftListener;
	private OnClickListener rightListener;
	private OnClickListener centerListener;
	private boolean cancelable;

	/**
	 * Private, so instances come only from Builder.build, which fills the fields that initViews
	 * reads.
	 */
	private CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		initViews();
	}

	private void initViews() {
		leftButton = (TextView) findViewById(R.id.custom_dialog_btn_left);
		rightButton = (TextView) findViewById(R.id.custom_dialog_btn_right);
		centerButton = (TextView) findViewById(R.id.custom_dialog_btn_center);
		titleView = (TextView) findViewById(R.id.custom_dialog_title);
		messageView = (TextView) findViewById(R.id.custom_dialog_msg);
		// The left button reports BUTTON_POSITIVE, the right BUTTON_NEGATIVE and the center
		// BUTTON_NEUTRAL; no click handler dismisses the dialog, so the listener must do that if
		// needed.
		if (!TextUtils.isEmpty(leftText)) {
			leftButton.setText(leftText);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (leftListener != null) {
						leftListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
		} else {
			ViewUtils.setVisibility(leftButton, View.GONE);
		}

		if (!TextUtils.isEmpty(rightText)) {
			rightButton.setText(rightText);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rightListener != null) {
						rightListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
		} else {
			ViewUtils.setVisibility(rightButton, View.GONE);
		}

		// A non-empty center text hides the left and right buttons even when their texts were set,
		// leaving a single-button dialog.
		if (!TextUtils.isEmpty(centerText)) {
			ViewUtils.setVisibility(leftButton, View.GONE);
			ViewUtils.setVisibility(rightButton, View.GONE);
			centerButton.setText(centerText);
			centerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (centerListener != null) {
						centerListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEUTRAL);
					}
				}
			});
		} else {
			ViewUtils.setVisibility(centerButton, View.GONE);
		}

		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		} else {
			ViewUtils.setVisibility(messageView, View.GONE);
		}
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			ViewUtils.setVisibility(titleView, View.GONE);
		}

		// When dismissListener is set, the dialog's own dismiss listener is taken here to forward
		// to it; calling setOnDismissListener again after show replaces this forwarding.
		if (dismissListener != null) {
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dismissListener != null) {
						dismissListener.onDismiss(dialog);
					}
				}
			});
		}
		// The cancelable flag only controls touches outside the dialog; back-key cancelling keeps
		// the Dialog default.
		setCanceledOnTouchOutside(cancelable);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String leftText;
		private String rightText;
		private String centerText;

		private OnDismissListener dismissListener;
		private OnClickListener leftListener;
		private OnClickListener rightListener;
		private OnClickListener centerListener;
		/**
		 * Defaults to true, so touching outside closes the dialog unless setCancelable(false) is
		 * called.
		 */
		private boolean cancelable = true;

		public Builder(Context c) {
			context = c;
		}

		/**
		 * text must not be null, since toString is called on it; an empty text later hides this
		 * button.
		 */
		public Builder setLeftButton(CharSequence text, OnClickListener onClickListener) {
			leftText = text.toString();
			this.leftListener = onClickListener;
			return this;
		}

		public Builder setRightButton(CharSequence text, OnClickListener onClickListener) {
			rightText = text.toString();
			this.rightListener = onClickListener;
			return this;
		}

		public Builder setCenterButton(CharSequence text, OnClickListener onClickListener) {
			centerText = text.toString();
			this.centerListener = onClickListener;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Each call makes a new dialog holding the values current at that moment, so one Builder
		 * can produce several dialogs.
		 */
		public CustomDialog build() {
			CustomDialog dialog = new CustomDialog(context);
			dialog.message = message;
			dialog.leftText = leftText;
			dialog.rightText = rightText;
			dialog.centerText = centerText;
			dialog.dismissListener = dismissListener;
			dialog.leftListener = leftListener;
			dialog.rightListener = rightListener;
			dialog.centerListener = centerListener;
			dialog.cancelable = cancelable;
			dialog.title = title;
			return dialog;
		}
	}
}
