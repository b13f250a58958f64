/*
 * Extends the ellipsizing text view so that tapping the colored suffix of truncated text reports
 * to a listener: a down inside the suffix's hit area marks the view as pressed, and the following
 * up fires onAppendTextClick.
 */
package com.ss.android.wenda.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.view.MotionEventCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.wenda.widget.EllipsizeTextView;

public class CommentTextView extends EllipsizeTextView {
	private OnAppendTextClickListener listener;
	private Rect                      bounds;
	private boolean                   pressed;
	
	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnAppendTextClickListener(OnAppendTextClickListener l) {
		listener = l;
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		// Untruncated text, an empty suffix or no listener leaves touches to the normal text view
		// handling.
		if (!truncated || TextUtils.isEmpty(suffix) || listener == null) {
			pressed = false;
		} else {
			switch (MotionEventCompat.getActionMasked(event)) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) event.getX();
					int y = (int) event.getY();
					initDefaults();
					// The hit area is rebuilt on every down, so it follows the current layout and
					// size.
					pressed = bounds.contains(x, y);
					break;
				case MotionEvent.ACTION_UP:
					if (pressed) {
						listener.onAppendTextClick(this);
					}
					break;
			}
		}
		// While pressed, the event is consumed here; otherwise the text view handles it.
		return pressed || super.onTouchEvent(event);
	}

	// Hit area of the suffix at the end of the last line, twice the text height
	private void initDefaults() {
		if (bounds == null) {
			bounds = new Rect();
		}

		Layout layout = getLayout();
		Paint paint = null;
		int count;
		if (layout != null && (paint = layout.getPaint()) != null && (count = layout.getLineCount()) > 0) {
			int last = count - 1;
			int lastLineWidth = (int) layout.getLineWidth(last);
			String text = suffix;
			paint.getTextBounds(text, 0, text.length(), bounds); 
			
			int width = bounds.width();
			int height = bounds.height() * 2;
			// Right-aligns the suffix on the last line: a 300 px line, a 60 px suffix and 10 px
			// left padding give a rectangle from 250 to 310.
			int start = lastLineWidth - width + getPaddingLeft();
			int bottom = getHeight() - getPaddingBottom();
			int top = bottom - height;

			bounds.set(start, top, start + width, bottom);
		}
	}

	public static interface OnAppendTextClickListener {
		void onAppendTextClick(View v);
	}
}
