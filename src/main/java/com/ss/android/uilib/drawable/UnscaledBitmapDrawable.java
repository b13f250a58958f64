/*
 * Draws a bitmap at the canvas origin at its own pixel size, ignoring the drawable's bounds, and
 * reports that size as both its intrinsic and minimum dimensions. Alpha and color filters are
 * applied through one Paint with dithering and bitmap filtering on.
 */
package com.ss.android.uilib.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class UnscaledBitmapDrawable extends Drawable {

	protected Bitmap bitmap;
	protected Paint paint;

	public UnscaledBitmapDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;

		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorfilter) {
		paint.setColorFilter(colorfilter);
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, whatever the bitmap's pixels or the paint alpha are.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getMinimumHeight() {
		return bitmap.getHeight();
	}

}
