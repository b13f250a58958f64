/*
 * Shows an icon-font glyph as the image of an ImageView, built from styled attributes either at
 * inflation or later from a style resource. Both paths hand a TypedArray to applyIconAttributes.
 * That method builds a default IconDrawable and, when the pressed or selected attributes differ
 * from the normal ones, wraps the drawables in a StateListDrawable. Without an icCharacter value
 * the current image is left untouched.
 */
package com.ss.android.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bv.android.sdk.iconfont.R;

public class IconFontImageView extends AppCompatImageView {

    public IconFontImageView(Context context) {
        this(context, null);
    }

    public IconFontImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Layout previews skip attribute parsing and icon building.
        if (!isInEditMode()) {
            applyIconAttributes(context, context.obtainStyledAttributes(
                    attrs, R.styleable.IconFontImageView,
                    defStyle, 0));
        }
    }

    /**
     * Re-reads the icon attributes from the given style resource and replaces the image;
     * attributes the style omits fall back to the same defaults as in XML.
     */
    public void setImageViewIcSrc(int typedResId) {
        Context context = getContext();
        if (context != null) {
            applyIconAttributes(context, context.obtainStyledAttributes(typedResId, R.styleable.IconFontImageView));
        }
    }

    /**
     * Takes ownership of typedArray and recycles it in the finally block, so callers must not read
     * it afterwards.
     */
    private void applyIconAttributes(Context context, TypedArray typedArray) {
        if (typedArray == null) {
            return;
        }
        try {
            String iconStr = typedArray.getString(R.styleable.IconFontImageView_icCharacter);

            if (iconStr != null && iconStr.length() > 0) {
                // Only the first character of the string is drawn; further characters are ignored.
                char icon = iconStr.charAt(0);
                // Width and height read as -1 when absent and are passed to the builder unchanged.
                int height = typedArray.getDimensionPixelSize(R.styleable.IconFontImageView_icHeight, -1);
                int width = typedArray.getDimensionPixelSize(R.styleable.IconFontImageView_icWidth, -1);
                int padding = typedArray.getDimensionPixelSize(R.styleable.IconFontImageView_icPadding, 0);
                // Each edge falls back to icPadding, e.g. icPadding 8px with icPaddingTop 2px
                // gives start, top, right, bottom of 8, 2, 8, 8.
                int paddingStart = typedArray.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingLeft, padding);
                int paddingTop = typedArray.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingTop, padding);
                int paddingRight = typedArray.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingRight, padding);
                int paddingBottom = typedArray.getDimensionPixelSize(R.styleable.IconFontImageView_icPaddingBottom, padding);
                int colorInt = typedArray.getColor(R.styleable.IconFontImageView_icColor, Color.WHITE);
                float alphaFloat = typedArray.getFloat(R.styleable.IconFontImageView_icAlpha, 1);
                // Clamps alpha into [0, 1], so 1.5 becomes 1 and -0.2 becomes 0.
                alphaFloat = Math.min(Math.max(0f, alphaFloat), 1f);

                IconDrawable defIcDrawable = new IconDrawableBuilder(context)
                        .character(icon)
                        .size(width, height)
                        .padding(paddingStart, paddingTop, paddingRight, paddingBottom)
                        .color(colorInt)
                        .alpha(alphaFloat)
                        .build();

                IconDrawable pressIcDrawable = null;
                String iconStrPressed = typedArray.getString(R.styleable.IconFontImageView_icCharacterPressed);
                // Pressed character and color fall back to the normal ones, so unset pressed
                // attributes compare equal below.
                char iconPressed = iconStrPressed != null && iconStrPressed.length() > 0 ? iconStrPressed.charAt(0) : icon;
                int colorPressed = typedArray.getColor(R.styleable.IconFontImageView_icColorPressed, colorInt);
                // Pressed alpha defaults to the normal alpha, so a normal alpha alone creates no
                // pressed variant.
                float alphaPressed = typedArray.getFloat(R.styleable.IconFontImageView_icAlphaPressed, alphaFloat);
                alphaPressed = Math.min(Math.max(0f, alphaPressed), 1f);

                // A pressed drawable is built only when some pressed value differs from the normal
                // one; otherwise a plain drawable suffices.
                if (icon != iconPressed || colorInt != colorPressed || alphaFloat != alphaPressed) {
                    pressIcDrawable = new IconDrawableBuilder(context)
                            .character(iconPressed)
                            .size(width, height)
                            .padding(paddingStart, paddingTop, paddingRight, paddingBottom)
                            .color(colorPressed)
                            .alpha(alphaPressed)
                            .build();
                }


                IconDrawable selectedDrawable = null;
                String iconSelected = typedArray.getString(R.styleable.IconFontImageView_icCharacterSelected);
                // Selected values use the same fallbacks as the pressed ones.
                char iconSelectedState = iconSelected != null && iconSelected.length() > 0 ? iconSelected.charAt(0) : icon;
                int selectedColor = typedArray.getColor(R.styleable.IconFontImageView_icColorSelected, colorInt);
                float alphaSelected = typedArray.getFloat(R.styleable.IconFontImageView_icAlphaSelected, alphaFloat);
                alphaSelected = Math.min(Math.max(0f, alphaSelected), 1f);

                if (icon != iconSelectedState || colorInt != selectedColor || alphaFloat != alphaSelected) {
                    selectedDrawable = new IconDrawableBuilder(context)
                            .character(iconSelectedState)
                            .size(width, height)
                            .padding(paddingStart, paddingTop, paddingRight, paddingBottom)
                            .color(selectedColor)
                            .alpha(alphaSelected)
                            .build();
                }

                // A selected variant takes precedence: when both variants exist, the pressed one
                // is dropped and the list holds only selected, focused and default entries.
                if (selectedDrawable != null) {
                    StateListDrawable ls = new StateListDrawable();
                    ls.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                    ls.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
                    // StateListDrawable uses the first matching entry and the empty state set
                    // matches every state, so the default must be added last.
                    ls.addState(new int[]{}, defIcDrawable);
                    setClickable(true);
                    // Focusability lets the view gain focus, so the state_focused entry can apply.
                    setFocusable(true);
                    setImageDrawable(ls);
                } else if (pressIcDrawable != null) {
                    StateListDrawable pressListDrawable = new StateListDrawable();
                    pressListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressIcDrawable);
                    pressListDrawable.addState(new int[]{}, defIcDrawable);
                    // Clickable makes the view take touches, so it enters the pressed state that
                    // picks pressIcDrawable.
                    setClickable(true);
                    setImageDrawable(pressListDrawable);
                } else {
                    // No variant differs, so the single default drawable is used with no state
                    // handling.
                    setImageDrawable(defIcDrawable);
                }
            }
        } finally {
            typedArray.recycle();
        }
    }

}
