/*
 * Text view that cuts long text to fit a width worked out from maxEms and ends it with an ellipsis
 * plus a colored "unfold" label. setText measures each character with the view's paint, keeps the
 * prefix that fits, and copies the foreground color spans that end well before the appended label.
 * It stores the untruncated text so setTruncateEnabled can reapply it. A listener hears only when
 * the truncated state flips.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.uilib.base.SSTextView;

public class CommentContentTextView extends SSTextView {
    private final String ellipsisText;
    private final String unfoldText;
    private final int unfoldColor;
    /**
     * Set once in the constructor from maxEms as it stands then, so a later setMaxEms call does
     * not change it.
     */
    private final int availableWidth;

    private int maxEms;
    private boolean ellipsized;
    private EllipsisStatusListener ellipsisListener;
    private boolean truncateEnabled = true;
    private CharSequence originalText;

    public CommentContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ellipsisText = context.getString(R.string.ellipsis) + " ";
        unfoldText = context.getString(R.string.detail_unfold_read_txt);
        unfoldColor = context.getResources().getColor(com.ss.android.article.pagenewark.R.color.c7);
        int unfoldWidth = measureTextWidth(this, ellipsisText + unfoldText);
        // maxEms here is whatever the super constructor passed to setMaxEms, or 0 if it made no
        // such call. Example: 10 ems with "m" at 20px gives 200, and with a 60px suffix, 140px
        // remain for text.
        availableWidth = maxEms * measureTextWidth(this, "m") - unfoldWidth;
    }

    @Override
    public void setMaxEms(int maxems) {
        super.setMaxEms(maxems);
        this.maxEms = maxems;
    }

    /**
     * Adds the per-character widths and rounds up, so fractional widths never undercount; null
     * text gives 0.
     */
    static int measureTextWidth(TextView textView, String text) {
        int width = 0;
        if (text != null) {
            Paint paint = textView.getPaint();
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            float textWidth = 0;
            for (float w : widths) {
                textWidth += w;
            }
            width = (int) Math.ceil(textWidth);
        }
        return width;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        boolean isEllipsizedNow = false;
        // During the super constructor truncateEnabled is still false, since field initializers
        // run after super returns, so text set from XML goes straight through.
        if (!truncateEnabled || isInEditMode()) {
            super.setText(text, type);
        } else {
            originalText = text;
            Paint textPaint = getPaint();
            float[] widths = new float[text.length()];
            textPaint.getTextWidths(text.toString(), widths);
            float textWidth = 0;
            // Index of the first character that no longer fits
            int idx = 0;
            for (float w : widths) {
                textWidth += w;
                // Example: with 30px characters and 140px available, the totals run 30, 60, 90,
                // 120, 150, so idx stops at 4 and four characters are kept.
                if (textWidth > availableWidth) {
                    break;
                }
                idx++;
            }
            if (idx == widths.length) {
                super.setText(text, type);
            } else {
                SpannableString newSpan = new SpannableString(text.toString().substring(0, idx).trim() +
                        ellipsisText + unfoldText);
                if (text instanceof SpannedString) {
                    SpannedString span = (SpannedString)text;
                    ForegroundColorSpan[] colorSpans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
                    int keptTextLength = ellipsisText.length() + unfoldText.length();
                    for (ForegroundColorSpan colorSpan : colorSpans) {
                        int s = span.getSpanStart(colorSpan);
                        int e = span.getSpanEnd(colorSpan);
                        int f = span.getSpanFlags(colorSpan);
                        if(s!=-1){
                            int newLength = newSpan.length();
                            // Keeps a span only when its end e is at most
                            // newLength-1-keptTextLength, so it ends inside the kept prefix and
                            // away from the suffix. The span keeps its original offsets.
                            if(newLength-1-e>=keptTextLength){
                                newSpan.setSpan(colorSpan, s, e, f);
                            }
                        }
                    }
                }
                newSpan.setSpan(new ForegroundColorSpan(unfoldColor),
                        newSpan.length() - unfoldText.length(), newSpan.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                super.setText(newSpan, type);
                isEllipsizedNow = true;
            }

            // The listener is called only when the state changes, not on every setText.
            if (isEllipsizedNow != ellipsized) {
                ellipsized = isEllipsizedNow;
                if (ellipsisListener != null) {
                    ellipsisListener.onEllipsisStatusChanged(this, ellipsized);
                }
            }
        }
    }

    public void setOnEllipsisStatusChangeListener(EllipsisStatusListener listener) {
        ellipsisListener = listener;
    }

    /**
     * When the mode flips and the view shows something other than the stored text, setting that
     * text again runs it through the new mode, giving either the full text or a fresh cut.
     */
    public void setTruncateEnabled(boolean isTruncateEnabled) {
        if (truncateEnabled != isTruncateEnabled) {
            truncateEnabled = isTruncateEnabled;
            if (originalText != null && !originalText.equals(getText())) {
                setText(originalText);
            }
        }
    }

    /**
     * Told whether the text now ends in the ellipsis and unfold label.
     */
    public interface EllipsisStatusListener {
        void onEllipsisStatusChanged(TextView view, boolean ellipsized);
    }
}
