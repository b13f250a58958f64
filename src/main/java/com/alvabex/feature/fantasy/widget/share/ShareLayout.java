package com.alvabex.feature.fantasy.widget.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with one button per share target; a tap names the target to the listener.
 */
public class ShareLayout extends LinearLayout {
    private ShareItemClickListener listener;

    public ShareLayout(Context context) {
        this(context, null);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // One button per platform, in SharePlatformManager's order; the tag carries the platform
        // name.
        for (final SharePlatform platform : SharePlatformManager.getPlatforms()) {
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setText(platform.getLabelRes());
            item.setCompoundDrawablesWithIntrinsicBounds(0, platform.getIconRes(), 0, 0);
            item.setTag(platform.getPlatformName());
            // The listener is read on each tap, so it may be set after inflation; without one taps
            // do nothing.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareItemClick(platform.getPlatformName());
                    }
                }
            });
            // Width 0 with weight 1 gives every target an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnShareItemClickListener(ShareItemClickListener listener) {
        this.listener = listener;
    }
}
