/*
 * A horizontally scrolling row of tabs tied to a ViewPager. setViewPager must come after the pager
 * has its adapter; it installs an inner listener and builds one tab view per page, taken from the
 * adapter's TabProvider or made from page titles. As the pager scrolls, the listener records the
 * current page and fractional offset, scrolls the row so the tab stays in view, and redraws;
 * onDraw then slides an indicator between neighbouring tabs and draws an underline and dividers.
 * Events are then passed on to an optional outside listener, and the selected tab's view is marked
 * selected.
 */
package com.ss.android.application.app.nativeprofile.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvabex.buzzvideo.R;

/**
 * Customized ui for screen slider. Simplified to fixed count always horizontal scroll. <p>
 * usage: use {@link #setViewPager(ViewPager)} to establish relation with a
 * {@link androidx.viewpager.widget.ViewPager}
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

  /**
   * Index 0 is read as text size, 1 as text colour and 2 as gravity, so this order must match the
   * reads in the constructor.
   */
  private static final int[] styleAttrs = new int[]{
      android.R.attr.textSize,
      android.R.attr.textColor,
      android.R.attr.gravity
  };
  /**
   * Outside listener that gets every pager event after the strip has handled it; it may be null.
   */
  public ViewPager.OnPageChangeListener pageChangeListener;
  protected ViewPager viewPager;
  protected LinearLayout tabsContainer;
  private int tabCount;
  /**
   * The one listener installed on the pager; it drives scrolling, redrawing and selection.
   */
  private final PagerSlidingTabStrip.PageChangeListener pageListener = new PagerSlidingTabStrip.PageChangeListener();
  // current selected page which is the main page is displaying
  private int currentTab = 0;
  // temporary position rate between current page and next page, 0-1
  private float positionOffset = 0;
  // selected tab on ui;
  private int selectedTab = -1;
  /**
   * Defaults below are in dp, or sp for text size, and are turned into pixels in the constructor
   * before styled attributes may replace them.
   */
  private int indicatorColor = 0xff666666;
  private int underlineColor = 0x1a000000;
  private int dividerColor = 0x1a000000;
  protected boolean shouldExpand = false;
  private boolean tabAllCaps = true;
  private int scrollOffset = 52;
  private int indicatorHeight = 8;
  private int indicatorInset = 0;
  private int underlineHeight = 2;
  private int dividerPadding = 12;
  protected int tabPadding = 24;
  private int dividerWidth = 1;
  private int tabTextSize = 12;
  private Typeface tabTypeface = null;
  private int tabTypefaceStyle = Typeface.NORMAL;
  private int lastScrollX = 0;
  protected int tabBackgroundRes = R.drawable.detail_title_bar_tab_bg;
  private int tabGravity = Gravity.NO_GRAVITY;
  private final ColorStateList tabTextColor;
  private Paint indicatorPaint;
  private Paint dividerPaint;
  protected LinearLayout.LayoutParams wrapTabParams;
  /**
   * Used for every tab when shouldExpand is true, giving tabs zero width and weight 1 so they
   * share the row evenly.
   */
  protected LinearLayout.LayoutParams expandedTabParams;

  public PagerSlidingTabStrip(Context context) {
    this(context, null);
  }

  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Lets the tab container fill the visible width when its tabs are narrower than the view.
    setFillViewport(true);
    // Needed so onDraw runs at all, since the indicator, underline and dividers are painted here
    // rather than by child views.
    setWillNotDraw(false);
    tabsContainer = new LinearLayout(context);
    tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    FrameLayout.LayoutParams defaultLayoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    defaultLayoutParams.gravity = tabGravity;
    tabsContainer.setLayoutParams(defaultLayoutParams);
    addView(tabsContainer, defaultLayoutParams);

    // Each default is converted from dp to pixels, for example scrollOffset 52 at density 2
    // becomes 104 px, so later styled values, read as pixel sizes, can simply replace them.
    DisplayMetrics dm = getResources().getDisplayMetrics();
    scrollOffset = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
    indicatorHeight = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
    underlineHeight = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
    dividerPadding = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
    tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
    dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
    tabTextSize = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);

    // get system attrs (android:textSize, android:textColor and android:gravity)
    TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs);
    // Falls back to the converted default only when the layout does not set a text size; the text
    // colour stays null if it is not set.
    tabTextSize = a.getDimensionPixelSize(0, tabTextSize);
    tabTextColor = a.getColorStateList(1);
    tabGravity = a.getInt(2, tabGravity);
    a.recycle();

    // get custom attrs
    a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
    // Custom attributes are read by fixed index into the PagerSlidingTabStrip styleable, so these
    // indices must follow that declaration's order.
    indicatorColor = a.getColor(2, indicatorColor);
    underlineColor = a.getColor(10, underlineColor);
    dividerColor = a.getColor(0, dividerColor);
    indicatorHeight = a.getDimensionPixelSize(3, indicatorHeight);
    underlineHeight = a.getDimensionPixelSize(11, underlineHeight);
    dividerPadding = a.getDimensionPixelSize(1, dividerPadding);
    tabPadding = a.getDimensionPixelSize(8, tabPadding);
    tabBackgroundRes = a.getResourceId(7, tabBackgroundRes);
    shouldExpand = a.getBoolean(6, shouldExpand);
    scrollOffset = a.getDimensionPixelSize(5, scrollOffset);
    tabAllCaps = a.getBoolean(9, tabAllCaps);
    // Defaults to 0 rather than a field value, so the indicator spans the whole tab width unless
    // an inset is given.
    indicatorInset = a.getDimensionPixelSize(4, 0);

    a.recycle();

    indicatorPaint = new Paint();
    indicatorPaint.setAntiAlias(true);
    indicatorPaint.setStyle(Paint.Style.FILL);

    dividerPaint = new Paint();
    dividerPaint.setAntiAlias(true);
    dividerPaint.setStrokeWidth(dividerWidth);

    wrapTabParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    expandedTabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
        1.0f);
  }

  /**
   * Throws if the pager has no adapter yet, because updateTabs reads the page count and titles
   * from it straight away.
   */
  public void setViewPager(ViewPager pager) {
    viewPager = pager;

    if (pager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }
    // Replaces any listener already on the pager; outside code should register through
    // setOnPageChangeListener on this strip to still get events.
    viewPager.setOnPageChangeListener(pageListener);

    updateTabs();
  }

  /**
   * Only affects tabs built or restyled after this call, and only while shouldExpand is true.
   */
  public void setTabLayoutParams(LinearLayout.LayoutParams params) {
    this.expandedTabParams = params;
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  /**
   * Rebuilds every tab from scratch, so call it after the adapter's page count or tabs change;
   * views from the previous build are dropped.
   */
  public void updateTabs() {
    tabsContainer.removeAllViews();

    tabCount = viewPager.getAdapter().getCount();

    for (int i = 0; i < tabCount; i++) {
      // A TabProvider adapter supplies ready-made tab items; any other adapter gets plain text
      // tabs keyed by the page index string and titled with getPageTitle.
      if (viewPager.getAdapter() instanceof PagerSlidingTabStrip.TabItem.TabProvider) {
        PagerSlidingTabStrip.TabItem item = ((PagerSlidingTabStrip.TabItem.TabProvider) viewPager
            .getAdapter())
            .getTab(i);
        addTab(i, item);
      } else {
        PagerSlidingTabStrip.TabItem item = new PagerSlidingTabStrip.TabItem(Integer.toString(i),
            viewPager.getAdapter().getPageTitle(i));
        addTab(i, item);
      }
    }

    updateTabStyles();
    // Clearing the selection first makes setSelectedTab go ahead even when the current item equals
    // the old index, so the new view for it is marked selected.
    selectedTab = -1;
    setSelectedTab(viewPager.getCurrentItem());
  }

  public LinearLayout getTabsContainer() {
    return tabsContainer;
  }

  // re-apply the tab styles and scroll position when configuration changes
  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    // Restyling runs at once, but scrolling is posted so it uses tab positions from the next
    // layout pass.
    updateTabStyles();
    post(new Runnable() {
      @Override
      public void run() {
        scrollToTab(selectedTab, 0);
      }
    });
  }

  /**
   * add a tab item
   *
   * @param tabIdx to specify where is tab to insert
   * @param tab tab item
   */
  protected void addTab(final int tabIdx, PagerSlidingTabStrip.TabItem tab) {
    // The tab item builds its own view and click handler; the strip only adds horizontal padding
    // and layout params.
    View tabView = tab.createView(this.getContext(), tabIdx, viewPager);
    tabView.setPadding(tabPadding, 0, tabPadding, 0);
    tabsContainer.addView(tabView, tabIdx, shouldExpand ? expandedTabParams : wrapTabParams);
  }

  /**
   * Only TextView tabs get the text size in pixels, typeface and colour; custom views keep their
   * own styling but still get new layout params.
   */
  private void updateTabStyles() {
    for (int i = 0; i < tabCount; i++) {
      View v = tabsContainer.getChildAt(i);
      v.setLayoutParams(shouldExpand ? expandedTabParams : wrapTabParams);

      TextView tab_title = null;
      if (v instanceof TextView) {
        tab_title = (TextView) v;
      }

      if (tab_title != null) {
        tab_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        tab_title.setTypeface(tabTypeface, tabTypefaceStyle);
        // A null colour leaves the TextView's own colour in place.
        if (tabTextColor != null) {
          tab_title.setTextColor(tabTextColor);
        }
      }
    }
  }

  /*
   * adjust the position of x reference of scroll container
   */
  private void scrollToTab(int tabPosition, int positionOffset) {
    // positionOffset here is in pixels, unlike the fractional field of the same name.
    if (tabCount == 0) {
      return;
    }

    // Ignores positions with no child view, such as a selection of -1 after a rebuild.
    if (tabPosition < 0 || tabPosition >= tabsContainer.getChildCount()) {
      return;
    }

    // Example: with a tab at left 300 px and scrollOffset 104 px the row scrolls to 196, which
    // leaves room to the left of the tab. The first tab at rest is not shifted, so it scrolls to 0
    // rather than a negative value.
    int newScrollX = tabsContainer.getChildAt(tabPosition).getLeft() + positionOffset;
    if (tabPosition > 0 || positionOffset > 0) {
      newScrollX -= scrollOffset;
    }

    // Skips scrollTo when the position is unchanged, as it is on repeated scroll callbacks.
    if (newScrollX != lastScrollX) {
      lastScrollX = newScrollX;
      scrollTo(newScrollX, 0);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn in the layout editor or before any tab exists, since the drawing below
    // reads child views.
    if (isInEditMode() || tabCount == 0) {
      return;
    }

    final int height = getHeight();

    indicatorPaint.setColor(indicatorColor);

    // current point x of indicator
    View currentTabView = tabsContainer.getChildAt(currentTab);
    // At rest the indicator spans exactly the current tab.
    float lineLeft = currentTabView.getLeft();
    float lineRight = currentTabView.getRight();

    // if there is a positionOffset (we are currently dragging to the next tab)
    if (positionOffset > 0f && currentTab < tabCount - 1) {

      // Only reached when a next tab exists, so the child index is in range.
      View nextTab = tabsContainer.getChildAt(currentTab + 1);
      final float nextTabLeft = nextTab.getLeft();
      final float nextTabRight = nextTab.getRight();

      // Interpolates linearly between the two tabs; for example at offset 0.25, with the current
      // tab spanning 0 to 100 and the next 100 to 250, the indicator spans 25 to 137.5.
      lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
      lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
    }

    // The inset shrinks the indicator equally from both sides.
    lineLeft += indicatorInset;
    lineRight -= indicatorInset;

    canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);

    // draw underline
    indicatorPaint.setColor(underlineColor);
    // The underline spans the whole tab container, which can be wider than the visible area when
    // the row scrolls.
    canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, indicatorPaint);

    // draw divider
    dividerPaint.setColor(dividerColor);
    // Draws one line at the right edge of each tab except the last, so n tabs get n-1 dividers,
    // inset vertically by dividerPadding.
    for (int i = 0; i < tabCount - 1; i++) {
      View tab = tabsContainer.getChildAt(i);
      canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding,
          dividerPaint);
    }
  }

  /**
   * Returns early for repeated or out-of-range positions; otherwise only the old and new tab views
   * change their selected flag.
   */
  private void setSelectedTab(int position) {
    if (selectedTab == position) {
      return;
    }

    if (position >= tabCount || position < 0) {
      return;
    }

    // While selectedTab is -1 there is no child at that index, so the null check skips
    // deselection.
    View lastSelectedTab = tabsContainer.getChildAt(selectedTab);
    if (lastSelectedTab != null) {
      lastSelectedTab.setSelected(false);
    }

    selectedTab = position;
    View currentSelectedTab = tabsContainer.getChildAt(selectedTab);
    if (currentSelectedTab != null) {
      currentSelectedTab.setSelected(true);
    }
  }

  /**
   * Restores only the current page used by onDraw; the selection and scroll are set again by the
   * pager's callbacks or updateTabs.
   */
  @Override
  public void onRestoreInstanceState(Parcelable state) {
    PagerSlidingTabStrip.SavedState savedState = (PagerSlidingTabStrip.SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    currentTab = savedState.currentPage;
    requestLayout();
  }

  /**
   * Wraps the parent's state with the current page index so the indicator starts on the right tab
   * after recreation.
   */
  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    PagerSlidingTabStrip.SavedState savedState = new PagerSlidingTabStrip.SavedState(superState);
    savedState.currentPage = currentTab;
    return savedState;
  }

  /**
   * Describes one tab by an id and a title, or a custom view, and builds the view that switches
   * the pager when tapped.
   */
  public static class TabItem {

    private String tabId;

    private CharSequence title;

    private int position;

    private View customView;

    private View tabView;

    public TabItem(String tabId) {
      this.tabId = tabId;
    }

    public TabItem(String tabId, CharSequence title) {
      this(tabId);
      this.title = title;
    }

    /**
     * Uses the custom view if one is set, or else builds a centred, single-line, focusable
     * TextView from the title without forced caps. Each call replaces the click listener on the
     * view it returns.
     */
    public View createView(Context context, final int index, final ViewPager pager) {
      this.position = index;
      if (customView != null) {
        tabView = customView;
      } else {
        tabView = new TextView(context);
        ((TextView) tabView).setText(title);
        ((TextView) tabView).setFocusable(true);
        ((TextView) tabView).setGravity(Gravity.CENTER);
        ((TextView) tabView).setSingleLine();
        ((TextView) tabView).setAllCaps(false);
      }
      tabView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Jumps straight to the page without a smooth scroll animation.
          pager.setCurrentItem(index, false);
        }
      });
      return tabView;
    }

    public String getTabId() {
      return tabId;
    }

    /**
     * Adapters that implement this give the strip their own tab items instead of tabs built from
     * page titles.
     */
    public interface TabProvider {
      /**
       * return tab item in the specified position
       */
      TabItem getTab(int position);
    }
  }

  /**
   * Parcelable state holding the current page index next to the parent view's state.
   */
  static class SavedState extends BaseSavedState {

    public static final Creator<PagerSlidingTabStrip.SavedState> CREATOR = new Creator<PagerSlidingTabStrip.SavedState>() {
      @Override
      public PagerSlidingTabStrip.SavedState createFromParcel(Parcel source) {
        return new PagerSlidingTabStrip.SavedState(source);
      }

      @Override
      public PagerSlidingTabStrip.SavedState[] newArray(int size) {
        return new PagerSlidingTabStrip.SavedState[size];
      }
    };
    /**
     * Written after the parent's data and read back in the same order in the Parcel constructor.
     */
    int currentPage;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      currentPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(currentPage);
    }
  }

  /**
   * Bridges pager callbacks to the strip's state and drawing, then passes each one to the outside
   * listener.
   */
  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Ignores pages with no tab view, which happens when the pager has more pages than tabs
      // built.
      if (position >= tabsContainer.getChildCount()) {
        return;
      }

      currentTab = position;
      PagerSlidingTabStrip.this.positionOffset = positionOffset;

      // Converts the fraction to pixels from the current tab's width, for example 0.5 of a 200 px
      // tab gives an offset of 100 px.
      scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));

      // Redraws so onDraw moves the indicator to the new offset.
      invalidate();

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // When scrolling settles, aligns the row to the final page with no offset.
      if (state == ViewPager.SCROLL_STATE_IDLE) {
        scrollToTab(viewPager.getCurrentItem(), 0);
      }

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageSelected(int position) {
      // Updates the selected flag only when a page is selected, not during dragging.
      setSelectedTab(position);
      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }

  }
}
