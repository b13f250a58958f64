/*
 * Shows text that, once laid out past a line limit, is cut at the last allowed line and ends with
 * an ellipsis and a coloured, clickable link. setContent stores the full text, shows it unchanged
 * and arms a one-shot pre-draw listener. On the next frame applyCollapse reads the real layout,
 * builds the shortened SpannableString and swaps it in. Tapping the link puts the full text back.
 * The limit, link text, colour and flags are plain fields, read when the collapse runs or the link
 * is tapped, so changing them does not rebuild the text already shown.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bv.android.sdk.uilib.R;

/**
 * 设置文字最大行数后，超出部分自动折叠的文本View
 * 
 * Usage: <AutoCollapseTextView
 *            android:layout_width="match_parent"
 *            android:layout_height="wrap_content"
 *            bv:auto_collapse="true"
 *            bv:expandable="true"
 *            bv:link_color="#70d5d3"
 *            bv:link_text="@string/floating_window_readmore"
 *            android:layout_gravity="center"
 *            android:gravity="center"
 *            android:lineSpacingExtra="1dp"
 *            android:maxLines="5"
 *            android:textColor="#000000"
 *            android:textSize="13sp" />
 */

public class AutoCollapseTextView extends SSTextView implements View.OnClickListener {

    public static final String TAG = AutoCollapseTextView.class.getSimpleName();
    final String ellipsis = getResources().getString(R.string.ellipsis);
    final String readMoreText = getResources().getString(R.string.floating_window_readmore);
    final int defaultLinkColor = getResources().getColor(R.color.C7_test);
    /**
     * Line limit read only by applyCollapse; zero or below turns collapsing off.
     */
    private int maxLines;
    private boolean expandable;
    private int linkColor;
    private String linkText = readMoreText;
    private boolean autoCollapse;
    private boolean expanded = false;
    /**
     * Full text last given to setContent, restored when the link is tapped.
     */
    private CharSequence originalText;
    /**
     * Holds a plain copy of the content until applyCollapse replaces it with the cut text plus
     * link.
     */
    private SpannableString displayText;

    public AutoCollapseTextView(Context context) {
        super(context, null);
        initAttributes(context, null);
    }

    public AutoCollapseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性值
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Without XML attributes the same defaults as the XML fallbacks apply: colour from
        // C7_test, expandable and auto-collapse on, and the read-more string as the link.
        if (null != attrs) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AutoCollapseTextView);
            linkColor = attributes.getColor(R.styleable.AutoCollapseTextView_link_color, defaultLinkColor);
            expandable = attributes.getBoolean(R.styleable.AutoCollapseTextView_expandable, true);
            if (attributes.hasValue(R.styleable.AutoCollapseTextView_link_text))
                linkText = attributes.getString(R.styleable.AutoCollapseTextView_link_text);
            autoCollapse = attributes.getBoolean(R.styleable.AutoCollapseTextView_auto_collapse, true);
            attributes.recycle();
        } else {
            linkColor = defaultLinkColor;
            expandable = true;
            linkText = readMoreText;
            autoCollapse = true;
        }

        if (autoCollapse) {
            // Removing first keeps the listener from being registered twice on the same observer.
            AutoCollapseTextView.this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            AutoCollapseTextView.this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Only records the limit for applyCollapse; super is not called, so TextView itself does
        // not clip to this many lines and the collapse step decides what is shown.
        this.maxLines = maxlines;
    }

    /**
     * 超出行数后是否可扩展
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * 设置超出部分替换文字
     */
    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    /**
     * 设置是否自动折叠
     */
    public void setAutoCollapse(boolean autoCollapse) {
        this.autoCollapse = autoCollapse;
    }

    /**
     * 设置文字内容
     */
    public void setContent(CharSequence text) {
        originalText = text;
        displayText = new SpannableString(text);
        // The full text is on screen now, so the state starts as expanded.
        expanded = true;
        // Each new content re-arms the listener, because the listener removes itself after one
        // run.
        if (autoCollapse) {
            AutoCollapseTextView.this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            AutoCollapseTextView.this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
        setText(originalText);
    }

    /**
     * 绘制前测量是否超出行数，然后截断文字
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {@Override
    public boolean onPreDraw() {
        // Runs once per arming: the setText inside applyCollapse starts another layout and draw,
        // which would otherwise collapse the already shortened text again.
        AutoCollapseTextView.this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        // Returning false cancels this frame so the uncut text is not drawn; the new text is drawn
        // on the next pass.
        return applyCollapse();
    }
    };

    /**
     * Cuts the laid-out text at the end of line maxLines − 1 (zero-based) and appends the ellipsis
     * and link; returns false when it replaced the text and true when it left it.
     */
    private boolean applyCollapse() {
        final int length = getLineCount();
        if (maxLines > 0 && maxLines < length) {
            try {
                String lastwords = ellipsis + linkText;
                float width = measureTextWidth(getPaint(), lastwords);
                CharSequence truncated = null;
                // When the last kept line has no room left for the ellipsis and link, that many
                // characters are cut from its end; the count is in characters, not width. Example:
                // if the line ends at offset 300 and lastwords is 12 characters, 288 characters
                // stay. A line shorter than that gives a negative end, and the exception lands in
                // the catch below.
                if (getLayout().getLineRight(maxLines - 1) + width >= getLayout().getWidth()) {
                    truncated = getText().subSequence(0, getLayout().getLineEnd(maxLines - 1) - lastwords.length());
                } else {
                    truncated = getText().subSequence(0, getLayout().getLineEnd(maxLines - 1));
                }
                // A trailing line break would push the ellipsis and link onto a line of their own.
                if (truncated.length() > 0 && truncated.charAt(truncated.length() - 1) == '\n') {
                    truncated = truncated.subSequence(0, truncated.length() - 1);
                }
                displayText = new SpannableString(truncated + lastwords);
                // The span starts after the ellipsis, so only the link text is coloured and
                // clickable.
                final int start = truncated.length() + ellipsis.length();
                final int end = displayText.length();
                displayText.setSpan(new ClickableSpan() {@Override
                public void onClick(View widget) {
                    // Shows the full original text; with expandable off the tap does nothing.
                    if (expandable) showCollapsed();
                }@Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the link colour but drops the underline ClickableSpan draws by
                    // default.
                    ds.setUnderlineText(false);
                }
                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                displayText.setSpan(new ForegroundColorSpan(linkColor), start, end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                setText(displayText);
                // ClickableSpan only receives taps when a LinkMovementMethod is set.
                setMovementMethod(new LinkMovementMethod());
                // Hides the highlight TextView paints behind a pressed link.
                setHighlightColor(getResources().getColor(android.R.color.transparent));
            } catch (Exception e) {
                // Any failure leaves the uncut text and lets this frame draw.
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    private void showExpanded() {
        setText(displayText);
    }

    private void showCollapsed() {
        setText(originalText);
    }

    private float measureTextWidth(TextPaint paint, String text) {
        // Adds up the advance of each character of text in the given paint.
        float[] _widths = new float[text.length()];
        paint.getTextWidths(text, _widths);
        float textWidth = 0f;
        for (float w : _widths) {
            textWidth += w;
        }
        return textWidth;
    }

    @Override
    public void onClick(View v) {
        // The first call after setContent shows the full text; the next shows displayText, which
        // after a collapse is the cut text with its link.
        if (expanded) {
            expanded = false;
            showCollapsed();
        } else {
            expanded = true;
            showExpanded();
        }
    }
}
