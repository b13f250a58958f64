/*
 * Title bar with back, more and ask controls that sends each tap to a weakly held callback, chosen
 * by the tapped view's id. The inflated layout must provide all four views, because
 * onFinishInflate looks them up and attaches this listener to the three buttons right away.
 * Setters change the title text, visibility and icons after inflation.
 */
package com.ss.android.wenda.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.pagenewark.R;

import java.lang.ref.WeakReference;

public class CommonTitleBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Weak, so the bar does not keep its owner alive; taps are dropped while it is unset or
	 * collected.
	 */
	private WeakReference<TitleBarCallback> clickCallback;
	private ImageView backButton;
	private ImageView moreButton;
	private TextView titleView;
    private TextView askView;

	public CommonTitleBar(Context context) {
		super(context);
	}

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		backButton = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(com.facebook.ads.R.id.title);
		moreButton = (ImageView) findViewById(R.id.top_more_title);
        askView = (TextView) findViewById(R.id.ask);
		// Any missing view id among back, top_more_title and ask makes these calls fail with a
		// NullPointerException during inflation.
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
        askView.setOnClickListener(this);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setClickCallback(TitleBarCallback clickCallback) {
		this.clickCallback = new WeakReference<>(clickCallback);
	}
	
	public void setTitleViewVisibility(boolean tabViewVisibility) {
	    // The title uses GONE and frees its space, while the more icon below uses INVISIBLE and
	    // keeps its space.
	    UIUtils.setViewVisibility(titleView, tabViewVisibility ? VISIBLE : GONE);
	}

	public void setMoreIconVisibility(boolean moreIconShow) {
		UIUtils.setViewVisibility(moreButton, moreIconShow ? VISIBLE : INVISIBLE);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setBackIcon(Drawable icon) {
	    backButton.setImageDrawable(icon);
	}

	public void setAskIcon(Drawable icon) {
	    // Puts the icon left of the ask text and makes the ask view visible, so setting an icon is
	    // what shows it.
	    askView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	    UIUtils.setViewVisibility(askView, View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The callback is read once per tap; ids other than the three buttons are ignored.
		TitleBarCallback callback = null;
		if (clickCallback != null && (callback = clickCallback.get()) != null) {
			int id = v.getId();
			if (id == R.id.back) {
				callback.onBackClick();
			} else if (id == R.id.top_more_title) {
				callback.onMoreClick();
			} else if (id == R.id.ask) {
			    callback.onAskClick();
            }
		}
	}

	public static interface TitleBarCallback {
		void onBackClick();

		void onMoreClick();

        void onAskClick();
	}
}
