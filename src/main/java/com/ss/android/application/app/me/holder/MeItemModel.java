/*
 * Holds the data for one Me list row: text and icon resources, the view type the adapter uses,
 * visibility and selection flags, and optional title and subtitle. getIcon resolves the icon when
 * it is asked for.
 */
package com.ss.android.application.app.me.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class MeItemModel {
    private final int iconResId;
    public final int textResId;
    public final int iconDrawableResId;
    public boolean visible = true;
    public boolean selected;
    public String title;
    public int type;
    public String subtitle;
    protected Drawable iconDrawable;
    private boolean useVectorDrawable = false;
    /**
     * These static slots are shared by every item. MeExpandHolder stores expand positions in them
     * according to the thumbnail style.
     */
    public static MeExpandItemModel selectedIcon;
    public static MeExpandItemModel defaultIcon;

    public MeItemModel(
            int iconResId,
            int textResId,
            int iconDrawableResId,
            boolean useVectorDrawable) {
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.iconDrawableResId = iconDrawableResId;
        // The third argument is the row's layout, which the adapter uses as its view type.
        this.type = iconDrawableResId;
        iconDrawable = null;
        this.useVectorDrawable = useVectorDrawable;
    }

    public MeItemModel(Drawable drawable, int textResId,
                       int iconDrawableResId, String title, String subtitle, int type) {
        // This constructor has no icon resource, so getIcon returns the given drawable, or null if
        // it is null.
        this.iconResId = 0;
        this.textResId = textResId;
        this.iconDrawableResId = iconDrawableResId;
        this.iconDrawable = drawable;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public MeItemModel(
            int iconResId,
            int textResId,
            int iconDrawableResId) {
        this(iconResId, textResId, iconDrawableResId, false);
    }

    /**
     * A preset drawable wins. Otherwise a positive resource id is loaded as a vector drawable or a
     * normal drawable, and 0 or a negative id gives null. Nothing is cached, so each call loads a
     * new drawable.
     */
    public Drawable getIcon(Context context) {
        if (iconDrawable != null) {
            return iconDrawable;
        }
        if (iconResId > 0) {
            if (useVectorDrawable) {
                return VectorDrawableCompat.create(context.getResources(), iconResId, null);
            }
            // From Lollipop on, Context.getDrawable is used; older versions fall back to
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getDrawable(iconResId);
            }
            return context.getResources().getDrawable(iconResId);
        } else {
            return null;
        }
    }
}
