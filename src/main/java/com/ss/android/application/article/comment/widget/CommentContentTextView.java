/*
 * Shortens long comment text to a prefix, an ellipsis and a coloured unfold label, so the result
 * fits a width budget. The budget is computed once in the constructor: the em limit times the
 * width of "m", minus the width of the suffix. setText adds up per-character widths until the
 * running total passes the budget, keeps that prefix, and copies over colour spans that end well
 * before the suffix. A listener hears only when the shortened state flips. setCollapseEnabled
 * re-runs setText on the stored full text.
 */
package com.ss.android.application.article.comment.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSTextView;

public class CommentContentTextView extends SSTextView {

    public CommentContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEllipsisText = context.getString(R.string.ellipsis) + " ";
        mUnfoldText = context.getString(R.string.detail_unfold_read_txt);
        mEllipsisColor = context.getResources().getColor(R.color.c7);

        int unfoldTextWidth = measureTextWidth(this, mEllipsisText + mUnfoldText);
        // mMaxEms is read here, so it must already be set during super construction (for example
        // maxEms from XML), or the budget goes negative. Example: 20 ems, "m" of 30 px and a
        // suffix of 150 px give 20*30-150 = 450 px. setMaxEms does not recompute this later.
        mAvailableWidth = mMaxEms * measureTextWidth(this, "m") - unfoldTextWidth;
    }

    @Override
    public void setMaxEms(int ems) {
        super.setMaxEms(ems);
        mMaxEms = ems;
    }

    @Override
    public int getMaxEms() {
        // Below API 16 the framework has no getMaxEms, so the cached value is returned there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return super.getMaxEms();
        }
        return mMaxEms;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Calls made from inside the super constructor take the else branch, because the field
        // initializer of mCollapseEnabled only runs after super returns.
        if (mCollapseEnabled && !isInEditMode()) {
            if (text == null) {
                text = "";
            }
            mOriginalText = text;
            boolean textTooLong = false;
            Paint paint = getPaint();
            float[] textWidths = new float[text.length()];
            paint.getTextWidths(text.toString(), textWidths);
            int count = 0;
            float sum = 0;
            // count stops at the first character whose width pushes the sum past the budget, so
            // that character is not kept. With 100 px characters and a 450 px budget, the sum hits
            // 500 at index 4, which keeps 4 characters. Empty text leaves count equal to the
            // length.
            for (; count < textWidths.length; count++) {
                sum += textWidths[count];
                if (sum > mAvailableWidth) {
                    break;
                }
            }
            if (count == textWidths.length) {
                super.setText(mOriginalText, type);
            } else {
                SpannableString spannableString = new SpannableString(
                        mOriginalText.toString().substring(0, count).trim() + mEllipsisText + mUnfoldText);
                if (mOriginalText instanceof SpannedString) {
                    SpannedString originalSpannedString = (SpannedString) mOriginalText;
                    ForegroundColorSpan[] spans = originalSpannedString.getSpans(0, originalSpannedString.length(),
                            ForegroundColorSpan.class);
                    int length = mEllipsisText.length() + mUnfoldText.length();
                    for (ForegroundColorSpan span : spans) {
                        int start = originalSpannedString.getSpanStart(span);
                        int end = originalSpannedString.getSpanEnd(span);
                        int flags = originalSpannedString.getSpanFlags(span);
                        // This keeps a span only if it ends at least one character before the end
                        // of the trimmed prefix. Spans that would run into the truncation point or
                        // the suffix are dropped.
                        if (start != -1 && spannableString.length() - 1 - end >= length) {
                            spannableString.setSpan(span, start, end, flags);
                        }
                    }
                }
                // Only the unfold label gets the colour; the ellipsis keeps the normal text
                // colour.
                spannableString.setSpan(new ForegroundColorSpan(mEllipsisColor),
                        spannableString.length() - mUnfoldText.length(),
                        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                super.setText(spannableString, type);
                textTooLong = true;
            }

            // The listener fires only when the state changes, not on every setText.
            if (textTooLong != mEllipsized) {
                mEllipsized = textTooLong;
                if (mEllipsisListener != null) {
                    mEllipsisListener.onEllipsisStatusChanged(this, mEllipsized);
                }
            }
        } else {
            mOriginalText = text;
            super.setText(text, type);
        }
    }

    public void setOnEllipsisStatusChangeListener(EllipsisStatusListener listener) {
        mEllipsisListener = listener;
    }

    public interface EllipsisStatusListener {

        void onEllipsisStatusChanged(TextView textView, boolean ellipsized);
    }

    private CharSequence mOriginalText;

    private int mMaxEms;

    private int mAvailableWidth;

    private boolean mEllipsized;

    private final String mEllipsisText;

    private final String mUnfoldText;

    private final int mEllipsisColor;

    private EllipsisStatusListener mEllipsisListener;

    /**
     * Adds up the per-character advance widths from the view's paint and rounds up to whole
     * pixels. Null text gives 0.
     */
    static int measureTextWidth(TextView textView, String text) {
        if (text == null) {
            return 0;
        }
        float sum = 0;
        Paint paint = textView.getPaint();
        float[] textWidths = new float[text.length()];
        paint.getTextWidths(text, textWidths);
        for (float width : textWidths) {
            sum += width;
        }
        return (int) Math.ceil(sum);
    }

    /**
     * Defaults to true once construction finishes; see the note in setText about calls made during
     * super construction.
     */
    private boolean mCollapseEnabled = true;

    public void setCollapseEnabled(boolean collapseEnabled) {
        if (mCollapseEnabled != collapseEnabled) {
            mCollapseEnabled = collapseEnabled;
            // getText returns the displayed, possibly shortened, text. The full text is re-applied
            // only when it differs from what is displayed, so the new mode gets rebuilt from the
            // original.
            if (mOriginalText != null && !mOriginalText.equals(getText())) {
                setText(mOriginalText);
            }
        }
    }
}
