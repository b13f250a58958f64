/*
 * Draws a CharSequence with a TextPaint whose size, typeface, style and color default to the
 * theme's textAppearance. Changing the text, size or typeface rebuilds a StaticLayout as wide as
 * the text's widest line and sets textBounds to its size. textBounds drives the intrinsic width
 * and height until setBounds overwrites it with the drawable's bounds. The paint color comes from
 * a ColorStateList for the current drawable state, so state changes recolor the text. draw shifts
 * the canvas to the bounds' top-left and paints either the layout or, when textPath is set, text
 * along that path.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Displays a text string.
 */
public class TextDrawable extends Drawable {

    // attributes used from TextAppearance style
    private static final int[] TEXT_APPEARANCE_ATTRS = {
            android.R.attr.textAppearance
    };
    /**
     * The order matters: the constructor's switch cases 0 to 3 are positions in this array, as
     * returned by TypedArray.getIndex.
     */
    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor
    };

    private Resources resources;

    private TextPaint paint;
    private ColorStateList textColor;
    /**
     * When this is non-null, updateLayout drops the StaticLayout and empties textBounds, and draw
     * renders the text along this path instead.
     */
    private Path textPath;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private CharSequence text = "";
    private StaticLayout layout;

    /**
     * Holds the layout size after updateLayout, but onBoundsChange replaces it with the bounds. An
     * empty rect makes both intrinsic sizes -1.
     */
    private Rect textBounds;

    public TextDrawable(Context context) {
        resources = context.getResources();

        textBounds = new Rect();

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        // The default size is in raw pixels and goes to setTextSizePx without unit conversion.
        int textSize = 15;
        int typefaceIndex = -1;
        int styleIndex = -1;
        ColorStateList textColor = null;

        Resources.Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // -1 means the theme sets no textAppearance, and then the defaults above are kept.
        int apperance = array.getResourceId(0, -1);
        array.recycle();
        if (apperance != -1) {
            array = context.obtainStyledAttributes(apperance, TEXT_ATTRS);
        } else {
            array = null;
        }

        if (array != null) {
            for (int i = 0; i < array.getIndexCount(); i++) {
                int attr = array.getIndex(i);

                switch (attr) {
                    case 0: // textSize
                        textSize = array.getDimensionPixelSize(attr, textSize);
                        break;

                    case 1: // typeface
                        typefaceIndex = array.getInt(attr, typefaceIndex);
                        break;

                    case 2: // textStyle
                        styleIndex = array.getInt(attr, styleIndex);
                        break;

                    case 3: // textColor
                        textColor = array.getColorStateList(attr);
                        break;
                }
            }

            array.recycle();
        }

        // Falls back to opaque black when the appearance gives no color.
        setTextColor(textColor == null ? ColorStateList.valueOf(0xFF000000) : textColor);
        setTextSizePx(textSize);

        Typeface typeface = null;
        // A typeface value of 1, 2 or 3 picks sans, serif or monospace; any other value leaves
        // null, which means the default typeface.
        switch (typefaceIndex) {
            case 1: // sans
                typeface = Typeface.SANS_SERIF;
                break;

            case 2: // serif
                typeface = Typeface.SERIF;
                break;

            case 3: // monospace
                typeface = Typeface.MONOSPACE;
                break;
        }

        applyStyle(typeface, styleIndex);
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
        updateLayout();
    }

    public void setTextSize(float size) {
        // A bare size is taken as sp, so 14 sp at a scaled density of 2 gives 28 px.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        Resources r = resources;
        setTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    private void setTextSizePx(float size) {
        // Skips rebuilding the layout when the pixel size has not changed.
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
            updateLayout();
        }
    }

    public void setTypeface(Typeface typeface) {
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updateLayout();
        }
    }

    public void applyStyle(Typeface typeface, int style) {

        // Style bits the chosen typeface cannot supply are faked. Asking for BOLD | ITALIC with a
        // typeface whose style is only BOLD leaves ITALIC, so the text is skewed by -0.25 but not
        // drawn as fake bold.
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }

            setTypeface(typeface);

            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            // A style of 0 or less clears any fake bold and skew left by an earlier call.
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(typeface);
        }
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        updateColor(getState());
    }

    private void updateLayout() {
        if (textPath != null) {
            layout = null;
            textBounds.setEmpty();
        } else {
            // The width is the text's widest line, rounded up. The remaining StaticLayout
            // arguments are a spacing multiplier of 1, extra spacing of 0, and include font
            // padding.
            int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
            layout = new StaticLayout(text, paint, width, alignment, 1, 0, true);
            textBounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }
        invalidateSelf();
    }

    private boolean updateColor(int[] stateSet) {
        // -1 is opaque white as an ARGB int and is used when the list has no color for stateSet.
        // The method returns true only when the paint color changed, which tells the framework to
        // redraw.
        int defaultColor = -1;
        int color = textColor.getColorForState(stateSet, defaultColor);
        if (paint.getColor() != color) {
            paint.setColor(color);
            return true;
        }

        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Overwrites the text size with the assigned bounds, so the intrinsic sizes report the
        // bounds until the next updateLayout.
        textBounds.set(bounds);
    }

    @Override
    public boolean isStateful() {
        return textColor.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        return updateColor(stateSet);
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.isEmpty() ? -1 : textBounds.bottom - textBounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return textBounds.isEmpty() ? -1 : textBounds.right - textBounds.left;
    }

    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        int count = canvas.save();
        // The layout and the path both draw from the origin, so translating places the text at the
        // bounds' top-left; restoreToCount undoes the shift.
        canvas.translate(bounds.left, bounds.top);
        if (textPath == null) {
            layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), textPath, 0, 0, paint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyph pixels are painted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }
}
