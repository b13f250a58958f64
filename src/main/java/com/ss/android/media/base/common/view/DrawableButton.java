/*
 * A view that draws one line of text with optional drawables on its left, right, top and bottom.
 * The constructor reads the attributes once and sets up the paint and font metrics. onMeasure
 * shortens the text with an ellipsis to fit the width left after padding and the side drawables,
 * and computes a content box. onLayout places that box by gravity and works out the offsets of the
 * middle slot that holds the text. onDraw draws every piece relative to the box, and state changes
 * are passed to stateful drawables.
 */
package com.ss.android.media.base.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ss.android.media.R;
import com.ss.android.media.util.MathUtils;
import com.ss.android.uilib.util.ViewUtils;

public class DrawableButton extends View{
	
    /**
     * Used only to read the styled attributes.
     */
    private Context context;
    
//  attrs
    private Drawable drawableLeft;
    private Drawable drawableRight;
    private Drawable drawableTop;
    private Drawable drawableBottom;
    private int drawablePadding;
    private String text;
    private int textSize;
    private ColorStateList textColor;
    /**
     * The default centers the content both horizontally and vertically.
     */
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
    private int minWidth;
    private int minHeight;
    
//    inner values
    private Paint textPaint;
    private FontMetricsInt fontMetrics;
    /**
     * The text actually drawn, rebuilt in each onMeasure. It may be shortened with an ellipsis,
     * while text keeps the full value.
     */
    private String layoutText;
    /**
     * Width in pixels of the ellipsis character at the current text size.
     */
    private int ellipsisWidth;
    private boolean hasIcon = false;
    /**
     * True when the text attribute is absent or empty. It drops the drawablePadding gaps and makes
     * the view square in onMeasure.
     */
    private boolean textEmpty = true;
    
    /**
     * Size of the box holding the drawables, gaps and text, without padding; set in onMeasure and
     * read in onLayout and onDraw.
     */
    private int contentWidth;
    private int contentHeight;
    private int textWidth;
    private int textHeight;
    /**
     * Size of the middle slot between the side drawables, where the text sits.
     */
    private int innerWidth;
    private int innerHeight;
    /**
     * Top-left corner of the content box inside the view, set in onLayout.
     */
    private int contentLeft;
    private int contentTop;
    /**
     * Offsets of the middle slot from the content box's top-left, set in onLayout.
     */
    private int topInset;
    private int leftInset;

    public DrawableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadAttributes(attrs);
        initPaint();
    }
    
    private void initPaint() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // textSize stays 0 when the txtSize attribute is absent, because loadAttributes only
        // visits attributes that are present.
        textPaint.setTextSize(textSize);
        if(textColor != null) {
            // Only the default color of the list is applied; drawableStateChanged updates only the
            // drawables, not the text color.
            textPaint.setColor(textColor.getDefaultColor());
        }
        // Metrics are cached once at this size and give the text height and baseline in onMeasure
        // and onDraw.
        fontMetrics = textPaint.getFontMetricsInt();
        ellipsisWidth = MathUtils.toInt(textPaint.measureText(String.valueOf('\u2026')));
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableButton, 0, 0);
        // Only attributes present in the XML are visited, so fields for absent ones keep their
        // initial values.
        final int indexCount = a.getIndexCount();
        for(int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if(attr == R.styleable.DrawableButton_drawableLeft) {
                drawableLeft = a.getDrawable(attr);
                // Bounds are the intrinsic size at the origin, and onDraw positions the drawable
                // by translating the canvas. The callback lets it request redraws, which
                // verifyDrawable accepts.
                drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                drawableLeft.setCallback(this);
            } else if(attr == R.styleable.DrawableButton_drawableRight) {
                drawableRight = a.getDrawable(attr);
                drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                drawableRight.setCallback(this);
            } else if(attr == R.styleable.DrawableButton_drawableTop) {
                drawableTop = a.getDrawable(attr);
                drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
                drawableTop.setCallback(this);
            } else if(attr == R.styleable.DrawableButton_drawableBottom) {
                drawableBottom = a.getDrawable(attr);
                drawableBottom.setBounds(0, 0, drawableBottom.getIntrinsicWidth(), drawableBottom.getIntrinsicHeight());
                drawableBottom.setCallback(this);
            } else if(attr == R.styleable.DrawableButton_text) {
                text = (String) a.getText(attr);
                textEmpty = (text == null) || (text.length() == 0);
            } else if(attr == R.styleable.DrawableButton_drawablePadding) {
                drawablePadding = a.getDimensionPixelSize(attr, 0);
            } else if(attr == R.styleable.DrawableButton_textColor) {
                textColor = a.getColorStateList(attr);
            } else if(attr == R.styleable.DrawableButton_txtSize) {
                textSize = a.getDimensionPixelSize(attr, 24);
            } else if (attr == R.styleable.DrawableButton_minWidth) {
                minWidth = a.getDimensionPixelSize(attr, 0);
            } else if(attr == R.styleable.DrawableButton_minHeight) {
                minHeight = a.getDimensionPixelSize(attr, 0);
            }
        }
        a.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

