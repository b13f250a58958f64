/*
 * Static factories that build icon-font drawables with IconDrawableBuilder from a glyph string
 * resource, a color and a size. Each size goes through setSize(1, first, second); where the first
 * value is -1 only the second is given, as in createShareIcon. The default variants fix the glyph,
 * color and size, and createTabIcon combines two builds into a selection-aware drawable.
 */
package com.ss.android.application.app.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.alvabex.buzzvideo.R;
import com.ss.android.iconfont.IconDrawableBuilder;

public class IconDrawables {

  public static Drawable createIcon(Context context, int icon, int color,
      int iconSize) {
    return new IconDrawableBuilder(context).setIcon(icon).setColor(color).setSize(1, -1f, iconSize)
        .build();
  }

  public static Drawable createAddIcon(Context context, int iconColor,
      float iconSizePixel) {
    return new IconDrawableBuilder(context).setIcon(R.string.if_add)
        .setSize(1, -1f, iconSizePixel).setColor(iconColor).build();
  }

  public static Drawable createDefaultIcon(Context context) {
    // Passes R.color.black and size 15 to createAddIcon, so the default add icon is black at 15.
    return createAddIcon(context, R.color.black, 15);
  }

  public static Drawable createSearchIcon(Context context, int iconColor,
      float iconSizePixel) {
    return new IconDrawableBuilder(context).setIcon(R.string.if_search)
        .setSize(1, -1f, iconSizePixel).setColor(iconColor).build();
  }

  public static Drawable createDefaultSearchIcon(Context context) {
    return createSearchIcon(context, R.color.c1, 18);
  }

  public static Drawable createDownloadIcon(Context context, int iconColor, int width, int height) {
    return new IconDrawableBuilder(context).setIcon(R.string.if_ad_download).setColor(iconColor)
        .setSize(1, width, height).build();

  }

  public static Drawable createViewCountIcon(Context context, int iconColor, int width, int height) {
    return new IconDrawableBuilder(context).setIcon(R.string.if_view_number).setColor(iconColor)
        .setSize(1, width, height).build();
  }

  public static Drawable createShareIcon(Context context, int color, int height) {
    return new IconDrawableBuilder(context).setIcon(R.string.if_share).setColor(color)
        .setSize(1, -1, height).build();
  }

  public static Drawable createCheckIcon(Context context, boolean isCheck, int color) {
    // The glyph depends on isCheck, while the size and the caller's color stay the same in both
    // states.
    return new IconDrawableBuilder(context).setIcon(isCheck ? R.string.if_checkon : R.string.if_ad_download)
        .setSize(1, -1, 20.4f).setColor(color).build();
  }

  public static Drawable createTabIcon(Context context, int iconRes) {
    // A StateListDrawable uses the first state set that matches, so the selected entry must be
    // added before the empty state set, which matches every state; in the other order the selected
    // color would never show.
    StateListDrawable iconWrapper = new StateListDrawable();
    iconWrapper.addState(new int[] {android.R.attr.state_selected},
        new IconDrawableBuilder(context).setIcon(iconRes).setColor(R.color.bottom_tab_selected)
            .setSize(1, -1, 20f).build());
    iconWrapper.addState(new int[] {}, new IconDrawableBuilder(context).setIcon(iconRes)
        .setColor(R.color.bottom_tab_normal).setSize(1, -1, 20f).build());
    return iconWrapper;
  }
}
