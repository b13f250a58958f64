/*
 * Holds the container, badge, icon-font image and label of an icon cell, with no logic.
 */
package com.ss.android.application.article.feed.cell;

import android.view.View;
import android.widget.TextView;

import com.ss.android.iconfont.IconFontImageView;

public class IconCellViews {
    public View container;
    public View badge;
    public IconFontImageView iconView;
    public TextView label;
}
