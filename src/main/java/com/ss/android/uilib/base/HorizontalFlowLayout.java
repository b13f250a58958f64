/*
 * Arranges children in rows that wrap when the next child would pass the available width, and can
 * cap the number of rows. onMeasure measures each child and keeps a running right edge and row
 * top, storing each child's corner in its FlowLayoutParams. It sizes the layout to the widest row
 * and the total row height, and onLayout only places children at the stored corners. Children past
 * the row limit are set to GONE with their former visibility recorded, then restored at the start
 * of the next measure pass, so the limit is applied afresh each pass. An orientation other than
 * vertical swaps the two axes throughout.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import com.bv.android.sdk.uilib.R;

/**
 * 流式布局：子视图按行排列，超出宽度时换行，可限制最大行数
 */
public class HorizontalFlowLayout extends ViewGroup {
    /**
     * Per-child params that read their own spacing attributes (defaults 20 and 15 px) and hold the
     * corner that onMeasure writes and onLayout reads.
     */
    public static class FlowLayoutParams extends ViewGroup.LayoutParams{
        private int xPosition;
        private int yPosition;
        private int horizontalSpacing=20;
        private int verticalSpacing=15;

        public FlowLayoutParams(int w, int h) {
            super(w, h);
        }
        public FlowLayoutParams(Context c,AttributeSet attrs){
            super(c,attrs);
            readAttributes(c, attrs);
        }
        /**
         * Copies the source size only; the spacing keeps the 20 and 15 defaults and the corner
         * stays at 0.
         */
        public FlowLayoutParams(LayoutParams source){
            super(source);
        }

