/*
 * Holds one tappable Me list row made of an icon, a text, a count badge and a dot badge, all set
 * by the caller.
 */
package com.ss.android.application.app.me.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSImageView;

public class MeButtonHolder extends MeViewHolder {
    private final ImageView icon;
    private final TextView text;
    private final View itemView;
    private final TextView badge;
    private final SSImageView badgeDot;

    public MeButtonHolder(View v) {
        super(v);
        this.itemView = v;
        icon = v.findViewById(R.id.me_icon);
        text = v.findViewById(R.id.me_text);
        badge = v.findViewById(R.id.badge);
        badgeDot = v.findViewById(R.id.badge_dot);
    }

    @Override
    public void bind() {
    }

    public void setText(int stringId) {
        // Resolves the string through the view's context that MeViewHolder stored.
        text.setText(context.getResources().getString(stringId));
    }

    /** A subtitle, when there is one, goes on a second line under the item's text. */
    public void setSubtitle(String subtitle) {
        // Appends to whatever text is already there, so call setText first; calling this again
        // adds another line.
        if (!TextUtils.isEmpty(subtitle)) {
            text.append("\n" + subtitle);
        }
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        itemView.setOnClickListener(onClickListener);
    }

    public void setBadge(String value) {
        // The value "##" shows the dot instead of the count badge. An empty or null value hides
        // both badges. Any other text shows in the badge and hides the dot.
        if ("##".equals(value)) {
            badge.setVisibility(View.GONE);
            badgeDot.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(value)) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(value);
            }
            badgeDot.setVisibility(View.GONE);
        }
    }

    public void setIcon(Drawable drawable) {
        // A null drawable hides the icon, and a non-null drawable shows it again.
        if (drawable == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(drawable);
        }
    }

    public void onBindItem(Context dockerContext, final int itemType) {

    }

    public void setCategory(String category) {

    }
}
