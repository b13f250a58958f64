/*
 * Text input layout that keeps its edit text's background color filter unchanged across error and
 * drawable-state changes. Both overrides read the current filter, let the base method run (it may
 * retint the background), then put the saved filter back. They also mark the edit text activated
 * only while the stored error text is non-empty.
 */
package com.ss.android.uilib.edittext;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

public class NoChangingBackgroundTextInputLayout extends TextInputLayout {

	private CharSequence errorText;

	public NoChangingBackgroundTextInputLayout(Context context) {
		super(context);
	}

	public NoChangingBackgroundTextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoChangingBackgroundTextInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setError(final CharSequence errorText) {
		this.errorText = errorText;
		ColorFilter colorFilter = getBackgroundDefaultColorFilter();
		super.setError(errorText);
		// A null error switches the error area off as well as clearing the message.
		setErrorEnabled(errorText != null);
		applyColorFilter(colorFilter);
	}

	@Override
	protected void drawableStateChanged() {
		ColorFilter colorFilter = getBackgroundDefaultColorFilter();
		super.drawableStateChanged();
		applyColorFilter(colorFilter);
	}

	private void applyColorFilter(ColorFilter colorFilter) {
		if (getEditText() != null && getEditText().getBackground() != null) {
			getEditText().getBackground().setColorFilter(colorFilter);
			// An empty string clears the activated state just as null does.
			getEditText().setActivated(!TextUtils.isEmpty(this.errorText));
		}
	}

	private ColorFilter getBackgroundDefaultColorFilter() {
		return getEditText() != null && getEditText().getBackground() != null
				? DrawableCompat.getColorFilter(getEditText().getBackground()) : null;
	}

}
