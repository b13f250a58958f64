/*
 * Composes a bitmap from a base image plus a list of text and bitmap items. Callers fill in a
 * DrawItemBuilder, build a DrawItem and add it to a CompositeCanvas, which may fill in a missing
 * target size from the canvas dimensions. renderCanvas then paints a white background, then the
 * base bitmap at the canvas offset, then each item in list order. Bitmap items are resized when
 * built or when a target size changes, not while rendering, so rendering only translates them.
 */
package com.ss.android.application.app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
    public static Bitmap renderCanvas(CompositeCanvas canvas) {
        // A fresh ARGB_8888 bitmap is allocated on each call; the base and item bitmaps are only
        // read as draw sources.
        Bitmap result = Bitmap.createBitmap(canvas.height, canvas.width, Bitmap.Config.ARGB_8888);
        Canvas paintCanvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The white fill is drawn before anything else, so transparent parts of the base or the
        // items show white in the result.
        paint.setColor(Color.parseColor("#ffffff"));
        paintCanvas.drawRect(0, 0, canvas.height, canvas.width, paint);
        paintCanvas.drawBitmap(canvas.bitmap, canvas.offsetX, canvas.offsetY, paint);
        // Items are painted in insertion order, so later items cover earlier ones where they
        // overlap.
        for(DrawItem drawItem: canvas.items) {
            try {
                // Anti-aliasing is set again on each pass because the reset in the finally block
                // clears every paint setting, including the white color and anti-alias from the
                // background step.
                paint.setAntiAlias(true);
                paint.setAlpha(drawItem.alpha);
                // An item whose type is neither TEXT nor BITMAP, such as the builder's default of
                // 0, falls through both branches and draws nothing.
                if (drawItem.type == DrawItemBuilder.TEXT) {
                    paint.setTextSize(drawItem.textSize);
                    paint.setColor(drawItem.textColor);
                    // The y offset is the text baseline, so text with offsetY 0 sits almost
                    // entirely above the top edge.
                    paintCanvas.drawText(drawItem.text, drawItem.offsetX, drawItem.offsetY, paint);
                } else if (drawItem.type == DrawItemBuilder.BITMAP) {
                    // Only a translation is applied here; any resizing already happened in
                    // DrawItem.rescale.
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(drawItem.offsetX, drawItem.offsetY);
                    paintCanvas.drawBitmap(drawItem.bitmap, matrix, paint);
                }
            } finally {
                // Resetting in finally keeps one item's alpha, color and text size from leaking
                // into the next, even if a draw call throws.
                paint.reset();
            }
        }
        paintCanvas.save();
        paintCanvas.restore();
        return result;
    }

    /**
     * Holds the base bitmap, its size and the items to draw on it; renderCanvas reads these
     * private fields directly.
     */
    public static class CompositeCanvas {
        private Bitmap bitmap;
        private int width;
        private int height;
        /**
         * These stay 0 unless changed elsewhere in the outer class; renderCanvas draws the base
         * bitmap at this offset.
         */
        private int offsetX = 0;
        private int offsetY = 0;
        private List<DrawItem> items = new ArrayList<>();
        public CompositeCanvas(Bitmap bitmap, int width, int height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
        }

        /**
         * Replaces size markers before storing the item. A HEIGHT_FLEXIBLE item gets the canvas
         * width as its target width but keeps its marker height, so rescale still skips it and its
         * bitmap is drawn at its own size. A HEIGHT_AUTO item gets the canvas height, which
         * removes the marker, so it is scaled at once if its target width is already a real size.
         * Example: targetWidth 200 with HEIGHT_AUTO on a 1920-high canvas becomes targetWidth 200
         * and targetHeight 1920, and is rescaled.
         */
        public void addItem(DrawItem item) {
            if(item.isHeightFixed()) {
                item.setTargetWidth(this.width);
            }
            if(item.isHeightAuto()) {
                item.setTargetHeight(this.height);
            }
            // The item is kept by reference, so later setter calls on it still change what
            // renderCanvas draws.
            this.items.add(item);
        }
    }

    /**
     * An immutable snapshot of a builder. For BITMAP items, the bitmap is scaled when built if
     * both target sizes are set, meaning not -1 and not a height marker.
     */
    public static class DrawItem {
        /**
         * Holds the builder's bitmap for BITMAP items and is replaced by a scaled copy each time
         * rescale succeeds; it stays null for other types.
         */
        private Bitmap bitmap;
        private String text;
        /**
         * -1 means unset; targetHeight may also hold HEIGHT_FLEXIBLE or HEIGHT_AUTO, which block
         * scaling until replaced.
         */
        private int targetWidth;
        private int targetHeight;
        private int offsetX = 0;
        private int offsetY = 0;
        private int type;
        private int textSize;
        private int textColor;
        private int alpha;

        /**
         * Copies the builder's values at build time, so later builder changes do not affect this
         * item. Text is kept only for TEXT and the bitmap only for BITMAP. rescale then runs once,
         * so a bitmap with both target sizes set is resized immediately.
         */
        private DrawItem(DrawItemBuilder drawItemBuilder) {
            this.type = drawItemBuilder.getType();
            switch (type) {
                case DrawItemBuilder.TEXT:
                    this.text = drawItemBuilder.getText();
                    break;
                case DrawItemBuilder.BITMAP:
                    this.bitmap = drawItemBuilder.getBitmap();
                    break;
            }
            this.targetWidth = drawItemBuilder.getTargetWidth();
            this.targetHeight = drawItemBuilder.getTargetHeight();
            this.offsetX = drawItemBuilder.getOffsetX();
            this.offsetY = drawItemBuilder.getOffsetY();
            this.textSize = drawItemBuilder.getTextSize();
            this.textColor = drawItemBuilder.getTextColor();
            this.alpha = drawItemBuilder.getAlpha();
            rescale();
        }

        public boolean isHeightAuto() {
            return targetHeight == DrawItemBuilder.HEIGHT_AUTO;
        }

        public boolean isHeightFixed() {
            return targetHeight == DrawItemBuilder.HEIGHT_FLEXIBLE;
        }

        public void setTargetWidth(int targetWidth) {
            // Rescaling only on a real change avoids another bitmap copy when addItem sets the
            // value the item already has.
            boolean changed = targetWidth != this.targetWidth;
            this.targetWidth = targetWidth;
            if(changed) {
                rescale();
            }
        }

        public void setTargetHeight(int targetHeight) {
            boolean changed = targetHeight != this.targetHeight;
            this.targetHeight = targetHeight;
            if(changed) {
                rescale();
            }
        }

        /**
         * Returns true only when it replaced the bitmap. That needs a BITMAP item with a bitmap
         * and with both targets holding sizes rather than -1 or a marker. It scales the current
         * bitmap, which may already be an earlier scaled copy.
         */
        private boolean rescale() {
            if (type == DrawItemBuilder.BITMAP) {
                if(bitmap != null && targetHeight != -1 && targetWidth != -1 && !isHeightAuto() && !isHeightFixed()) {
                    bitmap = scaleBitmap(bitmap, targetHeight, targetWidth);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the matrix from per-axis ratios and lets Bitmap.createBitmap apply it with filtering.
     * Example: a 100 by 50 source with newWidth 300 and newHeight 100 scales by 3.0 and 2.0,
     * giving 300 by 100. The float parameters keep fractional ratios that integer division would
     * cut to 0.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float newWidth, float newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth/width,newHeight/height);
        return Bitmap.createBitmap(bitmap,0,0,width,height, matrix, true);
    }

    public static class DrawItemBuilder {
        public static final int TEXT = 1;
        public static final int BITMAP = 2;
        /**
         * Marker values stored in targetHeight rather than real sizes; CompositeCanvas.addItem
         * replaces them or pairs them with canvas dimensions.
         */
        public static final int HEIGHT_FLEXIBLE = 39320;
        public static final int HEIGHT_AUTO = 39321;
        private Bitmap bitmap;
        private String text;
        private int type;
        /**
         * -1 leaves a size unset, which keeps rescale from scaling.
         */
        private int targetWidth = -1;
        private int targetHeight = -1;
        private int offsetX = 0;
        private int offsetY = 0;
        /**
         * The builder has no setters for text size, color or alpha, so items take these defaults:
         * size 150, black, and alpha 255 (fully opaque).
         */
        private int textSize = 150;
        private int textColor = Color.BLACK;
        private int alpha = 255;

        public DrawItemBuilder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public DrawItemBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public DrawItemBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public DrawItemBuilder setTargetWidth(int targetWidth) {
            this.targetWidth = targetWidth;
            return this;
        }

        public DrawItemBuilder setTargetHeight(int targetHeight) {
            this.targetHeight = targetHeight;
            return this;
        }

        public DrawItemBuilder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public DrawItemBuilder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getText() {
            return this.text;
        }

        public int getType() {
            return type;
        }

        public int getTargetWidth() {
            return targetWidth;
        }

        public int getTargetHeight() {
            return targetHeight;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public int getTextSize() {
            return textSize;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getAlpha() {
            return alpha;
        }

        /**
         * Each call creates an independent item from the current values, so one builder can be
         * reused for several items.
         */
        public DrawItem build() {
            return new DrawItem(this);
        }
    }
}
