/*
 * Configures a MainPageFragment for the coupon tab. Category type 12 selects which cached
 * categories feed the tab, and id "494" with name "coupon" act as the fallback defaults.
 */
package com.ss.android.application.app.mainpage

import com.ss.android.application.article.category.CategoryItem
import com.ss.android.uilib.base.SSViewPager

/**
 * 优惠券tab
 * */

class CouponTabFragment : MainPageFragment() {
    private var cache: HashMap<String, CategoryItem>? = null
    override fun getDefaultCategoryItem(): CategoryItem {
        // Looks the item up with 12, the same number returned by getCategoryType, and passes the
        // result straight through.
        var map = mCategoryManager.categoryCache.getItemById(12)
        return map
    }

    override fun getCategoryMap(): MutableMap<String, CategoryItem> {
        val map = mutableMapOf<String, CategoryItem>()
        val categoryMap = mCategoryManager.categoryCache.getItemsByType(12)
        val categories = categoryMap.values
        // Only categories flagged default_add are kept, keyed by their category field. For
        // example, three type-12 categories with one flagged give a one-entry map.
        for(category in categories) {
            if (category.default_add) {
                map.put(category.category, category)
            }
        }
        // When no category is flagged, the tab still gets one entry under the default id "494", so
        // the returned map is never empty.
        if (map.isEmpty()) {
            map["494"] = mCategoryManager.categoryCache.getItemById(12)
        }
        return map
    }

    override fun initViews() {
        super.initViews()
        val pager = mViewPager
        // The intercept type is only set when the pager is an SSViewPager; other pager types keep
        // their default.
        if (pager is SSViewPager) {
            pager.setInterceptType(2)
        }
    }

    override fun getCategoryType(): Int {
        return 12
    }

    override fun getDefaultCategory(): String {
        return "coupon"
    }

    override fun getDefaultCategoryId(): String {
        return "494"
    }

    fun resetCategoryItems() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base teardown, so a recreated view starts without entries left in the
        // cache.
        resetCategoryItems()
    }

    override fun getSourceTabName(): String {
        return "coupon"
    }
}
