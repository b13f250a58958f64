/*
 * Draws icon-font glyphs as the left, right, top and bottom compound drawables of a TextView, plus
 * optional state-based text colors, all from XML attributes read once in the constructor.
 * readStyle first reads a shared IconStyle from the side-independent attributes. readStateStyle
 * then layers each side's attributes over it, using parallel per-side arrays indexed 0 left, 1
 * right, 2 top, 3 bottom. createCompoundDrawable turns each resolved style into a plain
 * IconDrawable or a StateListDrawable via createStateDrawable, and a side without a character gets
 * no drawable.
 */
package com.ss.android.iconfont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bv.android.sdk.iconfont.R;

public class IconFontTextView extends AppCompatTextView {
    private static final String TAG = "IconFontTextView";

    /**
     * Each attribute array below is indexed by side in the same left, right, top, bottom order, so
     * one position selects that side's attribute from every array.
     */
    private int[] characterAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftCharacter,
            R.styleable.IconFontTextView_icRightCharacter,
            R.styleable.IconFontTextView_icTopCharacter,
            R.styleable.IconFontTextView_icBottomCharacter,
    };

    private int[] characterPressedAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftCharacterPressed,
            R.styleable.IconFontTextView_icRightCharacterPressed,
            R.styleable.IconFontTextView_icTopCharacterPressed,
            R.styleable.IconFontTextView_icBottomCharacterPressed,
    };

    private int[] characterSelectedAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftCharacterSelected,
            R.styleable.IconFontTextView_icRightCharacterSelected,
            R.styleable.IconFontTextView_icTopCharacterSelected,
            R.styleable.IconFontTextView_icBottomCharacterSelected,
    };

    private int[] heightAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftHeight,
            R.styleable.IconFontTextView_icRightHeight,
            R.styleable.IconFontTextView_icTopHeight,
            R.styleable.IconFontTextView_icTopHeight,
    };

    private int[] widthAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftWidth,
            R.styleable.IconFontTextView_icRightWidth,
            R.styleable.IconFontTextView_icTopWidth,
            R.styleable.IconFontTextView_icBottomWidth,
    };

    private int[] paddingAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftPadding,
            R.styleable.IconFontTextView_icRightPadding,
            R.styleable.IconFontTextView_icTopPadding,
            R.styleable.IconFontTextView_icBottomPadding,
    };

    private int[] paddingLeftAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftPaddingLeft,
            R.styleable.IconFontTextView_icRightPaddingLeft,
            R.styleable.IconFontTextView_icTopPaddingLeft,
            R.styleable.IconFontTextView_icBottomPaddingLeft,
    };

    private int[] paddingRightAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftPaddingRight,
            R.styleable.IconFontTextView_icRightPaddingRight,
            R.styleable.IconFontTextView_icTopPaddingRight,
            R.styleable.IconFontTextView_icBottomPaddingRight,
    };

    private int[] paddingTopAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftPaddingTop,
            R.styleable.IconFontTextView_icRightPaddingTop,
            R.styleable.IconFontTextView_icTopPaddingTop,
            R.styleable.IconFontTextView_icBottomPaddingTop,
    };

    private int[] paddingBottomAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftPaddingBottom,
            R.styleable.IconFontTextView_icRightPaddingBottom,
            R.styleable.IconFontTextView_icTopPaddingBottom,
            R.styleable.IconFontTextView_icBottomPaddingBottom,
    };

    private int[] colorAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftColor,
            R.styleable.IconFontTextView_icRightColor,
            R.styleable.IconFontTextView_icTopColor,
            R.styleable.IconFontTextView_icBottomColor,
    };

    private int[] colorPressedAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftColorPressed,
            R.styleable.IconFontTextView_icRightColorPressed,
            R.styleable.IconFontTextView_icTopColorPressed,
            R.styleable.IconFontTextView_icBottomColorPressed,
    };

    private int[] colorSelectedAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftColorSelected,
            R.styleable.IconFontTextView_icRightColorSelected,
            R.styleable.IconFontTextView_icTopColorSelected,
            R.styleable.IconFontTextView_icBottomColorSelected,
    };

    private int[] alphaAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftAlpha,
            R.styleable.IconFontTextView_icRightAlpha,
            R.styleable.IconFontTextView_icTopAlpha,
            R.styleable.IconFontTextView_icBottomAlpha,
    };

    private int[] alphaPressedAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftAlphaPressed,
            R.styleable.IconFontTextView_icRightAlphaPressed,
            R.styleable.IconFontTextView_icTopAlphaPressed,
            R.styleable.IconFontTextView_icBottomAlphaPressed,
    };

    private int[] alphaSelectedAttrs = new int[]{
            R.styleable.IconFontTextView_icLeftAlphaSelected,
            R.styleable.IconFontTextView_icRightAlphaSelected,
            R.styleable.IconFontTextView_icTopAlphaSelected,
            R.styleable.IconFontTextView_icBottomAlphaSelected,
    };

    /**
     * Holds resolved attributes for one icon: either the shared defaults from readStyle or one
     * side's values from readStateStyle. The character fields keep a char widened to int.
     */
    private class IconStyle {
        int character;
        int characterPressed;
        int characterSelected;

        int width;
        int height;

        int padding;
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;

        int color;
        int colorPressed;
        int colorSelected;

        float alpha;
        float alphaPressed;
        float alphaSelected;
    }

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Layout previews skip attribute parsing and leave the view without icons.
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView, defStyle, 0);
            try {
                Drawable[] compoundDrawables = new Drawable[]{null, null, null, null};

                // The shared style is read once and serves as the fallback for all four sides.
                IconStyle sharedStyle = readStyle(typedArray);
                IconStyle[] stateStyle = new IconStyle[4];

                // index order: left, right, top, bottom
                for (int i = 0; i < compoundDrawables.length; i++) {
                    stateStyle[i] = readStateStyle(typedArray, sharedStyle, i);
                    // A side whose style is null, because it has no character, leaves a null entry
                    // and so shows no drawable.
                    compoundDrawables[i] = createCompoundDrawable(getContext(), stateStyle[i]);
                }

                // The framework expects left, top, right, bottom, so entries 2 (top) and 1 (right)
                // swap places relative to the array's order.
                setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[2], compoundDrawables[1], compoundDrawables[3]);
                // Text colors are applied after the drawables while the typed array is still open;
                // the finally block recycles it afterwards.
                setTextIcColor(typedArray);
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void setTextIcColor(TypedArray typedArray) {
        if (typedArray == null) {
            return;
        }

        // An absent icTextColor keeps the view's current text color, and the pressed and selected
        // colors fall back to it.
        int textColor = typedArray.getColor(R.styleable.IconFontTextView_icTextColor, getCurrentTextColor());
        int textColorPressed = typedArray.getColor(R.styleable.IconFontTextView_icTextColorPressed, textColor);
        int textColorSelected = typedArray.getColor(R.styleable.IconFontTextView_icTextColorSelected, textColor);
        // The selected color is keyed to state_selected.
        if (textColor != textColorSelected) {
            // Selected is checked before pressed, so when both differ only the selected list is
            // set and the pressed color is not used. ColorStateList takes the first matching
            // entry, so the state-specific color is listed before the fallback.
            ColorStateList selectColorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{0}
                    },
                    new int[]{
                            textColorSelected,
                            textColor
                    }
            );
            setTextColor(selectColorStateList);
            setFocusable(true);
        } else if (textColor != textColorPressed) {
            ColorStateList pressColorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{0}
                    },
                    new int[]{
                            textColorPressed,
                            textColor
                    }
            );
            setTextColor(pressColorStateList);
            setFocusable(true);
        } else {
            // Neither variant differs, so one plain color is set, replacing any color list the
            // view had from its regular text color attributes.
            setTextColor(textColor);
        }
    }


    /**
     * Reads the side-independent attributes; returns null only for a null array, which
     * readStateStyle then treats as no icon.
     */
    private IconStyle readStyle(TypedArray typedArray) {
        if (typedArray == null) {
            return null;
        }
        IconStyle iconStyle = new IconStyle();

        // Height and width read as -1 when absent and pass through to the builder unchanged unless
        // a side overrides them.
        iconStyle.height = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_icHeight, -1);
        iconStyle.width = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_icWidth, -1);
        iconStyle.padding = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_icPadding, 0);
        // Per-edge paddings fall back to icPadding, which itself defaults to 0.
        iconStyle.paddingLeft = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_icPaddingLeft, iconStyle.padding);
        iconStyle.paddingTop = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_icPaddingTop, iconStyle.padding);
        iconStyle.paddingRight = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_icPaddingRight, iconStyle.padding);
        iconStyle.paddingBottom = typedArray.getDimensionPixelSize(R.styleable.IconFontTextView_icPaddingBottom, iconStyle.padding);
        iconStyle.color = typedArray.getColor(R.styleable.IconFontTextView_icColor, Color.WHITE);
        iconStyle.alpha = typedArray.getFloat(R.styleable.IconFontTextView_icAlpha, 1);
        iconStyle.alpha = Math.min(Math.max(0, iconStyle.alpha), 1);
        // Pressed and selected colors default to Color.WHITE and alphas to 1; readStateStyle reads
        // those exact values as unset and substitutes the side's own color or alpha.
        iconStyle.colorPressed = typedArray.getColor(R.styleable.IconFontTextView_icColorPressed, Color.WHITE);
        iconStyle.alphaPressed = typedArray.getFloat(R.styleable.IconFontTextView_icAlphaPressed, 1);
        iconStyle.alphaPressed = Math.min(Math.max(0, iconStyle.alphaPressed), 1);
        iconStyle.colorSelected = typedArray.getColor(R.styleable.IconFontTextView_icColorSelected, Color.WHITE);
        iconStyle.alphaSelected = typedArray.getFloat(R.styleable.IconFontTextView_icAlphaSelected, 1);
        iconStyle.alphaSelected = Math.min(Math.max(0, iconStyle.alphaSelected), 1);

        return iconStyle;
    }

    /**
     * Builds one side's style at position (0 left, 1 right, 2 top, 3 bottom), reading that side's
     * attribute and otherwise the shared value from iconStyle. Returns null when the side has no
     * character, which createCompoundDrawable turns into no drawable.
     */
    private IconStyle readStateStyle(TypedArray typedArray, IconStyle iconStyle, int position) {
        if (typedArray == null || iconStyle == null) {
            return null;
        }
        IconStyle result = new IconStyle();
        String iconStr = typedArray.getString(characterAttrs[position]);

        if (iconStr == null || iconStr.length() == 0) {
            return null;
        }
        // Only the first character of the side's string is used.
        result.character = iconStr.charAt(0);
        result.height = typedArray.getDimensionPixelSize(heightAttrs[position], iconStyle.height);
        result.width = typedArray.getDimensionPixelSize(widthAttrs[position], iconStyle.width);
        result.padding = typedArray.getDimensionPixelSize(paddingAttrs[position], iconStyle.padding);
        // A positive side padding becomes the default for every edge; otherwise the shared
        // per-edge values apply. Side padding itself defaults to the shared icPadding. So shared
        // icPadding 2 with icPaddingLeft 4 and no side padding gives result.padding 2, and
        // paddingLeft becomes 2.
        result.paddingLeft = typedArray.getDimensionPixelSize(paddingLeftAttrs[position], result.padding > 0 ? result.padding : iconStyle.paddingLeft);
        result.paddingTop = typedArray.getDimensionPixelSize(paddingTopAttrs[position], result.padding > 0 ? result.padding : iconStyle.paddingTop);
        result.paddingRight = typedArray.getDimensionPixelSize(paddingRightAttrs[position], result.padding > 0 ? result.padding : iconStyle.paddingRight);
        result.paddingBottom = typedArray.getDimensionPixelSize(paddingBottomAttrs[position], result.padding > 0 ? result.padding : iconStyle.paddingBottom);

        result.color = typedArray.getColor(colorAttrs[position], iconStyle.color);
        result.alpha = typedArray.getFloat(alphaAttrs[position], iconStyle.alpha);
        result.alpha = Math.min(Math.max(0, result.alpha), 1);

        iconStr = typedArray.getString(characterPressedAttrs[position]);
        if (iconStr != null && iconStr.length() > 0) {
            result.characterPressed = iconStr.charAt(0);
        } else {
            result.characterPressed = result.character;
        }
        // A shared pressed color equal to white counts as unset and the side's resolved color is
        // used. For example, side color red with shared pressed white gives pressed red, so no
        // pressed drawable is built.
        result.colorPressed = typedArray.getColor(colorPressedAttrs[position], iconStyle.colorPressed == Color.WHITE ? result.color : iconStyle.colorPressed);
        // Likewise, a shared pressed alpha of exactly 1 defers to the side's alpha.
        result.alphaPressed = typedArray.getFloat(alphaPressedAttrs[position], iconStyle.alphaPressed == 1 ? result.alpha : iconStyle.alphaPressed);
        result.alphaPressed = Math.min(Math.max(0, result.alphaPressed), 1);

        iconStr = typedArray.getString(characterSelectedAttrs[position]);
        if (iconStr != null && iconStr.length() > 0) {
            result.characterSelected = iconStr.charAt(0);
        } else {
            result.characterSelected = result.character;
        }
        // Selected color and alpha follow the same white and 1 rules as the pressed values.
        result.colorSelected = typedArray.getColor(colorSelectedAttrs[position], iconStyle.colorSelected == Color.WHITE ? result.color : iconStyle.colorSelected);
        result.alphaSelected = typedArray.getFloat(alphaSelectedAttrs[position], iconStyle.alphaSelected == 1 ? result.alpha : iconStyle.alphaSelected);
        result.alphaSelected = Math.min(Math.max(0, result.alphaSelected), 1);

        return result;
    }

    /**
     * Builds one IconDrawable from the style with the character, color and alpha of the state
     * picked by pos; size and padding are shared by all states.
     */
    private Drawable createStateDrawable(Context context, IconStyle style, int pos) {
        if (style == null) {
            return null;
        }
        // Starts from the default values, so pos 1, or any value other than 2 and 3, yields the
        // default state.
        int icChar = style.character;
        int icColor = style.color;
        float icAlpha = style.alpha;

        // 1: default, 2: pressed, 3: selected
        switch (pos) {
            case 2:
                icChar = style.characterPressed;
                icColor = style.colorPressed;
                icAlpha = style.alphaPressed;
                break;
            case 3:
                icChar = style.characterSelected;
                icColor = style.colorSelected;
                icAlpha = style.alphaSelected;
                break;
        }

        // The int character is narrowed back to char; IconStyle stores it widened from a char, so
        // no value is lost.
        return new IconDrawableBuilder(context)
                .character((char) icChar)
                .size(style.width, style.height)
                .padding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom)
                .color(icColor)
                .alpha(icAlpha)
                .build();
    }

    /**
     * Returns the default drawable alone, or wraps it with one variant in a StateListDrawable. As
     * a side effect it marks the view clickable, and also focusable for a selected variant.
     */
    private Drawable createCompoundDrawable(Context context, IconStyle style) {
        if (style == null) {
            return null;
        }
        Drawable defIcDrawable = createStateDrawable(context, style, 1);
        Drawable pressIcDrawable = null;
        Drawable selectedDrawable = null;

        // A variant is built only when its character, color or alpha differs from the default
        // state.
        if (style.character != style.characterPressed || style.color != style.colorPressed || style.alpha != style.alphaPressed) {
            pressIcDrawable = createStateDrawable(context, style, 2);
        }

        if (style.character != style.characterSelected || style.color != style.colorSelected || style.alpha != style.alphaSelected) {
            selectedDrawable = createStateDrawable(context, style, 3);
        }

        Drawable result = defIcDrawable;
        // Pressed takes precedence here: when both variants exist, only the pressed list is
        // returned and the selected drawable is dropped.
        if (pressIcDrawable != null) {
            StateListDrawable pressListDrawable = new StateListDrawable();
            result = pressListDrawable;
            pressListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressIcDrawable);
            // The empty state set matches every state and StateListDrawable takes the first match,
            // so the default is added last.
            pressListDrawable.addState(new int[]{}, defIcDrawable);
            // Clickable lets touches set the pressed state on the view, which TextView passes to
            // its compound drawables.
            setClickable(true);
        } else if (selectedDrawable != null) {
            StateListDrawable ls = new StateListDrawable();
            result = ls;
            // Uses state_selected, matching the text color list.
            ls.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            // The focused state shows the selected glyph too; setFocusable below lets the view
            // gain focus.
            ls.addState(new int[]{android.R.attr.state_focused}, selectedDrawable);
            ls.addState(new int[]{}, defIcDrawable);
            setClickable(true);
            setFocusable(true);
        }

        return result;
    }

}
