/*
 * Video tab of the main page for category type 1, with default category id "13". In the new style
 * it inflates a search bar whose text switcher cycles trending hot words every 4000 ms through a
 * handler message. It reports an exposure event for each word shown and opens the search screen on
 * click, with stat params in the intent. The cycle runs only while the fragment is shown and the
 * app bar is fully expanded. The offset listener, onHiddenChanged, onResume and onPause all go
 * through updateFeedScrollState, which cancels and restarts the timer. The old style shows a
 * search icon instead, and a nested AppBarLayout.Behavior delays scroll-back and publishes offset
 * changes.
 */
package com.ss.android.application.app.mainpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.google.android.material.appbar.AppBarLayout;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.search.SearchActivityHolder;
import com.ss.android.application.app.search.SearchHotWordHelper;
import com.ss.android.application.app.search.SearchTrendWordManager;
import com.ss.android.application.app.search.model.SearchEntity;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.application.article.feed.model.Placeholder;
import com.ss.android.application.article.feed.tab.HomeTabLayoutUtils;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.util.ViewUtils;

import java.util.HashSet;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class VideoFragment extends MainPageFragment {

    /**
     * Set in onCreateView only in the new style. It stays null otherwise, which makes
     * onSwipeStatus do nothing.
     */
    private AppBarLayout topBarLayout;
    private View searchBarView;
    /**
     * Created once in onViewsCreated. The rotation tick checks it for null before setting text.
     */
    private TextSwitcher searchTipSwitcher;

    /**
     * Last state from the offset listener. It starts EXPANDED, the same as
     * AppBarStateChangeListener's initial state, so the first expanded offset triggers no
     * callback.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.EXPANDED;

    @Override
    public int getCategoryType() {
        return 1;
    }

    @Override
    public String getDefaultCategoryId() {
        return "13";
    }

    @Override
    public String getSourceTabName() {
        return "Video";
    }

    @Override
    public String getDefaultCategory() {
        return "video";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Rotation runs only while the fragment is shown and the bar is expanded. Hiding the
        // fragment or collapsing the bar stops it.
        updateFeedScrollState(!hidden && appBarState == AppBarStateChangeListener.State.EXPANDED);
    }

    /**
     * On/off switch for hot word rotation. It first removes any pending rotate message, so
     * repeated enables never stack timers. When enabling, it reports a search module show event
     * and the current word's exposure if there is one, then schedules the first tick in 4000 ms.
     * In the old style it returns at once and touches nothing.
     */
    private void updateFeedScrollState(boolean enable) {
        if(!isNewStyleEnabled()) {
            return;
        }
        mHandler.removeMessages(1048583);

        if (enable) {
            updateEditIcon();

            SearchEntity.SearchTrending.HotWord hotWord
                    = SearchTrendWordManager.INSTANCE.getCurrentHotWord();
            if (hotWord != null) {
                reportHotWordExposure(hotWord);
            }
            mHandler.sendEmptyMessageDelayed(1048583, 4000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops rotation while paused; onResume may restart it.
        updateFeedScrollState(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity tmpAct = getActivity();
        // Restarts rotation only if the host is BottomTabMainActivity showing this tab's page
        // type, 1. Otherwise rotation stays stopped.
        if (tmpAct instanceof BottomTabMainActivity
                && ((BottomTabMainActivity) tmpAct).getPageType() == getCategoryType())
            updateFeedScrollState(appBarState == AppBarStateChangeListener.State.EXPANDED);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Rotate the hot word shown in the search bar
        if (msg.what == 1048583) {
            // In the old style the tick returns without rescheduling, which ends the cycle.
            if(!isNewStyleEnabled()) {
                return;
            }
            mHandler.removeMessages(1048583);
            // Moves to the next word before reading it. The word on screen is replaced about 4000
            // ms after the previous tick.
            SearchTrendWordManager.INSTANCE.advanceRotation();

            SearchEntity.SearchTrending.HotWord hotWord
                    = SearchTrendWordManager.INSTANCE.getCurrentHotWord();

            // With no current word or no switcher, nothing is shown or reported, but the tick
            // below still reschedules, so the loop keeps running.
            if (hotWord != null && searchTipSwitcher != null) {
                reportHotWordExposure(hotWord);
                searchTipSwitcher.setText(hotWord.query);
            }

            mHandler.sendEmptyMessageDelayed(1048583, 4000);
        }
    }

    /**
     * On a Placeholder event, received on the main thread, a bar that is not expanded is expanded
     * with animation. Once the offset reaches 0, the offset listener switches the state to
     * EXPANDED and restarts rotation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwipeStatus(Placeholder event) {
        if (topBarLayout != null && appBarState != AppBarStateChangeListener.State.EXPANDED) {
            topBarLayout.setExpanded(true, true);
        }
    }

    /**
     * Runs when the search entry is clicked. It builds the stat params and,
     * once they are emitted on the main thread, reports the click and opens the search screen.
     */
    private void openSearch(View root) {
        // The stat params arrive through the observable from resetCategoryItems and are handled on
        // the main thread. Errors are ignored, so a failure opens nothing and reports no click.
        resetCategoryItems().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                openSearch(jsonObject);
            }

            void openSearch(JSONObject extra) {
                // The category and hot word are read when the params arrive, not at the moment of
                // the click.
                CategoryItem currentItem = getFeedCategory();

                SearchEntity.SearchTrending.HotWord hotWord = SearchTrendWordManager.INSTANCE.getCurrentHotWord();
                StatEventParams.SearchBarClickEvent clickEvent = new StatEventParams.SearchBarClickEvent();
                if (currentItem != null) {
                    clickEvent.mCategoryName = currentItem.getCategory();
                }
                clickEvent.mViewTab = eventParamHelper.getParamScoped(String.class, "view_tab", 2);
                // A word counts only if it is non-null and its query is non-empty. For example,
                // query "" gives mHasWord 0 and an empty mWordContent.
                clickEvent.mHasWord = hotWord == null || hotWord.query.isEmpty() ? 0 : 1;
                clickEvent.mWordContent = hotWord == null || hotWord.query.isEmpty() ? "" : hotWord.query;
                EventReporter.reportEvent(clickEvent);

                Intent intent = new Intent();
                // extra is the combined stat params JSON and is passed as a string.
                if (extra != null) {
                    intent.putExtra("search_source", extra.toString());
                }
                intent.putExtra("search_tab_source", "Video");
                if (currentItem != null) {
                    intent.putExtra("category", currentItem.getCategory());
                    // The sub category is added only when the item has a sub-category list.
                    if (currentItem.subCategoryList != null) {
                        String param = currentItem.getSelectedCategory();
                        intent.putExtra("sub_category", param);
                    }
                }
                if (hotWord != null) {
                    intent.putExtra("search_hot_word", hotWord);
                }

                intent.setClass(mContext, SearchActivityHolder.activityClass);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the stat params for a search click. View params come from the host's
     * getStatParam(false) when the host is a MainPageHost or CategoryActivity. Source params use
     * source "Channel" plus the current item's selected category and category_parameter. Both are
     * combined into one event.
     */
    private AppLogEvent resetCategoryItems() {
        AppEvents.ViewParamsBridge bridgeM = new AppEvents.ViewParamsBridge();
        FragmentActivity activity = getActivity();
        // If the host is neither type, only the source params are combined.
        if (activity instanceof MainPageHost) {
            bridgeM.combineEvent(((MainPageHost) activity).getStatParam(false));
        } else if (activity instanceof CategoryActivity) {
            bridgeM.combineEvent(((CategoryActivity) activity).getStatParam(false));
        }

        AppEvents.SourceParamsBridge bridgeL = new AppEvents.SourceParamsBridge();
        bridgeL.mSource = "Channel";
        CategoryItem currentItem = getFeedCategory();
        if (currentItem != null) {
            bridgeL.mSourceChannel = currentItem.getSelectedCategory();
            bridgeL.mSourceChannelParameter = currentItem.category_parameter;
        }
        bridgeM.combineEvent(bridgeL);
        return bridgeM;
    }

    @Override
    protected CategoryItem getDefaultCategoryItem() {
        // The default item is the cached item with id 1.
        return mCategoryManager.categoryCache.getItemById(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Only the new style tracks app bar state. In the old style appBarState stays EXPANDED,
        // and updateFeedScrollState returns early anyway.
        if (root != null && isNewStyleEnabled()) {
            topBarLayout = (AppBarLayout) root.findViewById(R.id.topbar_container);
            if (topBarLayout != null) {
                topBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                    @Override
                    public void onStateChanged(AppBarLayout appBarLayout, State state) {
                        // The state is stored before the call so that later onHiddenChanged and
                        // onResume calls see it.
                        appBarState = state;
                        updateFeedScrollState(state == State.EXPANDED);
                    }
                });
            }
        }
        return root;
    }

    @Override
    protected Map<String, CategoryItem> getCategoryMap() {
        // Every type 1 item is shown, with no default_add filter.
        return mCategoryManager.categoryCache.getItemsByType(1);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        // The inflated layout is where onCreateView and onViewsCreated look up topbar_container,
        // the searchbar stub, searchbar_container and icon_search_enter.
        return inflater.inflate(HomeTabLayoutUtils.getVideoTabLayout(), container, attachToRoot);
    }

    /**
     * One listener is shared by the old-style icon and the new-style bar container.
     */
    private View.OnClickListener searchClickListener = v -> openSearch(v);

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onViewsCreated() {
        super.onViewsCreated();
        // Without the main layout, the method logs an exception and returns, leaving no search
        // entry wired.
        if (mMainLayout == null) {
            Logger.reportException(new Throwable("mMainLayout should not be Null !"));
            return;
        }
        if(!isNewStyleEnabled()) {
            ImageView icon_search_enter = (ImageView) mMainLayout.findViewById(R.id.icon_search_enter);
            ViewUtils.setVisibilitySafely(icon_search_enter, View.VISIBLE);
            icon_search_enter.setOnClickListener(searchClickListener);
        } else {
            // The stub is inflated only once and later calls reuse searchBarView. A missing stub
            // leaves the fragment with no search bar and no click target.
            if (searchBarView == null) {
                ViewStub searchBarVS = (ViewStub) mMainLayout.findViewById(R.id.searchbar);
                if (searchBarVS == null) {
                    return;
                }
                searchBarView = searchBarVS.inflate();
            }

            // Runs once. The first text is the current hot word, with its exposure reported, or
            // the default hint when there is no word.
            if (searchTipSwitcher == null) {
                searchTipSwitcher = (TextSwitcher) searchBarView.findViewById(R.id.search_tip_switcher);
                searchTipSwitcher.setFactory(this::createSearchHintView);

                SearchEntity.SearchTrending.HotWord hotWord
                        = SearchTrendWordManager.INSTANCE.getCurrentHotWord();
                if (hotWord == null) {
                    // The default hint is search_hint formatted with search_hint_name.
                    String tip = getResources().getString(R.string.search_hint,
                            getResources().getString(R.string.search_hint_name));
                    searchTipSwitcher.setText(tip);
                } else {
                    searchTipSwitcher.setText(hotWord.query);
                    reportHotWordExposure(hotWord);
                }
            }

            ViewGroup searchbarContainer = (ViewGroup) mMainLayout.findViewById(R.id.searchbar_container);
            // In the new style, the whole container is the click target.
            searchbarContainer.setOnClickListener(searchClickListener);
        }
    }

    /**
     * Builds the single-line, vertically centred, 14sp TextView used
     * as a child of the search hint switcher.
     */
    private View createSearchHintView() {
        TextView t = new TextView(mContext);
        t.setSingleLine();
        t.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        t.setTextAppearance(mContext, R.style.TabTitlebarDefault);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setEllipsize(null);
        t.setIncludeFontPadding(false);
        t.setTextColor(mContext.getResources().getColor(R.color.C3_test));
        t.setTextSize(14);

        return t;
    }

    /**
     * Reports a search module show event with fixed values: one word item at module rank 1, an
     * empty query and source "inbox_search_tab". It is called each time rotation is enabled.
     */
    private void updateEditIcon() {
        StatEventParams.SearchModuleShowEvent searchModuleShowEvent = new StatEventParams.SearchModuleShowEvent();
        searchModuleShowEvent.mItemType = "word";
        searchModuleShowEvent.mItemNum = 1;
        searchModuleShowEvent.mModuleRank = 1;
        searchModuleShowEvent.mQuery = "";
        searchModuleShowEvent.mSearchSource = "inbox_search_tab";
        EventReporter.reportEvent(searchModuleShowEvent);
    }

    /**
     * Reports one exposure of the given word at rank 1, with search id "0" and an empty query.
     * SearchHotWordHelper maps hotWord.type to the word type. It is called on first display, on
     * each enable and on each rotation tick that has a word and a switcher.
     */
    private void reportHotWordExposure(SearchEntity.SearchTrending.HotWord hotWord) {
        StatEventParams.SearchWordShowEvent showEvent = new StatEventParams.SearchWordShowEvent();
        showEvent.mQuery = "";
        showEvent.mSearchId = "0";
        showEvent.mRank = 1;
        showEvent.mSearchSource = "inbox_search_tab";
        showEvent.mWordContent = hotWord.query;
        showEvent.mWordType = SearchHotWordHelper.INSTANCE.getAttributeForType(hotWord.type);

        EventReporter.reportEvent(showEvent);
    }

    /**
     * Called with each new top and bottom offset the behavior sets, and once with the current
     * offset when the listener is registered.
     */
    public interface OffsetListener {
        void onSetTopAndBottomOffset(int offset);
    }

    public static class VideoBehavior extends AppBarLayout.Behavior {

        /**
         * 48dp converted to pixels once, when the class is loaded, using the application instance.
         */
        private static final int SCROLL_THRESHOLD =
                (int) ViewUtils.dpToPx(BaseApplication.getInstance(), 48);
        /**
         * Running sum of dy since the last stop of a nested scroll; it goes negative while
         * scrolling back.
         */
        private int totalScrollDy = 0;
        private HashSet<OffsetListener> offsetListeners;

        public VideoBehavior() {
        }

        public VideoBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
            // Resetting here makes each scroll gesture start counting from zero.
            totalScrollDy = 0;
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }


        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {

            // Example where 48dp is 144px: scrolling back by 50 and then 100 gives totals -50 and
            // -150. The first step is ignored, and the second and later ones move the bar. Because
            // the check uses the absolute running total, earlier forward movement in the same
            // gesture also counts. Going +200 and then -10 leaves 190, which passes.
            totalScrollDy += dy;

            // Scrolling back only moves the bar once the accumulated distance reaches the threshold
            if (dy > 0) {
                super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            } else if (Math.abs(totalScrollDy) >= SCROLL_THRESHOLD) {
                super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            }
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                   int type) {
            // dyUnconsumed is replaced with 0, so the parent behavior never moves the bar from
            // leftover scroll the target did not consume.
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, 0, type);
        }

        @Override
        public boolean setTopAndBottomOffset(int offset) {
            // Listeners are told the new offset before super applies it.
            if (offsetListeners != null) {
                for (OffsetListener listener : offsetListeners) {
                    if (listener != null) {
                        listener.onSetTopAndBottomOffset(offset);
                    }
                }
            }
            return super.setTopAndBottomOffset(offset);
        }

        public void addOffsetListener(OffsetListener listener) {
            if (listener == null) {
                return;
            }
            // The set is created on first use, and the HashSet ignores a listener added twice.
            if (offsetListeners == null) {
                offsetListeners = new HashSet<>();
            }
            offsetListeners.add(listener);
            // A new listener gets the current offset at once, so it starts in sync without waiting
            // for the next change.
            listener.onSetTopAndBottomOffset(getTopAndBottomOffset());
            Logger.debug("MyBehavior", "Add listener: " + listener.toString());
        }

        public void removeOffsetListener(OffsetListener listener) {
            if (offsetListeners == null || listener == null) {
                return;
            }
            offsetListeners.remove(listener);
            Logger.debug("MyBehavior", "Remove listener: " + listener.toString());
        }

    }

    /**
     * Turns app bar offsets into EXPANDED and COLLAPSED transitions, calling onStateChanged only
     * when the state really changes. Offset 0 means expanded, and an absolute offset of at least
     * the total scroll range means collapsed. Offsets in between keep whichever state was last
     * reached. For example, with a range of 168, moving from 0 to -80 stays EXPANDED, and -168
     * switches to COLLAPSED.
     */
    private static abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

        enum State {
            EXPANDED,
            COLLAPSED
        }

        /**
         * Starts as EXPANDED, so an initial offset of 0 triggers no callback.
         */
        private State currentState = State.EXPANDED;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            if (offset == 0) {
                if (currentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                currentState = State.EXPANDED;
            } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
                if (currentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                currentState = State.COLLAPSED;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

}
