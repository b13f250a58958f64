/*
 * Compares category lists and reads and writes category settings in the private "category"
 * SharedPreferences file. Writes go through a CategoryPrefsWriter made by create, whose setters
 * queue changes on one Editor and return the writer for chaining; nothing is written until commit.
 * The static getters read stored values back directly, mostly as raw JSON, or null when absent.
 * Item lists are stored as Gson JSON under keys chosen per category id.
 */
package com.ss.android.application.article.category;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.framework.compat.SharedPrefsApplier;
import com.ss.android.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryUtils {

    /**
     * Two null lists count as equal, and one null list as unequal. Otherwise items are compared
     * pairwise in order with equals. A null item in list1 is skipped, so [null] equals [x], while
     * [x] against [null] depends on x.equals(null).
     */
    public static boolean areListsEqual(List<CategoryItem> list1, List<CategoryItem> list2) {
        if (list1 == null && list2 == null) {
            return true;
        } else if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); ++i) {
            CategoryItem item1 = list1.get(i);
            CategoryItem item2 = list2.get(i);
            if (item1 != null && !item1.equals(item2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds one Editor for its whole life, so every setter call on a writer lands in the same
     * batch that commit hands over.
     */
    static class CategoryPrefsWriter {
        private Editor editor;

        private CategoryPrefsWriter(Editor editor) {
            this.editor = editor;
        }

        /**
         * Each call opens a new Editor, so the pending edits of one writer are not seen through
         * another until committed.
         */
        static CategoryPrefsWriter create(Context context) {
            SharedPreferences pref = context.getSharedPreferences(
                    "category", Context.MODE_PRIVATE);
            return new CategoryPrefsWriter(pref.edit());
        }

        /**
         * Hands the queued edits to SharedPrefsApplier. Setters called before this only change the
         * Editor.
         */
        void commit() {
            SharedPrefsApplier.apply(editor);
        }

        /**
         * Uses its own Editor and apply to wipe every key in the file. Edits still pending on an
         * open writer are not discarded and are written if that writer commits later.
         */
        static void clearAll(Context context) {
            SharedPreferences pref = context.getSharedPreferences(
                    "category", Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.clear();
            editor.apply();
        }

        /**
         * A null tab list or an empty default tab is skipped, and the stored value stays in place.
         */
        CategoryPrefsWriter setBottomTabs(ArrayList<String> tabs, String defaultTab) {
            putJson(editor, "bottom_tabs", tabs);
            putNonEmpty(editor, "default_bottom_tab", defaultTab);
            return this;
        }

        /**
         * Writes each section's list under its own key. A null section or list is skipped, which
         * keeps the old value for that key.
         */
        CategoryPrefsWriter setCategoryConfig(CategoryConfig categoryConfig) {
            putCategoryItems(editor, "category_list_v2", categoryConfig.general);
            putCategoryItems(editor, "category_video", categoryConfig.video);
            putCategoryItems(editor, "category_follow", categoryConfig.subscribe);
            putCategoryItems(editor, "category_gif", categoryConfig.gif);
            putCategoryItems(editor, "category_local", categoryConfig.local);
            putCategoryItems(editor, "category_funny", categoryConfig.funny);
            putCategoryItems(editor, "category_stories", categoryConfig.stories);
            putCategoryItems(editor, "category_discovery", categoryConfig.discovery);
            putCategoryItems(editor, "category_pictures", categoryConfig.photos);
            putCategoryItems(editor, "category_coupon", categoryConfig.coupons);
            return this;
        }

        /**
         * Ids without a key in getCategoryKey, such as 3, get an empty key and are not written. A
         * null list is still written, as the JSON text null.
         */
        CategoryPrefsWriter setCategoryList(int category, ArrayList<CategoryItem> list) {
            String key = getCategoryKey(category);
            if (!TextUtils.isEmpty(key)) {
                editor.putString(key, GsonHolder.getGson().toJson(list));
            }
            return this;
        }

        /**
         * Only ids 1 and 7 have a key here, subscribe_list and category_video_added; any other id
         * is ignored. The Gson output for a list is never empty ("[]" or "null" at least), so
         * putNonEmpty always writes it.
         */
        CategoryPrefsWriter setAddedCategories(int category, ArrayList<String> fullnames) {
            String key = null;
            switch (category) {
                case 1:
                    key = "subscribe_list";
                    break;
                case 7:
                    key = "category_video_added";
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(key)) {
                return this;
            }
            String json = GsonHolder.getGson().toJson(fullnames);
            putNonEmpty(editor, key, json);
            return this;
        }

        CategoryPrefsWriter setTabBarStyleMap(Map<String, Integer> map) {
            putJson(editor, "tab_bar_style_map", map);
            return this;
        }

        /**
         * Each value is written only if it is non-empty, so a missing mark leaves the earlier one
         * stored.
         */
        CategoryPrefsWriter setPreloadCategory(String category, String configMark) {
            putNonEmpty(editor, "category_for_preload", category);
            putNonEmpty(editor, "category_config_mark_for_preload", configMark);
            return this;
        }

        /**
         * There is no null check here, unlike putJson, so a null map is stored as the JSON text
         * null.
         */
        CategoryPrefsWriter setNewTipCategories(androidx.collection.ArrayMap<String, Integer> categories) {
            editor.putString("new_tip_categories", GsonHolder.getGson().toJson(categories));
            return this;
        }

        CategoryPrefsWriter setRefreshTime(long refreshTime) {
            editor.putLong("refresh_time_v2", refreshTime);
            return this;
        }

        /**
         * Removes only the key category_video. The category_video_added list stays.
         */
        CategoryPrefsWriter removeVideoCategory() {
            editor.remove("category_video");
            return this;
        }

        static String getBottomTabs(Context context) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("bottom_tabs", null);
        }

        static String getDefaultBottomTab(Context context) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("default_bottom_tab", null);
        }

        /**
         * Reads the same key that setCategoryList writes for this id.
         */
        static String getCategoryListJson(Context context, int category) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString(getCategoryKey(category), null);
        }

        static String getSubscribeList(Context context) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("subscribe_list", null);
        }

        static String getAddedVideoCategories(Context context) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("category_video_added", null);
        }

        static String getTabBarStyleMap(Context context) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("tab_bar_style_map", null);
        }

        static String getPreloadCategory(Context context) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("category_for_preload", null);
        }

        static String getPreloadConfigMark(Context context) {
            return context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("category_config_mark_for_preload", null);
        }

        /**
         * Parses the stored JSON with Gson into an ArrayMap. When the key is absent the string is
         * null and Gson returns null.
         */
        static androidx.collection.ArrayMap<String, Integer> getNewTipCategories(Context context) {
            String json = context.getSharedPreferences("category",
                    Context.MODE_PRIVATE).getString("new_tip_categories", null);
            return GsonHolder.getGson().fromJson(json, new TypeToken<androidx.collection.ArrayMap<String, Integer>>() {}.getType());
        }


        private void putCategoryItems(Editor editor, String key, CategoryConfig.CategorySection section) {
            if (section != null && section.categoryList != null) {
                editor.putString(key, GsonHolder.getGson().toJson(section.categoryList));
            }
        }

        private void putJson(Editor editor, String key, Object json) {
            if (json != null) {
                editor.putString(key, GsonHolder.getGson().toJson(json));
            }
        }

        /**
         * Null and empty strings are both skipped, so a value cannot be cleared through these
         * setters.
         */
        private void putNonEmpty(Editor editor, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                editor.putString(key, value);
            }
        }

        /**
         * Maps category ids to their list keys. Ids without a case, such as 3, 8 or 9, yield the
         * empty string, which setCategoryList treats as having no key.
         */
        private static String getCategoryKey(int category) {
            String key = "";
            switch (category) {
                case 0:
                    key = "category_list_v2";
                    break;
                case 1:
                    key = "category_video";
                    break;
                case 2:
                    key = "category_follow";
                    break;
                case 4:
                    key = "category_gif";
                    break;
                case 5:
                    key = "category_local";
                    break;
                case 6:
                    key = "category_funny";
                    break;
                case 7:
                    key = "category_stories";
                    break;
                case 10:
                    key = "category_discovery";
                    break;
                case 11:
                    key = "category_pictures";
                    break;
                case 12:
                    key = "category_coupon";
                    break;
            }
            return key;
        }
    }
}
