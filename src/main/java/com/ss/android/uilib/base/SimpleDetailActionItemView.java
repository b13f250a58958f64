package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A plain action button of the detail and feed bars (digg, bury, comment, share): an icon and a
 * count or label, side by side or, with VERTICAL orientation, the label under the icon. Its
 * selected state reaches both children, so state-list icons and colours follow it.
 */
public class SimpleDetailActionItemView extends LinearLayout {

    private final AppCompatImageView icon;
    private final TextView textView;
    private int textMargin;

    public SimpleDetailActionItemView(Context context) {
        this(context, null);
    }

    public SimpleDetailActionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDetailActionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centers the pair in either orientation.
        setGravity(Gravity.CENTER);
        icon = new AppCompatImageView(context);
        // The children take pressed and selected state from this view, so state-list icons and
        // text colours follow it.
        icon.setDuplicateParentStateEnabled(true);
        textView = new TextView(context);
        textView.setDuplicateParentStateEnabled(true);
        // A single line keeps a long count from wrapping and changing the bar's height.
        textView.setSingleLine(true);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public AppCompatImageView getIcon() {
        return icon;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** Text size in px. */
    public void setTextSize(int px) {
        // Unlike TextView.setTextSize(float), which takes sp, this takes raw px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** Gap in px between the icon and the text. */
    public void setTextViewMargin(int px) {
        textMargin = px;
        applyTextMargin();
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // LinearLayout's constructor can call setOrientation from an XML orientation attribute
        // before textView is assigned.
        if (textView != null) {
            applyTextMargin();
        }
    }

    private void applyTextMargin() {
        LayoutParams lp = (LayoutParams) textView.getLayoutParams();
        boolean vertical = getOrientation() == VERTICAL;
        // Example: margin 8 gives top 8 and start 0 when vertical, and top 0 and start 8 when
        // horizontal. Using the start margin keeps the gap on the icon's side in right-to-left
        // layouts.
        lp.topMargin = vertical ? textMargin : 0;
        lp.setMarginStart(vertical ? 0 : textMargin);
        // Setting the params again requests a layout, so the new margin takes effect.
        textView.setLayoutParams(lp);
    }
}
