package com.ss.android.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.bv.android.sdk.iconfont.R;

/**
 * Builds an IconDrawable from a character (or a string resource holding it), a size, padding,
 * colour and alpha; or from a FontIcon style that sets the IconFontImageView attributes.
 */
public class IconDrawableBuilder {

    /**
     * Side of an icon whose width and height are both left unset.
     */
    private static final float DEFAULT_SIZE_DP = 24f;

    private final Context context;
    private char character;
    /**
     * -1 means unset; build() fills it from the other side or the default.
     */
    private int width = -1;
    private int height = -1;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int color = Color.WHITE;
    private float alpha = 1f;

    public IconDrawableBuilder(Context context) {
        this.context = context;
    }

    public IconDrawableBuilder character(char character) {
        this.character = character;
        return this;
    }

    /**
     * The first character of the string resource.
     */
    public IconDrawableBuilder icon(int stringRes) {
        String text = context.getString(stringRes);
        // An empty string leaves the character as it was (0 unless set).
        if (text.length() > 0) {
            character = text.charAt(0);
        }
        return this;
    }

    public IconDrawableBuilder setIcon(int stringRes) {
        return icon(stringRes);
    }

    /**
     * Sizes in pixels; -1 leaves a side to follow the other one.
     */
    public IconDrawableBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Sizes in the TypedValue unit given (1 is dp); -1 leaves a side to follow the other one.
     */
    public IconDrawableBuilder size(int unit, float width, float height) {
        // Negative values stay -1 (unset) instead of being converted.
        this.width = toPixels(unit, width);
        this.height = toPixels(unit, height);
        return this;
    }

    public IconDrawableBuilder setSize(int unit, float width, float height) {
        return size(unit, width, height);
    }

    public IconDrawableBuilder padding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        return this;
    }

    /**
     * A colour value (0xAARRGGBB).
     */
    public IconDrawableBuilder color(int color) {
        this.color = color;
        return this;
    }

    /**
     * A colour resource.
     */
    public IconDrawableBuilder setColor(int colorRes) {
        return color(ContextCompat.getColor(context, colorRes));
    }

    public IconDrawableBuilder alpha(float alpha) {
        // Clamped to 0..1; for example 1.5 becomes 1.
        this.alpha = Math.min(Math.max(0f, alpha), 1f);
        return this;
    }

    public IconDrawable build() {
        int w = width;
        int h = height;
        // With both sides unset, the icon is a 24 dp square (72 px at density 3). With one side
        // unset, it copies the other.
        if (w < 0 && h < 0) {
            w = h = toPixels(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP);
        } else if (w < 0) {
            w = h;
        } else if (h < 0) {
            h = w;
        }
        // The typeface is always the platform default.
        return new IconDrawable(character, w, h, paddingLeft, paddingTop, paddingRight,
                paddingBottom, color, alpha, Typeface.DEFAULT);
    }

    /**
     * The icon a FontIcon style describes.
     */
    public static IconDrawable build(Context context, int styleRes) {
        return fromStyle(context, styleRes).build();
    }

    /**
     * The icon a FontIcon style describes, at the given size in pixels.
     */
    public static IconDrawable build(Context context, int styleRes, int width, int height) {
        // This replaces the style's sizes. Passing -1 makes that side follow the other, not the
        // style's value.
        return fromStyle(context, styleRes).size(width, height).build();
    }

    public static IconDrawable create(Context context, int styleRes) {
        return build(context, styleRes);
    }

    public static IconDrawable getDrawable(Context context, int styleRes) {
        return build(context, styleRes);
    }

    private static IconDrawableBuilder fromStyle(Context context, int styleRes) {
        IconDrawableBuilder builder = new IconDrawableBuilder(context);
        // Read against the IconFontImageView attributes; the array is recycled in finally.
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.IconFontImageView);
        try {
            String text = a.getString(R.styleable.IconFontImageView_icCharacter);
            if (text != null && text.length() > 0) {
                builder.character(text.charAt(0));
            }
            // icPadding is the default for each side that is not set on its own.
            int padding = a.getDimensionPixelSize(R.styleable.IconFontImageView_icPadding, 0);
            // Unset width or height come back as -1, meaning they follow the other side.
            builder.size(a.getDimensionPixelSize(R.styleable.IconFontImageView_icWidth, -1),
                    a.getDimensionPixelSize(R.styleable.IconFontImageView_icHeight, -1))
                    .padding(a.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingLeft, padding),
                            a.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingTop, padding),
                            a.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingRight, padding),
                            a.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingBottom, padding))
                    .color(a.getColor(R.styleable.IconFontImageView_icColor, Color.WHITE))
                    .alpha(a.getFloat(R.styleable.IconFontImageView_icAlpha, 1f));
        } finally {
            a.recycle();
        }
        return builder;
    }

    private int toPixels(int unit, float value) {
        // A negative value maps to -1, so "unset" passes through unchanged.
        if (value < 0) {
            return -1;
        }
        // Rounded, not truncated; 10.5 px becomes 11.
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }
}
