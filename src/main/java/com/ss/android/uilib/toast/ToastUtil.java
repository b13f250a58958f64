/*
 * Shows toasts from any thread using an application context stored by init, which must run first
 * because every toast is built from that context. All show overloads and aliases end in showNow.
 * showNow runs buildAndShow directly on the main thread and otherwise posts it to a main-looper
 * handler. buildAndShow builds a styled TextView with the icon above the text when an icon is
 * given. It uses a standard text toast when only a message or string resource is given, and shows
 * nothing when neither is given.
 */
package com.ss.android.uilib.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.bv.android.sdk.uilib.R;

public class ToastUtil {

	/**
	 * Bound to the main looper, so posted work always runs on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Context appContext;

	public static void init(Context context) {
		// Only the application context is kept, so a static field does not hold on to an Activity
		// passed in.
		appContext = context.getApplicationContext();
	}

	public static void show(int resId, int duration) {
		show(0, null, resId, null, duration);
	}

	public static void show(String message, int duration) {
		show(0, null, 0, message, duration);
	}

	public static void show(Drawable drawable, int resId, int duration) {
		show(0, drawable, resId, null, duration);
	}

	public static void showText(String message, int duration) {
		show(message, duration);
	}

	public static void showMessage(String message, int duration) {
		show(message, duration);
	}

	public static void showToast(int resId, int duration) {
		show(resId, duration);
	}

	public static void showMessageRes(int resId, int duration) {
		show(resId, duration);
	}

	public static void showToastWithDuration(int resId, int duration) {
		show(resId, duration);
	}

	public static void showToastWithDuration(String message, int duration) {
		show(message, duration);
	}

	public static void showWithIcon(Drawable drawable, int resId, int duration) {
		show(drawable, resId, duration);
	}

	/**
	 * Every toast from these entry points is centered with no offset; showNow takes other
	 * placements.
	 */
	public static void show(int drawableId, Drawable drawable, int resId, String message, int duration) {
		showNow(drawableId, drawable, resId, message, duration, Gravity.CENTER, 0, 0);
	}

	public static void showNow(final int drawableId, final Drawable drawable,
	                           final int resId, final String message, final int duration,
	                           final int gravity, final int xOffset, final int yOffset) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			buildAndShow(drawableId, drawable, resId, message, duration, gravity, xOffset, yOffset);
		} else {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					buildAndShow(drawableId, drawable, resId, message, duration, gravity, xOffset, yOffset);
				}

			});
		}
	}

	@SuppressLint("ShowToast")
	private static void buildAndShow(int drawableId, Drawable drawable, int resId, String message, int duration,
	                                 int gravity, int xOffset, int yOffset) {
		Toast toast = null;
		// A positive drawableId takes priority over a drawable object; with neither, the plain
		// text branches below are used.
		if (drawableId > 0 || drawable != null) {
			TextView hintView = createHintView(appContext);
			if (drawableId > 0) {
				// 指定 drawable 的位置, left top right bottom
				hintView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
			} else {
				hintView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
			// A message takes priority over resId. With a null message and zero resId, the view
			// gets null text and shows only the icon.
			if (message == null && resId != 0) {
				hintView.setText(resId);
			} else {
				hintView.setText(message);
			}
			toast = new Toast(appContext);
			toast.setView(hintView);
			toast.setDuration(duration);
		} else if (resId > 0 || message != null) {
			if (message != null) {
				toast = Toast.makeText(appContext, message, duration);
			} else {
				toast = Toast.makeText(appContext, resId, duration);
			}
		}

		if (toast != null) {
			toast.setGravity(gravity, xOffset, yOffset);
			toast.show();
		}
	}

	private static TextView createHintView(Context context) {
		TextView hintView = new TextView(context);
		// 10dp converted to pixels for this display, for example 20 px at density 2.0. It is used
		// for the padding and for the gap between icon and text.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		hintView.setPadding(padding, padding, padding, padding);
		hintView.setCompoundDrawablePadding(padding);
		hintView.setGravity(Gravity.CENTER);
		hintView.setTypeface(Typeface.SANS_SERIF);
		hintView.setTextColor(Color.WHITE);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		hintView.setBackgroundResource(R.drawable.bg_slide_hint);
		return hintView;
	}

}
