/*
 * A dialog that skips show and dismiss while its host activity is finishing. Exceptions from show
 * are logged, those from dismiss are swallowed, and a successfully shown dialog is registered with
 * DialogUtils.
 */
package com.ss.android.uilib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.ss.android.utils.app.DialogUtils;

public class SafeDialog extends Dialog {
	protected Context context;

	public SafeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * A context that is not an Activity always counts as alive.
	 */
	public boolean isHostAlive() {
		if (context instanceof Activity) {
			boolean isFinish = ((Activity) context).isFinishing();
			return !isFinish;
		}
		return true;
	}

	@Override
	public void show() {
		if (!isHostAlive())
			return;
		try {
			super.show();
			DialogUtils.register(this, context);
		} catch (Exception e) {
			Log.w("SSDialog", "", e);
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		if (!isHostAlive())
			return;
		try {
			super.dismiss();
		} catch (Exception e) {
			// do nothing.
		}
	}
}
