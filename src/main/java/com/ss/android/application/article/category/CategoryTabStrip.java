/*
 * Draws a horizontally scrolling row of category tabs bound to a ViewPager, with a sliding
 * indicator under the current tab and tab text that can grow when selected. setViewPager must come
 * before populateTabs. populateTabs reads the pager's adapter, which must also implement
 * CategoryItemProvider, and creates or reuses one CategoryTabItemView per page in the inflated
 * container. After the next layout it selects the pager's current item and scrolls to it. The
 * private PageChangeHandler writes currentPosition and pageOffset as the pager scrolls, and draw()
 * reads those two fields to scale the tab text, place the edge drawables and move the indicator
 * between the current tab and the next. A one-time entrance fling scrolls the strip right and back
 * with a scroller, and any touch cancels it.
 */
package com.ss.android.application.article.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.category.view.CategoryTabItemView;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;

public class CategoryTabStrip  extends HorizontalScrollView {
    private Context context;
    private OnTabClickListener onTabClickListener;

    private LinearLayout tabContainer;

    private ViewPager viewPager;
    /**
     * Index of the left-hand page of the current pager scroll; together with pageOffset it sets
     * the indicator position and the text scale in draw().
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 that the pager has moved from currentPosition toward the next page.
     */
    private float pageOffset = 0;
    /**
     * Last selected page, kept so onPageSelected can restore the unselected text color on the old
     * tab.
     */
    private int previousPosition = 0;
    private int tabCount;
    /**
     * While set, scrollToPositionOffset ignores any position other than the pager's current item;
     * it is cleared when the pager goes idle.
     */
    private boolean isClickScrolling; // 记录是否正在点击滚动
    /**
     * Set only in populateTabs and only when scaleTextEnabled is true; the indicator is drawn only
     * when more than one tab exists.
     */
    private boolean showIndicator;

    /**
     * Holds dp here and pixels after the constructor converts it.
     */
    private int tabPaddingPx = 10;
    private int tabLeftMarginPx = 0;
    private Paint tabPaint;
    private LinearLayout.LayoutParams tabParams;
    /**
     * Used for every tab except the first, so only the gaps between tabs get tabLeftMarginPx.
     */
    private LinearLayout.LayoutParams tabParamsWithMargin;

    /**
     * One handler per strip, installed on the pager by setViewPager; it updates the strip and then
     * forwards each event to externalPageListener.
     */
    private final PageChangeHandler pageChangeListener = new PageChangeHandler();

    // interpolation type of indicator
    private int interpolatorType = 0;
    private final Paint indicatorPaint;
    /**
     * Built from interpolatorType; as functions of pageOffset it gives the ease-in and ease-out
     * rates of the two indicator ends and the scale of the indicator height.
     */
    private TabScrollCurve indicatorInterpolator;
    private int indicatorHeight;
    /**
     * Start and end gradient colors for the indicator; drawIndicator uses the current pair, and
     * onPageScrolled steps it in the direction of the scroll.
     */
    private ColorPairCycler indicatorColors = new ColorPairCycler();
    private int indicatorAlpha;
    /**
     * A value of zero or less draws square corners.
     */
    private float indicatorCornerRadius;
    private int indicatorPaddingLeft;
    private int indicatorPaddingRight;
    private boolean useGradient = false;
    /**
     * Reused on every draw so drawing the indicator does not allocate a rectangle.
     */
    private final RectF indicatorRect = new RectF();
    private int selectedTextColor;
    private int unselectedTextColor;
    private int selectedTextSize;
    private int unselectedTextSize;

    // entrance animation
    private androidx.core.widget.ScrollerCompat scroller;
    private boolean isFlinging = false; // a touch while flinging stops the fling
    private boolean hasFlingFinished = false;  // fling only play once
    /**
     * Duration in milliseconds of each leg of the entrance fling, outward and back.
     */
    private final int flingDuration = 1500;

