/*
 * Keeps the text inside a maximum number of lines with a trailing "..." on every API level. From
 * API 11 on, it relies on the text view's own end truncation, which is set in the constructor and
 * set again before each draw. Below API 11 it turns that truncation off and records the full text
 * in onTextChanged. On the next draw after a text or line-limit change, it cuts the text by hand
 * using StaticLayout measurements and tells listeners whenever the truncated state flips.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }

    /**
     * Set by a text or max-lines change and cleared by ellipsizeText(), so the hand truncation
     * runs once per change rather than on every draw.
     */
    private boolean needsEllipsize;
    private boolean ellipsized;
    /**
     * True only while ellipsizeText() writes the shortened text, so onTextChanged does not store
     * the shortened string as the new original.
     */
    private boolean settingText;
    private String originalText;

    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();

    /**
     * -1 means no line limit has been set, and ellipsizeText() then shows the original text
     * unchanged.
     */
    private int maxLines = -1;

    private float lineSpacingMultiplier = 1f;
    private float lineSpacingExtra = 0f;

    public EllipsizingTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyEllipsizeMode();
    }

    private void applyEllipsizeMode() {
        if(Build.VERSION.SDK_INT < 11) {
            super.setEllipsize(null);
        }
        else {
            super.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Ignores every caller, so the mode chosen by applyEllipsizeMode() and onDraw() stays in
     * force.
     */
    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // the ellipsize mode is managed by this view itself
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        // getMaxLines() returns this copy, and ellipsizeText() reads the limit through
        // getMaxLines().
        this.maxLines = maxLines;
        this.needsEllipsize = true;
    }

    @Override
    public int getMaxLines() {
        return this.maxLines;
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        // The spacing is stored for createLayout(), which truncates by hand only below API 11;
        // the text view itself takes it on every level.
        if(Build.VERSION.SDK_INT < 11) {
            this.lineSpacingExtra = add;
            this.lineSpacingMultiplier = mult;
        }
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
            final int after) {
        super.onTextChanged(text, start, before, after);

        if(Build.VERSION.SDK_INT < 11) {
            if(!this.settingText) {
                this.originalText = text.toString();
                this.needsEllipsize = true;
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if(Build.VERSION.SDK_INT < 11) {
            if(this.needsEllipsize) {
                // Built-in truncation is switched off before the hand cut, so only the hand-cut
                // text with its "..." is shown.
                super.setEllipsize(null);
                ellipsizeText();
            }
        }
        else {
            super.setEllipsize(TextUtils.TruncateAt.END);
        }

        super.onDraw(canvas);
    }

    private void ellipsizeText() {
        final int maxLines = getMaxLines();
        boolean ellipsized = false;
        String newText = this.originalText;

        if(maxLines != -1) {
            Layout layout = createLayout(newText);

            // Example with maxLines 2 and a 3-line layout: the text is cut at the end offset of
            // line index 1 and trimmed. If appending "..." pushes it back to 3 lines, whole words
            // are dropped from the last space until it fits. A remainder with no space left is
            // kept even if it still overflows.
            if(layout.getLineCount() > maxLines) {

                newText = this.originalText.substring(0, layout.getLineEnd(maxLines - 1)).trim();

                while(createLayout(newText + "...").getLineCount() > maxLines) {
                    final int lastSpace = newText.lastIndexOf(' ');

                    if(lastSpace == -1) {
                        break;
                    }

                    newText = newText.substring(0, lastSpace);
                }

                newText += "...";
                ellipsized = true;
            }
        }

        // setText runs only when the result differs, and settingText is lowered in finally, so an
        // exception from setText cannot leave it raised.
        if(!newText.equals(getText())) {
            this.settingText = true;

            try {
                setText(newText);
            }
            finally {
                this.settingText = false;
            }
        }

        this.needsEllipsize = false;

        // Listeners hear only transitions, so a redraw that gives the same result notifies nobody.
        if(ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for(EllipsizeListener listener : this.listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    /**
     * Measures against the content width (view width minus horizontal padding) with the stored
     * spacing, so the result depends on the view already having a width.
     */
    private Layout createLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                                Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier,
                                this.lineSpacingExtra, false);
    }
}
