/*
 * Paints a placeholder feed skeleton: a white background across the bounds, one large card block,
 * then repeated rows of title, subtitle, tag and image blocks filled with a horizontal grey
 * gradient. Shapes are laid out in a 360-unit-wide design space. setBounds derives the scale that
 * maps that width onto the real bounds, and the scaled height that decides how many rows fit. draw
 * relies on both having been set first.
 */
package com.ss.android.uilib.feed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class SkeletonDrawable extends Drawable {
   /**
    * Block geometry is in design units of the 360-wide space. The four row rects are relative to
    * the top of each row, not to the drawable.
    */
   private static final Rect cardRect = new Rect(14, 12, 344, 203);
   private static final Rect titleRect = new Rect(14, 12, 180, 20);
   private static final Rect subtitleRect = new Rect(14, 32, 212, 40);
   private static final Rect tagRect = new Rect(14, 52, 109, 60);
   private static final Rect imageRect = new Rect(238, 12, 346, 86);

   private float scale;
   private int scaledHeight; // scaledHeight = height / scale

   private Paint backgroundPaint;
   private Paint shimmerPaint;
   private LinearGradient shimmerGradient;

   public SkeletonDrawable() {
      backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      backgroundPaint.setColor(0xFFFFFFFF);

      shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      shimmerGradient = new LinearGradient(24, 24, 700, 24, 0xFFF0F0F0, 0xFFD8D8D8, Shader.TileMode.CLAMP);
      shimmerPaint.setShader(shimmerGradient);
   }

   @Override
   public void setBounds(int left, int top, int right, int bottom) {
      super.setBounds(left, top, right, bottom);
      // Example: bounds 720 px wide and 1000 px tall give scale 2 and scaledHeight 500 design
      // units.
      scale = (right - left) / (float) 360;
      scaledHeight = (int) ((bottom - top) / scale);
   }

   @Override
   public void draw(Canvas canvas) {
      Rect bounds = getBounds();
      // Returning before save() keeps save and restore balanced; a zero width would also mean a
      // zero scale.
      if (bounds.width() <= 0 || bounds.height() <= 0) {
         // We need a positive width and height to draw
         return;
      }
      canvas.save();

      // draw background first
      canvas.drawRect(bounds, backgroundPaint);

      canvas.translate(bounds.left, bounds.top);
      canvas.scale(scale, scale);
      // draw shimmer
      canvas.drawRect(cardRect, shimmerPaint);
      // Rows start 10 units below the card, one every 98 units. With scaledHeight 500 the loop
      // runs at y = 203, 301, 399 and 497, drawing four rows, and the last one may extend past the
      // bounds.
      canvas.translate(0, cardRect.bottom + 10);
      for (int y = cardRect.bottom; y < scaledHeight; y += 98) {
         canvas.drawRect(titleRect, shimmerPaint);
         canvas.drawRect(subtitleRect, shimmerPaint);
         canvas.drawRect(tagRect, shimmerPaint);
         canvas.drawRect(imageRect, shimmerPaint);
         canvas.translate(0, 98);
      }
      canvas.restore();
   }

   @Override
   public void setAlpha(int alpha) {
      backgroundPaint.setAlpha(alpha);
      // The shimmer fades faster than the background: alpha 128 gives 128 * 128 / 255 = 64.
      shimmerPaint.setAlpha(alpha * alpha / 255);
      this.alpha = alpha;
      invalidateSelf();
   }

   @Override
   public void setColorFilter(ColorFilter cf) {

   }

   private int alpha;

   @Override
   public int getAlpha() {
      return alpha;
   }

   @Override
   public int getOpacity() {
      // Reported as opaque whatever alpha has been set.
      return PixelFormat.OPAQUE;
   }
}
