package com.ss.android.application.app.iconfont;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ss.android.iconfont.IconDrawableBuilder;

/**
 * The icon-font icons of the detail title and tool bars. "Dark" icons are for the dark (gallery)
 * bars and are drawn white; "light" ones are for the light bars and are drawn dark grey.
 */
public final class IconFontHelper {
    private static final int ON_DARK = Color.WHITE;
    /**
     * The top byte FF keeps the grey fully opaque; without it the int would be transparent.
     */
    private static final int ON_LIGHT = 0xFF222222;

    private IconFontHelper() {
    }

    /** The icon a FontIcon style describes. */
    public static Drawable getIconDrawable(Context context, int styleRes) {
        return IconDrawableBuilder.build(context, styleRes);
    }

    public static Drawable getStyleIcon(Context context, int styleRes) {
        // This is the same call as getIconDrawable.
        return IconDrawableBuilder.build(context, styleRes);
    }

    public static Drawable getBackIconDark(Context context) {
        return glyph(context, '\u2039', ON_DARK);
    }

    public static Drawable getBackIconLight(Context context) {
        return glyph(context, '\u2039', ON_LIGHT);
    }

    public static Drawable getMoreIconDark(Context context) {
        return glyph(context, '\u22EF', ON_DARK);
    }

    public static Drawable getMoreIconLight(Context context) {
        return glyph(context, '\u22EF', ON_LIGHT);
    }

    public static Drawable getCloseIconDark(Context context) {
        return glyph(context, '\u00D7', ON_DARK);
    }

    public static Drawable getCloseIconLight(Context context) {
        return glyph(context, '\u00D7', ON_LIGHT);
    }

    /**
     * In the dig and repost pairs, the Light prefix is drawn white (ON_DARK) and the Dark prefix
     * is drawn grey (ON_LIGHT).
     */
    public static Drawable getLightDigIcon(Context context) {
        return glyph(context, '\u25B2', ON_DARK);
    }

    public static Drawable getDarkDigIcon(Context context) {
        return glyph(context, '\u25B2', ON_LIGHT);
    }

    public static Drawable getLightRepostIcon(Context context) {
        return glyph(context, '\u21BB', ON_DARK);
    }

    public static Drawable getDarkRepostIcon(Context context) {
        return glyph(context, '\u21BB', ON_LIGHT);
    }

    /** The comment icon in the colour resource colorRes. */
    public static Drawable getCommentIcon(Context context, int colorRes) {
        // colorRes is a resource id resolved through ContextCompat, not a colour value.
        return glyph(context, '\u2709', ContextCompat.getColor(context, colorRes));
    }

    private static Drawable glyph(Context context, char character, int color) {
        // Every glyph is built with the same size arguments, so all the bar icons match.
        return new IconDrawableBuilder(context).character(character).color(color).size(1, 24, 24).build();
    }
}