        private void readAttributes(Context contex,AttributeSet attrs){
            TypedArray a = contex.obtainStyledAttributes(attrs, R.styleable.HorizontalFlowLayout);
            //水平间距和垂直间距
            try {
                horizontalSpacing = a.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_horizontalSpacing,20);
                verticalSpacing = a.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_verticalSpacing,15);
            } finally {
                a.recycle();
            }
        }

        public void setPosition(int x,int y){
            xPosition = x;
            yPosition = y;
        }
    }

    /**
     * Layout-wide spacing between neighbours in a row and between rows, read from attributes with
     * defaults 20 and 15 px; onMeasure uses these values.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing=0;
    private int orientation = LinearLayout.VERTICAL;

    /**
     * Recomputed each measure pass as all children minus those already GONE and those hidden by
     * the row limit.
     */
    private int visibleChildCount=0;
    /**
     * A value of 0 or less means no row limit, and the attribute default is Integer.MAX_VALUE.
     */
    private int maxLine=0;
    /**
     * Maps each child hidden by the row limit to the visibility it had before, so the next measure
     * pass can undo the hiding.
     */
    private final Map<View, Integer> hiddenByLineLimit = new HashMap<>();

    public HorizontalFlowLayout(Context context) {
        this(context, null);
    }
    public HorizontalFlowLayout(Context context,AttributeSet attrs){
        this(context, attrs,0);
    }
    public HorizontalFlowLayout(Context context,AttributeSet attrs,int defaultStyle){
        super(context, attrs, defaultStyle);
        readAttributes(context, attrs);
    }
    private void readAttributes(Context contex, AttributeSet attrs){
        TypedArray a = contex.obtainStyledAttributes(attrs, R.styleable.HorizontalFlowLayout);
        try {
            //最大行数
            maxLine=a.getInteger(R.styleable.HorizontalFlowLayout_maxLine, Integer.MAX_VALUE);
            //水平间距和垂直间距
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_horizontalSpacing,20);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.HorizontalFlowLayout_verticalSpacing,15);
        } finally {
            a.recycle();
        }
    }
    /**
     * The new limit is read on the next measure pass.
     */
    public void setMaxLine(int line){
        maxLine=line;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthAvailable = MeasureSpec.getSize(widthMeasureSpec)-this.getPaddingRight()-getPaddingLeft();
        int heightAvailable= MeasureSpec.getSize(heightMeasureSpec)-this.getPaddingTop()-getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // In non-vertical orientation the height becomes the row axis, so sizes and modes are
        // swapped and the same wrapping code runs along the height.
        if(orientation != LinearLayout.VERTICAL){
            //widthAvailable表示高度，对应纵向的measure
            int nTmp=widthAvailable;
            widthAvailable = heightAvailable;
            heightAvailable = nTmp;
            nTmp = widthMode;
            widthMode = heightMode;
            heightMode = nTmp;
        }
        // Only children that are still GONE are restored, so a child whose visibility was changed
        // elsewhere keeps that change.
        for (Map.Entry<View, Integer> entry : hiddenByLineLimit.entrySet()) {
            if (entry.getKey().getVisibility() == GONE) {
                entry.getKey().setVisibility(entry.getValue());
            }
        }
        hiddenByLineLimit.clear();
        int childCount = this.getChildCount();
        visibleChildCount = childCount;

        int i;
        // measureLeftPosition is where the next child in the row starts and linesTop is the top of
        // the current row. lineHeight is the row height plus vertical spacing, and lineMaxHeight
        // is the same without spacing. linesRight ends up as the bottom of the last placed row.
        int measureLeftPosition = 0;
        int maxLineWidth = 0;
        int lineHeight = 0;
        int lineMaxHeight = 0;
        int linesTop = 0;
        int linesRight = 0;
        int currentLineIndex = 0;
        boolean outOfWidth = false;

        for(i = 0; i < childCount; ++i) {
            View childView = getChildAt(i);
            int childViewVisibility = childView.getVisibility();
            if(childViewVisibility == View.GONE){
                --visibleChildCount;
            }else if(outOfWidth){
                //在上面一次循环中已经超出了宽度，则这次GONE掉
                hiddenByLineLimit.put(childView, childViewVisibility);
                // Once one child has been cut by the row limit, each later visible child is hidden
                // too, even one narrow enough to fit.
                childView.setVisibility(GONE);
                --visibleChildCount;
            } else {
                //自身布局
                FlowLayoutParams lp = (FlowLayoutParams) childView.getLayoutParams();
                //横向和纵向的间距
                int theHorizontalSpacing = this.horizontalSpacing;
                int theVerticalSpacing = this.verticalSpacing;

                // Children are measured against the whole layout spec minus padding, not against
                // the space left in the current row.
                int childViewMeasureWidthSpec = getChildMeasureSpec(widthMeasureSpec,(getPaddingLeft()+getPaddingRight()),lp.width);
                int childViewMeasureHeightSpec = getChildMeasureSpec(heightMeasureSpec,(getPaddingTop()+getPaddingBottom()),lp.height);
                childView.measure(childViewMeasureWidthSpec, childViewMeasureHeightSpec);
                //测量的宽度,对应为真实的width
                int measuredWith = childView.getMeasuredWidth();
                //测量的高度
                int measuredHeigth = childView.getMeasuredHeight();
                if(orientation != LinearLayout.VERTICAL){
                    //交换横向和纵向的配置
                    int nTmp=theHorizontalSpacing;
                    theHorizontalSpacing = theVerticalSpacing;
                    theVerticalSpacing = nTmp;
                    //交换测量
                    nTmp = measuredHeigth;
                    measuredHeigth = measuredWith;
                    measuredWith = nTmp;
                }
                //已显有宽度
                int childWidth = measureLeftPosition + measuredWith;
                measureLeftPosition = childWidth + theHorizontalSpacing;
                //宽度溢出，另起一行
                if(widthMode != MeasureSpec.UNSPECIFIED && childWidth > widthAvailable){
                    // Example with maxLine 2: the first wrap moves from row 0 to row 1, and the
                    // next wrap finds index 1 >= 1, so that child and all later ones are hidden.
                    if(currentLineIndex>=(maxLine-1)&&maxLine>0){
                        // Children set GONE here are restored at the start of the next measure.
                        hiddenByLineLimit.put(childView, childViewVisibility);
                        childView.setVisibility(GONE);
                        outOfWidth = true;
                        continue;
                    }else{
                        // The new row starts below the previous row plus its spacing, and this
                        // child becomes its first item.
                        linesTop = linesTop + lineHeight;
                        lineHeight = measuredHeigth + theVerticalSpacing;
                        measureLeftPosition = measuredWith + theHorizontalSpacing;
                        currentLineIndex++;
                        lineMaxHeight = measuredHeigth;
                        childWidth = measuredWith;
                    }
                }
                //当前的行高
                lineHeight = Math.max(lineHeight, measuredHeigth + theVerticalSpacing);
                lineMaxHeight = Math.max(lineMaxHeight, measuredHeigth);
                int tmpLeft, tmpTop;
                // The left edge is the right edge minus the child's own size, and padding is added
                // here because the running offsets start at 0.
                if(orientation == LinearLayout.VERTICAL){
                    tmpLeft = getPaddingLeft()+childWidth - measuredWith;
                    tmpTop = getPaddingTop()+linesTop;
                }else{
                    tmpLeft = getPaddingLeft()+linesTop;
                    tmpTop = getPaddingTop()+childWidth - measuredWith;
                }
                //设置轮体的位置
                ((FlowLayoutParams)childView.getLayoutParams()).setPosition(tmpLeft, tmpTop);
                // Right edges exclude the trailing spacing, and the row bottom uses the tallest
                // child without spacing, so no gap is counted after the last item or under the
                // last row.
                maxLineWidth = Math.max(maxLineWidth, childWidth);
                //所有的行的高度之和
                linesRight = linesTop + lineMaxHeight;
            }
        }

        int lineWidthSize;
        int linesHeightSize;
        if(orientation==LinearLayout.VERTICAL){
            lineWidthSize = maxLineWidth+ (this.getPaddingLeft()+ getPaddingRight());
            linesHeightSize = linesRight+ (this.getPaddingBottom()+ this.getPaddingTop());
        }else {
            lineWidthSize = maxLineWidth+(this.getPaddingBottom()+ this.getPaddingTop());
            linesHeightSize = linesRight+ (this.getPaddingLeft()+ this.getPaddingRight());
        }
        // Content size plus padding goes through resolveSize, so an EXACTLY spec keeps its size
        // and an AT_MOST spec caps the content size.
        if(orientation==LinearLayout.VERTICAL){
            this.setMeasuredDimension(resolveSize(lineWidthSize, widthMeasureSpec), resolveSize(linesHeightSize, heightMeasureSpec));
        }else{//HORIZONTAL布局时，lineWidthSize和linesHeightSize上下相反，所以需要互换宽高
            this.setMeasuredDimension(resolveSize(linesHeightSize, widthMeasureSpec), resolveSize(lineWidthSize, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = getChildAt(i);
            FlowLayoutParams params = (FlowLayoutParams) child.getLayoutParams();
            child.layout(
                    params.xPosition,
                    params.yPosition,
                    params.xPosition + child.getMeasuredWidth(),
                    params.yPosition + child.getMeasuredHeight());
        }
    }
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }
    protected FlowLayoutParams createDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }
    public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }
    protected FlowLayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p);
    }
    /**
     * Only reflects the children after a measure pass has run.
     */
    public int getVisibleChildCount(){
        return visibleChildCount;
    }
}