    // scaled text animation
    private boolean scaleTextEnabled;
    /**
     * Zero turns scaling off and leaves every tab at scale 1.
     */
    private float textScaleRange = 0f;
    private float unselectedTextScale = 1.f - textScaleRange;
    /**
     * Stored as each tab view's tag so the tab's text, dot and category can be found from the view
     * alone.
     */
    public static class TabHolder {
        public TextView textView;
        public ImageView dotView;
        public CategoryItem item;
    }

    /**
     * Clicking the tab that is already the pager's current item calls onTabReselected; any other
     * tab calls onTabSelected. Switching the page is left to the listener.
     */
    public static interface OnTabClickListener {
        void onTabSelected(int position);
        void onTabReselected(int position);
    }

    /**
     * The pager's adapter must implement this, because populateTabs casts the adapter to it to
     * attach a CategoryItem to each tab.
     */
    public static interface CategoryItemProvider {
        CategoryItem getCategoryItem(int position);
    }

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styleable attributes by index, with dp defaults scaled by display density, and
     * sets up the paints, the tab layout params and the entrance scroller.
     */
    public CategoryTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        final float density = getResources().getDisplayMetrics().density;
        scroller = androidx.core.widget.ScrollerCompat.create(getContext());
        // Fill-viewport stretches the tab container to at least the strip width, and
        // setWillNotDraw(false) lets the framework call draw() here so the indicator is painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        tabPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingPx, dm);
        tabLeftMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabLeftMarginPx, dm);
        tabPaint = new Paint();
        tabPaint.setAntiAlias(true);
        tabPaint.setStyle(Paint.Style.FILL);
        tabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabParamsWithMargin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabParamsWithMargin.leftMargin = tabLeftMarginPx;

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        indicatorInterpolator = TabScrollCurve.of(interpolatorType);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CategoryTabStrip);
        indicatorHeight = a.getDimensionPixelSize(7, (int) (2 * density));
        useGradient = a.getBoolean(6, false);
        // With a gradient the cycler gets its default pairs; otherwise it gets one pair that uses
        // the same color twice, which paints a solid bar.
        if (useGradient) {
            indicatorColors.addDefaultPairs();
        } else {
            int indicatorColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.category_tab_strip_indicator);
            indicatorColors.addPair(new Pair<Integer, Integer>(indicatorColor, indicatorColor));
        }
        indicatorAlpha = a.getColor(1, 255);
        indicatorCornerRadius = a.getDimension(3, 0 * density);
        indicatorPaddingLeft = a.getDimensionPixelSize(4, 0);
        indicatorPaddingRight = a.getDimensionPixelSize(5, 0);

        selectedTextColor = a.getColor(8,
                androidx.core.content.ContextCompat.getColor(getContext(), R.color.category_tab_strip_text_color));
        unselectedTextColor = a.getColor(10,
                androidx.core.content.ContextCompat.getColor(getContext(), R.color.category_tab_strip_unselected_text_color));
        selectedTextSize = a.getDimensionPixelSize(9,
                getResources().getDimensionPixelSize(R.dimen.category_tab_text_select));
        unselectedTextSize = a.getDimensionPixelSize(11,
                getResources().getDimensionPixelSize(R.dimen.category_tab_text));

        // Computed from the resolved sizes. A selected size of 20px and an unselected size of 16px
        // give 1 - 16/20 = 0.2, so unselected tabs are drawn at 0.8 and the selected tab at 1.0.
        // The value is 0 when isScaledTextEnabled() is false.
        textScaleRange = isScaledTextEnabled() ? (1.f - unselectedTextSize * 1.f / selectedTextSize) : 0f;
        unselectedTextScale = 1.f - textScaleRange;

        // Read after the scale values are set, and used only in populateTabs to decide whether the
        // indicator may show; the text scaling depends on isScaledTextEnabled() instead.
        scaleTextEnabled = a.getBoolean(0, true);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain category_strip_container, because most methods below
        // use tabContainer directly.
        tabContainer = findViewById(R.id.category_strip_container);
    }

    /**
     * 根据场景调整标签容器的右侧内边距
     * @param scenario 场景类型
     * */
    public void setScenario(int scenario) {
        int paddingRight;
        // Scenarios 1 and 2 reserve 38dp on the right of the tab container and scenario 3 reserves
        // 96dp; any other value keeps the current right padding.
        switch (scenario) {
            case 1: {
                paddingRight = (int)com.ss.android.uilib.util.ViewUtils.dpToPx(context, 38);
                break;
            }
            case 2: {
                paddingRight = (int)com.ss.android.uilib.util.ViewUtils.dpToPx(context, 38);
                break;
            }
            case 3: {
                paddingRight = (int)com.ss.android.uilib.util.ViewUtils.dpToPx(context, 96);
                break;
            }
            default: {
                paddingRight = tabContainer.getPaddingRight();
                break;
            }
        }

        tabContainer.setPadding(
                tabContainer.getPaddingLeft(),
                tabContainer.getPaddingTop(),
                paddingRight,
                tabContainer.getPaddingBottom()
        );
    }

    /**
     * Finds the first tab whose right edge passes the width minus the left padding and returns the
     * index before it, or the last index if no tab passes. The result is at least 1. With tabs 0
     * to 4 where tab 3 first overflows it returns 2, and it returns 1 when tab 0 or tab 1
     * overflows.
     */
    public int getLastFullVisibleChildPosition() {
        int firstInVisible = tabContainer.getChildCount() - 1;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View childView = tabContainer.getChildAt(i);
            if (childView.getRight() > getWidth() - getPaddingLeft()) {
                firstInVisible = i - 1;
                break;
            }
        }
        return Math.max(1, firstInVisible);
    }

    /**
     * Only recolors the tab text; an index out of range is ignored and the pager is left
     * unchanged.
     */
    public void selectTab(int tabIndex, boolean selected) {
        if (tabIndex >= 0 && tabIndex < tabContainer.getChildCount()) {
            View v = tabContainer.getChildAt(tabIndex);
            updateTabTextColor(v, selected);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * Throws right away if the pager has no adapter. It sets the pager's single legacy page
     * listener, so any other page listener must be passed through setOnPageChangeListener.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    // Replace part of ViewPager.OnPageChangeListener by ourselves
    public ViewPager.OnPageChangeListener externalPageListener;
    /**
     * Receives every pager event after the strip has updated itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        externalPageListener = listener;
    }

    /**
     * Can run again after the adapter changes: tab views are reused by index, new ones are
     * appended and extra ones are removed.
     */
    public void populateTabs() {
        tabCount = viewPager.getAdapter().getCount();
        if (scaleTextEnabled) {
            showIndicator = tabCount > 1;
        }
        androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();

        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i), ((CategoryItemProvider)adapter).getCategoryItem(i));
        }

        // Remove tab views beyond the current page count
        if (tabContainer.getChildCount() > tabCount) {
            tabContainer.removeViews(tabCount, tabContainer.getChildCount() - tabCount);
        }

        resetTabTextColors();

        // Selecting and scrolling wait for layout, because tab positions and widths are zero
        // before it; the listener removes itself so it runs once per populateTabs call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // 16以前的版本使用旧的方法名
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                currentPosition = viewPager.getCurrentItem();
                selectTab(currentPosition, true);
                updateScrollOffset(currentPosition, 0);
            }
        });
    }

    /**
     * Does nothing after a fling has completed both legs, before the strip has a width, or while a
     * fling is running. Otherwise it scrolls right by one full strip width.
     */
    public void startEntranceAnimation() {
        if (hasFlingFinished) {
            return;
        }

        if (getWidth() > 0 && !isFlinging) {
            isFlinging = true;
            scroller.startScroll(0, 0, getWidth(), 0, flingDuration);
            invalidate();
        }
    }

    /**
     * While the scroller runs, each frame posts a scroll to the scroller's current x. When the
     * first leg ends with the strip scrolled right, a second leg brings it back over the same
     * duration. When a leg ends at 0, the fling is marked finished.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && isFlinging) {
            if (scroller.computeScrollOffset()) {
                final int scrollX = scroller.getCurrX();
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollTo(scrollX, 0);
                        invalidate();
                    }
                });
            } else if (getScrollX() > 0) {
                // switch direction
                scroller.startScroll(getWidth(), 0, -getWidth(), 0, flingDuration);
                invalidate();
            } else {
                isFlinging = false;
                hasFlingFinished = true;
            }
        }
    }

    /**
     * A touch during the fling cancels it and smooth-scrolls back to the start before normal touch
     * handling. hasFlingFinished stays false, so startEntranceAnimation can start the fling again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isFlinging) {
            isFlinging = false;
            smoothScrollTo(0, 0);
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // scale tab text
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // Only the current tab and the one after it sit between the two sizes. With a range of
            // 0.2 and a pageOffset of 0.25, the current tab is at 0.8 + 0.2 * 0.75 = 0.95, the
            // next tab is at 0.85, and all other tabs stay at 0.8.
            float scale = unselectedTextScale;
            if (i == currentPosition) {
                scale = unselectedTextScale + textScaleRange * (1.f - pageOffset);
            } else if (i == currentPosition + 1) {
                scale = unselectedTextScale + textScaleRange * pageOffset;
            }

            TextView textView = getTabTextView(tabContainer.getChildAt(i));
            if (textView != null) {
                textView.setScaleX(scale);
                textView.setScaleY(scale);
            }
        }

        // draw edge drawables
        final int save = canvas.save();
        final int sx = getScrollX();
        final int height = getHeight();
        final int right = getWidth() - tabContainer.getPaddingRight();
        canvas.translate(sx, 0);

        if (leftEdgeDrawable != null && sx > 0) {
            leftEdgeDrawable.setBounds(0, 0, leftEdgeDrawable.getIntrinsicWidth(), height);
            leftEdgeDrawable.draw(canvas);
        }

        if (rightEdgeDrawable != null && sx < getScrollRange()) {
            rightEdgeDrawable.setBounds(right - rightEdgeDrawable.getIntrinsicWidth(), 0, right, height);
            rightEdgeDrawable.draw(canvas);
        }

        canvas.restoreToCount(save);

        // The indicator spans the current tab's bounds, inset by the indicator paddings and
        // shifted by this view's start padding.
        if (showIndicator && tabContainer.getChildCount() > 0) {
            View currentTab = tabContainer.getChildAt(currentPosition);
            int lineLeft = getTabStart(currentTab, false) + indicatorPaddingLeft;
            int lineRight = getTabEnd(currentTab, false) - indicatorPaddingRight;
            int margin = ViewCompat.getPaddingStart(this);
            lineLeft = lineLeft + margin;
            lineRight = lineRight + margin;
            boolean isRtl = ViewUtils.isLayoutRtl(this);
            // in RTL the start edge is the right one
            if (isRtl) {
                int start = lineLeft;
                lineLeft = lineRight;
                lineRight = start;
            }

            float lineHeight = indicatorHeight;

            // During a swipe each end of the bar moves toward the matching end of the next tab at
            // its own eased rate, so the bar stretches and then shrinks, and its height follows
            // the curve's scale. With a left end at 100, a next left end at 200 and an ease-out of
            // 0.3, the left end is drawn at 130.
            if (pageOffset > 0 && currentPosition < tabContainer.getChildCount() - 1) {
                float lineRightEase = indicatorInterpolator.getEaseIn(pageOffset);
                float lineLeftEase = indicatorInterpolator.getEaseOut(pageOffset);
                float lineHeightCoff = indicatorInterpolator.getScale(pageOffset);

                View nextTab = tabContainer.getChildAt(currentPosition + 1);
                int nextLineLeft = getTabStart(nextTab, false) + indicatorPaddingLeft;
                int nextLineRight = getTabEnd(nextTab, false) - indicatorPaddingRight;

                nextLineLeft = (int) (nextLineLeft + margin);
                nextLineRight = (int) (nextLineRight + margin);

                // In RTL, lineRight holds the start edge, so it follows the next tab's start edge
                // and lineLeft follows the next tab's end edge.
                if (isRtl) {
                    lineRight = (int) (lineRight + lineLeftEase * (nextLineLeft - lineRight));
                    lineLeft = (int) (lineLeft + lineRightEase * (nextLineRight - lineLeft));
                } else {
                    lineLeft = (int) (lineLeft + lineLeftEase * (nextLineLeft - lineLeft));
                    lineRight = (int) (lineRight + lineRightEase * (nextLineRight - lineRight));
                }

                lineHeight *= lineHeightCoff;
            }
            drawIndicator(canvas, lineLeft, lineRight, getHeight(), lineHeight, indicatorAlpha);
        }
    }

    /**
     * The bar always ends at the bottom of the view, and its top gives a thickness of (configured
     * height + scaled height) / 2; a configured 4 and a scaled 2 give 3px. A configured height of
     * zero or less draws nothing. A new gradient spanning the bar is built on each call from the
     * cycler's current pair.
     */
    private void drawIndicator(Canvas canvas, int left, int right, int viewHeight, float indicatorHeight, int alpha) {
        if (this.indicatorHeight <= 0) {
            return;
        }
        float top = viewHeight - this.indicatorHeight / 2.f - indicatorHeight / 2.f;
        float bottom = viewHeight;
        indicatorPaint.setAlpha(alpha);
        indicatorRect.set(left, top, right, bottom);

        int startColor = indicatorColors.getCurrentPair().first;
        int endColor = indicatorColors.getCurrentPair().second;
        final Shader shader = new LinearGradient(left, top, right, bottom, startColor, endColor, Shader.TileMode.CLAMP);
        indicatorPaint.setShader(shader);
        if (indicatorCornerRadius > 0) {
            canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
        } else {
            canvas.drawRect(indicatorRect, indicatorPaint);
        }
    }

    /**
     * Returns null for a missing view or a view without a TabHolder tag, so draw() can skip such
     * children.
     */
    private TextView getTabTextView(View tabView) {
        if (tabView == null) {
            return null;
        }

        final TabHolder holder = (tabView.getTag() instanceof TabHolder) ? ((TabHolder) tabView.getTag()) : null;
        if (holder == null) {
            return null;
        }

        return holder.textView;
    }

    /**
     * Tabs whose holder has no CategoryItem keep their current color.
     */
    private void updateTabTextColor(View tabView, boolean selected) {
        final TabHolder holder = (TabHolder) tabView.getTag();
        if(holder == null || holder.item == null) {
            return;
        }

        if (selected) {
            holder.textView.setTextColor(selectedTextColor);
        } else {
            holder.textView.setTextColor(unselectedTextColor);
        }
    }

    /**
     * Shows the dot on each listed tab; when checkNewCategory is set, only where CategoryManager
     * reports a new tip for that tab's category. A listed tab with no holder or no item ends the
     * whole loop, so positions after it are skipped.
     */
    public void showTabDots(ArrayList<Integer> positions, boolean checkNewCategory) {
        if (positions == null) {
            return;
        }
        for (int i = 0; i < positions.size(); i++) {
            View tabView = tabContainer.getChildAt(positions.get(i));
            final TabHolder holder = (tabView != null && tabView.getTag() != null && tabView.getTag() instanceof TabHolder) ?
                    (TabHolder) tabView.getTag() : null;

            if (holder == null || holder.item == null) {
                return;
            }

            if (!checkNewCategory || CategoryManager.getInstance().hasNewTip(holder.item.category)) {
                com.ss.android.uilib.util.ViewUtils.setVisibilitySafely(holder.dotView, View.VISIBLE);
            }
        }
    }

    /**
     * Hides a visible dot and clears the category's new tip, returning true only in that case; a
     * missing tab, a tab with no holder or item, or a dot already hidden gives false.
     */
    public boolean dismissTabDot(int tabIndex) {
        TabHolder holder = null;
        View tabView = tabContainer.getChildAt(tabIndex);
        holder = (tabView != null && tabView.getTag() != null && tabView.getTag() instanceof TabHolder) ?
                (TabHolder) tabView.getTag() : null;

        if (holder == null || holder.item == null) {
            return false;
        }

        if (holder.dotView.getVisibility() == View.VISIBLE) {
            com.ss.android.uilib.util.ViewUtils.setVisibilitySafely(holder.dotView, View.GONE);
            CategoryManager.getInstance().clearNewTip(holder.item.category);
            return true;
        }
        return false;
    }

    /**
     * Walks indices below tabCount, so it relies on populateTabs having set the count and added
     * that many tabs.
     */
    public void resetTabTextColors() {
        for (int i = 0; i < tabCount; i++) {
            updateTabTextColor(tabContainer.getChildAt(i), false);
        }
    }

    /**
     * Largest scrollX: the content width minus the visible width, where the visible width excludes
     * this view's horizontal padding and the container's right padding. Never negative.
     */
    private int getScrollRange() {
        if (getChildCount() > 0) {
            View v = getChildAt(0);
            return Math.max(0, v.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()- tabContainer.getPaddingRight()));
        }
        return 0;
    }

    /**
     * Reuses the container's child at this index if one exists; otherwise it creates a
     * CategoryTabItemView and inserts it. The holder and click listener are rebuilt on every call,
     * so they match the current adapter.
     */
    private void addTab(final int position, CharSequence name, CategoryItem item) {
        View v = tabContainer.getChildAt(position);
        boolean isExisting = v != null;
        if (v == null) {
            v = new CategoryTabItemView(getContext());
        }
        com.ss.android.uilib.util.ViewUtils.setVisibilitySafely(v, View.VISIBLE);

        TabHolder holder = new TabHolder();
        holder.textView = v.findViewById(R.id.category_text);
        holder.dotView = v.findViewById(R.id.category_dot);
        holder.item = item;
        v.setTag(holder);

        final TextView textView = holder.textView;
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();

        // With scaled text every tab is laid out at the selected size and drawn smaller through
        // scale, so changing the selection needs no relayout.
        if (isScaledTextEnabled()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        }

        textView.setScaleX(unselectedTextScale);
        textView.setScaleY(unselectedTextScale);

        v.setFocusable(true);

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reselected tab only gets the reselect callback
                if (onTabClickListener != null && viewPager.getCurrentItem() == position) {
                    onTabClickListener.onTabReselected(position);
                    return;
                }

                // Marks the scroll as click-driven, so pager offsets for pages in between do not
                // move the strip until the pager goes idle.
                isClickScrolling = true;
                if (onTabClickListener != null) {
                    onTabClickListener.onTabSelected(position);
                }
            }
        });

        if (!isExisting) {
            // The first tab gets no left margin.
            if (position == 0) {
                tabContainer.addView(v, position, tabParams);
            } else {
                tabContainer.addView(v, position, tabParamsWithMargin);
            }
        }
    }

    private void updateScrollOffset(int position, float positionOffset) {
        scrollToPositionOffset(position, positionOffset, false);
    }

    /**
     * Centers the strip on the midpoint of the current and next tab lefts, each moved by
     * positionOffset times its own width. With lefts 0 and 100, widths 100 and 80, an offset of
     * 0.5 and a strip width of 300: x = 50, next_x = 140, and scroll = 95 - 150 = -55, which
     * HorizontalScrollView clamps to 0.
     */
    private void scrollToPositionOffset(int position, float positionOffset, boolean smoothScroll) {
        if (tabCount == 0) {
            return;
        }

        if (this.isClickScrolling && position != viewPager.getCurrentItem()) {
            return;
        }

        // For the last tab both indices point to it; with no children both are -1 and nothing
        // happens.
        int leftIndex = Math.min(tabContainer.getChildCount() - 1, position);
        int rightIndex = Math.min(tabContainer.getChildCount() - 1, position + 1);
        if (leftIndex < 0 || rightIndex < 0) {
            return;
        }
        View selectedTab = tabContainer.getChildAt(leftIndex);
        View nextTab = tabContainer.getChildAt(rightIndex);
        int bias = (int)(selectedTab.getWidth() * positionOffset);
        int x = selectedTab.getLeft() + bias;
        bias = (int)(nextTab.getWidth() * positionOffset);
        int next_x = nextTab.getLeft() + bias;
        int scroll = (x + next_x) / 2 - getWidth() / 2;
        if (smoothScroll) {
            smoothScrollTo(scroll, 0);
        } else {
            scrollTo(scroll, 0);
        }
    }

    private Drawable leftEdgeDrawable;
    private Drawable rightEdgeDrawable;

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the selected index is kept across saves; requestLayout schedules a pass so the
        // restored position is used on the next draw.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        currentPosition = ss.selectedPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.selectedPosition = currentPosition;
        return ss;
    }

    /**
     * Writes the super state and then the selected position as one int; the parcel constructor
     * must read them in that same order.
     */
    static class SavedState extends BaseSavedState {
        int selectedPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<CategoryTabStrip.SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Timing is logged only when debug logging is on; the measurement itself is unchanged.
        long timeStart = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Logger.isDebug()) {
            long timeEnd = System.currentTimeMillis();
            long timeCost = timeEnd - timeStart;
            Logger.d("CategoryTabStrip", "onMeasure: " + timeCost);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        long timeStart = System.currentTimeMillis();
        super.onLayout(changed, l, t, r, b);
        if (Logger.isDebug()) {
            long timeEnd = System.currentTimeMillis();
            long timeCost = timeEnd - timeStart;
            Logger.d("CategoryTabStrip", "onLayout: " + timeCost);
        }
    }

    /**
     * Text scaling depends on StatisticFlags.isStatsEnabled(); when that is false, textScaleRange
     * is 0 and tabs keep their own text size.
     */
    private boolean isScaledTextEnabled() {
        return StatisticFlags.isStatsEnabled();
    }

    private class PageChangeHandler implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The color cycler steps forward when the left page index rises and backward when it
            // falls, so it changes only when that index changes, not with every offset.
            if (position > currentPosition) {
                indicatorColors.move(0);
            } else if (position < currentPosition) {
                indicatorColors.move(1);
            }
            currentPosition = position;
            pageOffset = positionOffset;
            updateScrollOffset(position, positionOffset);
            invalidate();

            if (externalPageListener != null) {
                externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the pager settles, the click flag is cleared and the strip snaps to the settled
            // page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                isClickScrolling = false;
                updateScrollOffset(viewPager.getCurrentItem(), 0);
            }

            if (externalPageListener != null) {
                externalPageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // The old tab is recolored before the new one. The smooth scroll waits 200 ms and then
            // uses whichever page is current at that time, so quick repeated selections end on the
            // last one.
            selectTab(previousPosition, false);
            selectTab(position, true);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPositionOffset(viewPager.getCurrentItem(), 0, true);
                }
            }, 200);

            if (externalPageListener != null) {
                externalPageListener.onPageSelected(position);
            }
            previousPosition = position;
        }
    }

    /**
     * Returns null before inflation has set the container, or for an index with no child.
     */
    public View getTabView(int index) {
        if (tabContainer == null) {
            return null;
        }

        return tabContainer.getChildAt(index);
    }

    public static int getTabStart(View tabView, boolean useMargin) {
        if (tabView == null) {
            return 0;
        }
        if (ViewUtils.isLayoutRtl(tabView)) {
            // In RTL the start is the right edge, and with useMargin it is moved inward by
            // the start padding.
            return useMargin ? tabView.getRight() - ViewCompat.getPaddingStart(tabView) : tabView.getRight();
        } else {
            // In LTR the start is the left edge, moved right by the start padding when useMargin
            // is set.
            return useMargin ? tabView.getLeft() + ViewCompat.getPaddingStart(tabView) : tabView.getLeft();
        }
    }

    /**
     * Mirror of getTabStart: the end is the right edge in LTR and the left edge in RTL, moved
     * inward by the end padding when useMargin is set. A null view gives 0.
     */
    public static int getTabEnd(View tabView, boolean useMargin) {
        if (tabView == null) {
            return 0;
        }
        if (ViewUtils.isLayoutRtl(tabView)) {
            return useMargin ? tabView.getLeft() + ViewCompat.getPaddingEnd(tabView) : tabView.getLeft();
        } else {
            return useMargin ? tabView.getRight() - ViewCompat.getPaddingEnd(tabView) : tabView.getRight();
        }
    }

}
