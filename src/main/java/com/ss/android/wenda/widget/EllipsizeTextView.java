/*
 * Cuts text that runs past maxLines so the line at defaultLines ends in an ellipsis and a colored
 * suffix, and records the result in truncated. The cut relies on a StaticLayout and line count for
 * the same text. setPrecomputedLayout sets them before calling setText, while the deprecated
 * setContentText builds them after the view is measured. Empty text hides the view, and other text
 * shows it.
 */
package com.ss.android.wenda.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.ss.android.article.pagenewark.R;
import com.ss.android.wenda.utils.TextLayoutUtils;

public class EllipsizeTextView extends AppCompatTextView {
    /**
     * maxLines and defaultLines both start at 4; setMaxLines resets both together.
     */
    private int maxLines;
    private int defaultLines;
    /**
     * lineCount and layout must describe the text passed to setText; only setPrecomputedLayout and
     * setContentText set them.
     */
    private int lineCount;
    private StaticLayout layout;
    private String ellipsisStr;
    protected String suffix;
    private int suffixColor;
    protected boolean truncated;

    public EllipsizeTextView(Context context) {
        super(context);
        initDefaults();
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults() {
        maxLines = 4;
        defaultLines = 4;
        // Ellipsis, suffix and color come from resources at construction; the setters replace
        // them, and the new values take effect on the next setText.
        ellipsisStr = getContext().getResources().getString(R.string.ellipsis_str);
        suffix = getContext().getResources().getString(R.string.default_suffix);
        suffixColor = getContext().getResources().getColor(R.color.suffix_color);
    }

    @Deprecated
    public void setContentText(final CharSequence text) {
        // Posted so getMeasuredWidth is known. super.setText(CharSequence) still routes through
        // the overridden two-argument setText, so the cut still happens.
        post(new Runnable() {
            @Override
            public void run() {
                int width = getMeasuredWidth();
                layout = TextLayoutUtils.createLayout(text, EllipsizeTextView.this, width);
                lineCount = layout.getLineCount();
                EllipsizeTextView.super.setText(text);
            }
        });
    }

    public void setPrecomputedLayout(CharSequence text, StaticLayout layout, int lineCount) {
        this.layout = layout;
        this.lineCount = lineCount;
        // Fields are set first because the setText override reads them.
        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
            super.setText(text, type);
        } else {
            setVisibility(VISIBLE);
            // The overridden setMaxLines stores the value without passing it on, so the limit
            // reaches the text view only here and only when it is positive.
            if (maxLines > 0) {
                super.setMaxLines(maxLines);
            }

            // Truncation needs the layout field set, which is the case once lineCount has been
            // given; text within the limit clears truncated.
            if (lineCount > maxLines) {
                truncated = true;
                // 获取第default_line - 1行开始的位置
                int lineStart = layout.getLineStart(defaultLines - 1);
                // 获取第default_line - 1行结束的位置
                int lineEnd = layout.getLineEnd(defaultLines - 1);

                int len = text.length();
                String appendStr = ellipsisStr + suffix;
                // When the cut line already ends the text, or is no longer than the ellipsis plus
                // suffix, the full text is shown. Only the text view's max lines limit it, though
                // truncated stays true.
                if (lineEnd < len && lineEnd - appendStr.length() > 0) {
                    // 计算需要截掉的字符数，至少为追加字符串的长度
                    int pos = TextLayoutUtils.getTrimLength(getPaint(), appendStr, text, lineStart, lineEnd, layout.getWidth());
                    // With lineEnd 120, a trim length of 5 and an 8-character append string, 112
                    // characters are kept and the ellipsis and suffix follow.
                    pos = lineEnd - Math.max(pos, appendStr.length());
                    if (pos < 0) {
                        pos = 0;
                    } else if (pos > text.length()) {
                        pos = text.length();
                    }
                    SpannableStringBuilder str = new SpannableStringBuilder(text.subSequence(0, pos));
                    str.append(appendStr);
                    // The color span covers only the suffix, so the ellipsis keeps the normal text
                    // color.
                    str.setSpan(new ForegroundColorSpan(suffixColor), str.length() - suffix.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    super.setText(str, type);
                } else {
                    super.setText(text, type);
                }
            } else {
                truncated = false;
                super.setText(text, type);
            }
        }
    }

    @Override
    public void setMaxLines(int maxline) {
        // Also resets defaultLines, so setDefaultLines must come after this call.
        this.maxLines = maxline;
        this.defaultLines = maxline;
    }

    public void setDefaultLines(int lines) {
        // With maxLines 4, a value of 6 or 0 falls back to 4, while 2 is kept.
        if (lines > maxLines || lines <= 0) {
            defaultLines = maxLines;
        } else {
            defaultLines = lines;
        }
    }

    public void setEllipsisStr(String ellipsis) {
        ellipsisStr = ellipsis;
    }

    public void setEllipsisStr(int resid) {
        ellipsisStr = getContext().getResources().getString(resid);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSuffix(int resid) {
        this.suffix = getContext().getResources().getString(resid);
    }

    public void setSuffixColor(int color) {
        this.suffixColor = color;
    }
}