//        width and height with padding
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width, the available width is Integer.MAX_VALUE, so in practice the
        // text is not shortened.
        int desiredWidth = Integer.MAX_VALUE;
        if(widthMode != MeasureSpec.UNSPECIFIED)
            desiredWidth = widthSize;
        
//        inner variables in width and height without padding
        textWidth = 0;
        textHeight = 0;
        innerWidth = 0;
        innerHeight = 0;
        
        // Horizontal space used by padding and the side drawables, with a gap only when there is
        // text. Padding of 10 and 10, a 24-wide left drawable and a gap of 8 give 52.
        int overHead = getPaddingLeft() + getPaddingRight();
        if(drawableLeft != null) {
            if(!textEmpty)
                overHead += drawablePadding;
            overHead += drawableLeft.getIntrinsicWidth();
        }
        if(drawableRight != null) {
            if(!textEmpty)
                overHead += drawablePadding;
            overHead += drawableRight.getIntrinsicWidth();
        }
        int padding = overHead;
        desiredWidth -= padding;
        // The result goes into the shared ViewUtils.ellipsisResult, so it is read straight after
        // the call.
        ViewUtils.ellipsize(text, desiredWidth, textPaint, ellipsisWidth, ViewUtils.ellipsisResult);
        layoutText = ViewUtils.ellipsisResult.text;
        textWidth = ViewUtils.ellipsisResult.width;

        // The middle slot is as wide as the wider of the text and the top and bottom drawables.
        innerWidth += textWidth;
        if(drawableTop != null) {
            innerWidth = Math.max(innerWidth, drawableTop.getIntrinsicWidth());
        }
        if(drawableBottom != null) {
            innerWidth = Math.max(innerWidth, drawableBottom.getIntrinsicWidth());
        }
        // totalWidth includes padding, and contentWidth removes the left and right padding. With
        // the 52 above and text 100 wide, contentWidth is 32 + 100 = 132.
        int totalWidth = padding + innerWidth;
