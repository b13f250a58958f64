/*
 * Screen where the user reorders, adds or removes the categories of one tab, or taps one to jump
 * to it. initData registers with the shared CategoryManager, builds the categories list from its
 * cache, and hands that same list to a ChannelRecyclerAdapter with drag support. Edits and moves
 * are reported as events while the user works. onPause compares the adapter's selected channels
 * with the cached order and saves the new order if they differ, notifying listeners when the order
 * changed or an item was tapped. Updates from the manager rebuild the list and push it to the
 * adapter.
 */
package com.ss.android.application.article.category;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.category.touch.ChannelChangeListener;
import com.ss.android.application.article.category.touch.ItemMoveListener;
import com.ss.android.application.article.category.touch.ItemTouchCallback;
import com.ss.android.application.article.category.dragsortgridview.ChannelRecyclerAdapter;
import com.ss.android.application.article.category.dragsortgridview.ChannelType;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryExpandActivity extends AbsSlideBackActivity implements CategoryManager.CategoryListener {
    private AppData appState;
    private ChannelRecyclerAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Toggled by the right-hand title button and mirrored into the adapter on each toggle.
     */
    private boolean editMode;
    /**
     * Set when a category is tapped, so saveChanges notifies listeners even when the order is
     * unchanged.
     */
    private boolean itemSelected;
    /**
     * Read from the "category_current_item" extra; markSelected dereferences it, so it must be set
     * before reloadCategories runs.
     */
    private CategoryItem currentCategory;
    private Context appContext;
    private RecyclerView recyclerView;
    /**
     * Raw JSON text from the "bundle_source" extra, parsed again for every reported event.
     */
    private String sourceBundle = null;
    /**
     * Picks the cache entries to show: tabs 0 and 1 use the secondary items, other tabs split the
     * primary items on default_add. A missing or negative extra leaves it at 0.
     */
    private int tabId = 0;

    private CategoryManager categoryManager;

    /**
     * The adapter receives this same list, so reloadCategories clears and refills it in place
     * instead of replacing it.
     */
    private LinkedList<ChannelBase> categories = new LinkedList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.category_expand_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        } else {
            statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
        }

        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
        } else {
            statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
        }

        if (titleView != null) {
            titleView.setText(R.string.edit_channels);
        }

        // currentCategory is assigned before initData because initData ends in reloadCategories,
        // which calls markSelected.
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        currentCategory = args.getParcelable("category_current_item");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_expand_category);
        initData();
    }

    public void initData() {
        appContext = getApplication();
        appState = AppData.getInstance();
        Bundle args = getIntent().getExtras();
        appState.setKeyCategoryEditTipVisible(true);
        if (args != null) {
            sourceBundle = args.getString("bundle_source");

            // -1 marks a missing extra, and only values of 0 or more replace the default tab 0.
            int tab = args.getInt("bundle_tab_id", -1);
            if (tab >= 0) {
                tabId = tab;
            }
        }

        categoryManager = CategoryManager.getInstance();

        // Registration happens before the list is loaded, so later manager updates reach
        // onCategoriesUpdated; saveChanges removes it.
        categoryManager.addListener(this);
        // The list is filled first so the adapter built in setupRecycler starts with the loaded
        // categories.
        reloadCategories();
        setupRecycler();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEvents.ChannelManageEnter event = new AppEvents.ChannelManageEnter();
        addStatsFields(event);
        EventReporter.reportEvent(event);
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        // One ItemTouchHelper drives dragging on the RecyclerView, and the adapter also receives
        // it.
        ItemTouchCallback touchCallback = new ItemTouchCallback(appContext);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        touchCallback.setDragEnabled(true);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false);
        adapter = new ChannelRecyclerAdapter(appContext, itemTouchHelper, categories);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Non-move edits pass offset -1, which reportChannelEdit drops because it records an
        // offset only for "Move".
        adapter.setChangeListener(new ChannelChangeListener() {
            @Override
            public void onChannelChanged(int position, String channel, String itemType) {
                reportChannelEdit(channel, itemType, -1);
            }
        });
        // The offset is signed: a drag from position 5 to position 2 reports -3.
        adapter.setChannelListener(new ItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition, String name) {
                reportChannelEdit(name, "Move", toPosition - fromPosition);
            }
        });
        // A tap on a CategoryItem tells the manager which item was chosen, sets itemSelected and
        // closes the screen; the resulting onPause runs saveChanges.
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                if (object instanceof CategoryItem) {
                    categoryManager.notifyItemChanged((CategoryItem) object);
                    itemSelected = true;
                    finish();
                }
            }
        });

        rightTextView.setTextColor(appContext.getResources().getColor(R.color.c7));
        rightTextView.setText(getResources().getString(R.string.edit_order));
        rightTextView.setVisibility(View.VISIBLE);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_right);
        // The label names the action the next tap performs: edit order while editing is off, done
        // while it is on.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    rightTextView.setText(getResources().getString(R.string.edit_order));
                } else {
                    rightTextView.setText(getResources().getString(R.string.done));
                }
                editMode = !editMode;
                adapter.setEditMode(editMode);
            }
        });

        touchCallback.setSwipeListener(new ItemTouchCallback.ItemSwipeListener() {
            @Override
            public void onItemSwiped(int position) {

            }
        });

    }

    /**
     * Clears the indicator on every CategoryItem, then sets it on each item whose category string
     * equals the current one. Other ChannelBase entries are left untouched.
     */
    private void markSelected() {
        for (int i = 0; i < categories.size(); i++) {
            ChannelBase channelBase = categories.get(i);
            if (channelBase instanceof CategoryItem) {
                CategoryItem categoryItem = (CategoryItem) channelBase;
                categoryItem.setShowIndicator(false);
                if (currentCategory.getCategory().equals(categoryItem.getCategory())) {
                    categoryItem.setShowIndicator(true);
                }
            }
        }
    }

    private void reloadCategories() {
        // Cleared in place because the adapter holds a reference to this list.
        categories.clear();
        List<CategoryItem> channel = loadChannels(true);
        List<CategoryItem> recommend = loadChannels(false);
        // Selected channels go first and recommended ones after, which is the order the adapter
        // shows them in.
        if (channel != null)
            categories.addAll(channel);
        if (recommend != null)
            categories.addAll(recommend);
        markSelected();

        // The first channel, and the one after a leading "72" channel, are marked TYPE_DEFAULT_SELECTED
        int size = categories.size();
        if (size > 0) {
            // The cast holds because loadChannels only returns CategoryItem. For example, [72, a,
            // b] marks both 72 and a, and [a, b] marks only a, overwriting the type loadChannels
            // set.
            CategoryItem item = (CategoryItem) categories.get(0);
            if (TextUtils.equals(item.category, "72")) {
                item.setChannelType(ChannelType.TYPE_DEFAULT_SELECTED);
                if (size > 1) {
                    ((CategoryItem) categories.get(1)).setChannelType(ChannelType.TYPE_DEFAULT_SELECTED);
                }
            } else {
                item.setChannelType(ChannelType.TYPE_DEFAULT_SELECTED);
            }
        }
    }

    /**
     * When channel is true, returns the tab's selected channels, otherwise the remaining ones, and
     * stamps each returned item's channel type. For tabs 0 and 1 the selected set is every value
     * of the secondary map; for other tabs the primary map is split on default_add.
     */
    private List<CategoryItem> loadChannels(boolean channel) {
        List<CategoryItem> categories = new ArrayList<>();
        Map map = null;
        if (channel) {
            switch (tabId) {
                case 0:
                case 1:
                    map = categoryManager.categoryCache.getSecondaryItemsByType(tabId);
                    break;
                default:
                    Map<String, CategoryItem> primaryMap = categoryManager.categoryCache.getItemsByType(tabId);
                    for (CategoryItem item : primaryMap.values()) {
                        if (item.default_add) {
                            item.setChannelType(ChannelType.TYPE_CHANEL_MY);
                            categories.add(item);
                        }
                    }

                    break;
            }
            // For tabs other than 0 and 1 the map stays null, so this loop is skipped and only the
            // default_add split contributes.
            if (map != null && !map.isEmpty()) {
                Collection<CategoryItem> values = map.values();
                Iterator<CategoryItem> itr = values.iterator();
                while (itr.hasNext()) {
                    CategoryItem item = itr.next();
                    item.setChannelType(ChannelType.TYPE_CHANEL_MY);
                    categories.add(item);
                }
            }

        } else {
            // Fetched for every tab, but used only when the secondary map was loaded.
            Map allMap = categoryManager.categoryCache.getItemsByType(tabId);
            switch (tabId) {
                case 0:
                case 1:
                    map = categoryManager.categoryCache.getSecondaryItemsByType(tabId);
                    break;
                default:
                    Map<String, CategoryItem> primaryMap = categoryManager.categoryCache.getItemsByType(tabId);
                    for (CategoryItem item : primaryMap.values()) {
                        if (!item.default_add) {
                            item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
                            categories.add(item);
                        }
                    }
                    break;
            }
            if (allMap != null && !allMap.isEmpty() && map != null) {
                Collection<CategoryItem> values = allMap.values();
                Iterator<CategoryItem> itr = values.iterator();
                while (itr.hasNext()) {
                    CategoryItem item = itr.next();
                    // containsValue scans the secondary map with equals. For example, primary {a,
                    // b, c} and secondary {a, c} give [b].
                    if (!map.containsValue(item)) {
                        item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
                        categories.add(item);
                    }
                }
            }
        }
        return categories;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void saveChanges() {
        categoryManager.removeListener(this);


        // Collects, in adapter order, the keys of items typed TYPE_CHANEL_MY or
        // TYPE_DEFAULT_SELECTED. TYPE_CHANNEL_MORE items are left out.
        List<String> selectedCategories = new ArrayList<>();
        List<ChannelBase> selectedChannels = adapter.getChannels();
        for (int i = 0; i < selectedChannels.size(); i++) {
            ChannelBase channelBase = selectedChannels.get(i);
            if (channelBase instanceof CategoryItem
                    && (channelBase.getChannelType() == ChannelType.TYPE_CHANEL_MY || channelBase.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED)) {
                selectedCategories.add(((CategoryItem) channelBase).getCategory());
            }
        }

        List<String> currentCategories;
        // Rebuilds the stored selection with the same tab rule loadChannels(true) uses, so the two
        // lists are comparable.
        switch (tabId) {
            case 0:
            case 1:
                currentCategories = new ArrayList<>(categoryManager.categoryCache.getSecondaryItemsByType(tabId).keySet());
                break;
            default:
                currentCategories = new ArrayList<>();
                Map<String, CategoryItem> primaryMap = categoryManager.categoryCache.getItemsByType(tabId);
                for (CategoryItem item : primaryMap.values()) {
                    if (item.default_add) {
                        currentCategories.add(item.category);
                    }
                }
                break;
        }

        // List.equals is order-sensitive, so a pure move counts: [a, b] against [b, a] gives true.
        boolean isOrderChanged = !selectedCategories.equals(currentCategories);

        if (isOrderChanged) {
            categoryManager.setCategoryOrder(selectedCategories, true, tabId);
            Logger.debug("CategoryExpandActivity", "Category list change");
        }

        // A tap alone still triggers a notification, even when the order stays the same.
        if (isOrderChanged || itemSelected) {
            categoryManager.notifyCategoriesUpdated();
        }
    }

    /**
     * Returns null when sourceBundle is empty or cannot be parsed, and any parse exception is
     * swallowed.
     */
    private JSONObject buildSourceJson() {
        JSONObject sourceJson = null;

        try {
            if (!StringUtils.isEmpty(sourceBundle)) {
                sourceJson = new JSONObject(sourceBundle);
            }
        } catch (Exception e) {
        }

        return sourceJson;
    }

    /**
     * Produces {"View": "Channel Manage"}, or null if put throws.
     */
    private JSONObject buildViewJson() {
        JSONObject objectValue = null;
        try {
            objectValue = new JSONObject();
            objectValue.put("View", "Channel Manage");
        } catch (Exception e) {
            objectValue = null;
        }
        return objectValue;
    }

    private void addStatsFields(CombinedEvent event) {
        JSONObject sourceJson = buildSourceJson();
        JSONObject viewJson = buildViewJson();

        // Either argument may be null here, since both builders return null on failure.
        event.combineJsonObject(sourceJson, viewJson);
    }

    /**
     * Builds a ChannelEdit event carrying the source and view fields plus the channel and edit
     * type. It sets the offset only for the "Move" type.
     */
    private void reportChannelEdit(String mChannelEditChannel, String mChannelEditType, int mChannelEditOffset) {
        AppEvents.ChannelEdit channelEdit = new AppEvents.ChannelEdit();
        addStatsFields(channelEdit);
        channelEdit.mChannelEditChannel = mChannelEditChannel;
        channelEdit.mChannelEditType = mChannelEditType;
        if ("Move".equals(mChannelEditType)) {
            channelEdit.mChannelEditOffset = mChannelEditOffset;
        }
        EventReporter.reportEvent(channelEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause also covers the path where a tapped item calls finish().
        saveChanges();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCategoriesUpdated() {
        reloadCategories();
        // The adapter is null until setupRecycler runs, which happens after initData has already
        // registered the listener.
        if (adapter != null) {
            adapter.updateChannels(categories);
        }
    }

    @Override
    public void onRefreshStart() {
        Logger.debug("CategoryExpandActivity", "CategoryListClient onCategoryBadgeChanged");
    }

    @Override
    public void onItemChanged(CategoryItem item) {
        Logger.debug("CategoryExpandActivity", "CategoryListClient onCategorySwitched");
    }
}