//        contentWidth, contentHeight without padding
        contentWidth = totalWidth - getPaddingLeft() - getPaddingRight();
        
        overHead = getPaddingTop() + getPaddingBottom();
        if(drawableTop != null) {
            if(!textEmpty)
                overHead += drawablePadding;
            overHead += drawableTop.getIntrinsicHeight();
        }
        if(drawableBottom != null) {
            if(!textEmpty)
                overHead += drawablePadding;
            overHead += drawableBottom.getIntrinsicHeight();
        }
        padding = overHead;
        
        // Ascent is negative, so descent - ascent is the full line height; empty text takes no
        // height.
        textHeight = textEmpty ? 0 : (fontMetrics.descent - fontMetrics.ascent);
        innerHeight = textHeight;
        if(drawableLeft != null) {
            innerHeight = Math.max(innerHeight, drawableLeft.getIntrinsicHeight());
        }
        if(drawableRight != null) {
            innerHeight = Math.max(innerHeight, drawableRight.getIntrinsicHeight());
        }
        int totalHeight = padding + innerHeight;
        contentHeight = totalHeight - getPaddingBottom() - getPaddingTop();
        
        int mw, mh;
        // resolveSize keeps an EXACTLY size and caps the measured size at an AT_MOST limit. The
        // minimum width and height below can still exceed either.
        int width = resolveSize(totalWidth, widthMeasureSpec);
        int height = resolveSize(totalHeight, heightMeasureSpec);
        mw = Math.max(minWidth, width);
        mh = Math.max(minHeight, height);
        //            without text, width and height are made equal
        if(textEmpty) {
            // With no text the view is made square on its larger side, so 40 x 48 becomes 48 x 48.
            mw = mh = Math.max(mw, mh);
        }
        setMeasuredDimension(mw, mh);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        // LEFT is tested before RIGHT and CENTER_HORIZONTAL; if none matches, the box starts at
        // the left padding.
        if((gravity & Gravity.LEFT) == Gravity.LEFT) {
            contentLeft = getPaddingLeft();
        } else if((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            contentLeft = w - contentWidth - getPaddingRight();
        } else if((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            // Centering uses the full width and ignores padding. With w=200 and contentWidth=132,
            // contentLeft is 34.
            contentLeft = (w - contentWidth) / 2;
        } else {
            contentLeft = getPaddingLeft();
        }
        if((gravity & Gravity.TOP) == Gravity.TOP) {
            contentTop = getPaddingTop();
        } else if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            contentTop = h - contentHeight - getPaddingBottom();
        } else if((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            contentTop = (h - contentHeight) / 2;
        } else {
            contentTop = getPaddingTop();
        }
        
        // The middle slot starts below the top drawable, plus the gap when there is text.
        topInset = 0;
        if(drawableTop != null) {
            topInset += drawableTop.getIntrinsicHeight();
            if(!textEmpty) {
                topInset += drawablePadding;
            }
        }
        // The middle slot starts after the left drawable, plus the gap when there is text.
        leftInset = 0;
        if(drawableLeft != null) {
            leftInset += drawableLeft.getIntrinsicWidth();
            if(!textEmpty) {
                leftInset += drawablePadding;
            }
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable d = getBackground();
        if(d != null) {
            // Keeps the background stretched over the whole view after a resize.
            d.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes the view's state, such as pressed, to each stateful side drawable.
        int[] state = getDrawableState();
        if (state != null) {
            if(drawableLeft != null && drawableLeft.isStateful()) {
                drawableLeft.setState(state);
            }
            if(drawableRight != null && drawableRight.isStateful()) {
                drawableRight.setState(state);
            }
            if(drawableTop != null && drawableTop.isStateful()) {
                drawableTop.setState(state);
            }
            if(drawableBottom != null && drawableBottom.isStateful()) {
                drawableBottom.setState(state);
            }
        }
    }
    
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the side drawables lets their invalidation requests redraw this view.
        boolean verified = ((who == drawableLeft) || (who == drawableRight)
                || (who == drawableTop) || (who == drawableBottom));
        return verified ? true : super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(contentLeft, contentTop);
        if(drawableLeft != null) {
            canvas.save();
            // The left drawable sits at x=0 of the box and is centered vertically on the middle
            // slot.
            canvas.translate(0, topInset + (innerHeight - drawableLeft.getIntrinsicHeight()) / 2);
            drawableLeft.draw(canvas);
            canvas.restore();
        }
        if(drawableRight != null) {
            canvas.save();
            // The right drawable sits against the right edge of the content box.
            canvas.translate(contentWidth - drawableRight.getIntrinsicWidth(), topInset + (innerHeight - drawableRight.getIntrinsicHeight()) / 2);
            drawableRight.draw(canvas);
            canvas.restore();
        }
        if(drawableTop != null) {
            canvas.save();
            canvas.translate(leftInset + (innerWidth - drawableTop.getIntrinsicWidth()) / 2, 0);
            drawableTop.draw(canvas);
            canvas.restore();
        }
        if(drawableBottom != null) {
            canvas.save();
            // The bottom drawable sits against the bottom edge of the content box.
            canvas.translate(leftInset + (innerWidth - drawableBottom.getIntrinsicWidth()) / 2, contentHeight - drawableBottom.getIntrinsicHeight());
            drawableBottom.draw(canvas);
            canvas.restore();
        }
        
        if(!TextUtils.isEmpty(layoutText)) {
            // The text is centered in the middle slot, and subtracting ascent turns the top of the
            // line into the baseline. With ascent -20, descent 5, innerHeight 32 and topInset 0,
            // the top is 3 and the baseline is 23.
            canvas.drawText(layoutText, leftInset + (innerWidth - textWidth) / 2,
                    topInset + (innerHeight - textHeight) / 2 - fontMetrics.ascent, textPaint);
        }

        canvas.restore();
    }
    
    public Drawable getDrawableLeft() {
        return drawableLeft;
    }

    public Drawable getDrawableRight() {
        return drawableRight;
    }

    public Drawable getDrawableTop() {
        return drawableTop;
    }

    public Drawable getDrawableBottom() {
        return drawableBottom;
    }

    public String getText() {
        return text;
    }

    public int getGravity() {
        return gravity;
    }

    public int getDrawablePadding() {
        return drawablePadding;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }
    
    public void setTextBold(boolean isBold) {
        if (textPaint != null) {
            // Only the paint changes here, so the new weight shows at the next draw, and the
            // measured width changes at the next measure.
            textPaint.setFakeBoldText(isBold);
        }
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }
    
}
