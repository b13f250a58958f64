/*
 * Keeps category state in memory: per-type ordered maps of items keyed by string, a second set of
 * such maps for types 0 and 1, items by integer id, remembered list positions per type and name,
 * and boolean flags per category. The item maps are created once in the constructor and clear only
 * empties them, so a reference a caller holds stays the live map. Position maps and flags are
 * created lazily on the first lookup or write.
 */
package com.ss.android.application.article.category;

import android.util.SparseArray;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CategoryCache {
    private Map<Integer, LinkedHashMap<String, CategoryItem>> cacheByType;
    private Map<Integer, LinkedHashMap<String, CategoryItem>> secondaryCacheByType;
    public Map<Integer, LinkedHashMap<String, Integer>> positionsByType;
    public Map<String, Boolean> booleanFlags;
    private SparseArray<CategoryItem> itemsById;
    public int[] categoryIds = new int[]{
            0, 1, 2,
            4, 5, 6,
            7, 10, 11,
            12
    };

    public CategoryCache() {
        cacheByType = new ConcurrentHashMap<>();
        itemsById = new SparseArray<>();
        positionsByType = new LinkedHashMap<>();
        booleanFlags = new LinkedHashMap<>();

        // Presets item maps for types 0, 1, 4, 5, 6, 7, 10, 11 and 12. Any other type, including 2
        // from categoryIds, gets null from getItemsByType. LinkedHashMap keeps entries in
        // insertion order.
        cacheByType.put(0, new LinkedHashMap<>());
        cacheByType.put(1, new LinkedHashMap<>());
        cacheByType.put(4, new LinkedHashMap<>());
        cacheByType.put(5, new LinkedHashMap<>());
        cacheByType.put(6, new LinkedHashMap<>());
        cacheByType.put(7, new LinkedHashMap<>());
        cacheByType.put(10, new LinkedHashMap<>());
        cacheByType.put(11, new LinkedHashMap<>());
        cacheByType.put(12, new LinkedHashMap<>());

        // Only types 0 and 1 have secondary maps, and getSecondaryItemsByType returns null for the
        // rest.
        secondaryCacheByType = new ConcurrentHashMap<>();
        secondaryCacheByType.put(0, new LinkedHashMap<>());
        secondaryCacheByType.put(1, new LinkedHashMap<>());
    }

    public LinkedHashMap<String, CategoryItem> getItemsByType(int type) {
        return cacheByType.get(type);
    }

    public LinkedHashMap<String, CategoryItem> getSecondaryItemsByType(int type) {
        return secondaryCacheByType.get(type);
    }

    public CategoryItem getItemById(int id) {
        return itemsById.get(id);
    }

    public void putItemById(int id, CategoryItem item) {
        itemsById.put(id, item);
    }

    /**
     * Each item map is emptied in place rather than removed, so preset types still return their
     * now empty maps. Position maps are emptied and then dropped, so getPosition rebuilds them on
     * demand.
     */
    public void clear() {
        for (Map<String, CategoryItem> m : cacheByType.values()) {
            m.clear();
        }

        for (Map<String, CategoryItem> m : secondaryCacheByType.values()) {
            m.clear();
        }

        for (Map<String, Integer> m : positionsByType.values()) {
            m.clear();
        }

        if (itemsById != null) {
            itemsById.clear();
        }

        if (positionsByType != null) {
            positionsByType.clear();
        }

        if (booleanFlags != null) {
            booleanFlags.clear();
        }
    }

    /**
     * Returns the stored position, or -1 when there is none. A type seen for the first time gets a
     * new map recording name -> -1, but an unknown name under a known type is not recorded.
     * Example: on a fresh cache getPosition(0, "a") returns -1 and stores "a" -> -1;
     * getPosition(0, "b") then returns -1 without storing anything.
     */
    public int getPosition(int categoryType, String fullname) {
        LinkedHashMap<String, Integer> m = positionsByType.get(categoryType);
        if (m == null) {
            m = new LinkedHashMap<>();
            m.put(fullname, -1);
            positionsByType.put(categoryType, m);
            return -1;
        } else {
            Integer i = m.get(fullname);
            if (i == null) {
                return -1;
            }
            return i;
        }
    }

    /**
     * Creates the type's map on the first write, and putting an existing map back is harmless. A
     * later call for the same name overwrites the earlier position.
     */
    public void putPosition(int categoryType, String fullname, int position) {
        LinkedHashMap<String, Integer> m = positionsByType.get(categoryType);
        if (m == null) {
            m = new LinkedHashMap<>();
        }
        m.put(fullname, position);
        positionsByType.put(categoryType, m);
    }

    public void setFlag(String category) {
        if (booleanFlags != null) {
            booleanFlags.put(category, true);
        }
    }

    /**
     * A name never set reads false and is then stored as false. Only setFlag turns it true, and
     * only clear removes it.
     */
    public boolean getFlag(String category) {
        if (booleanFlags != null) {
            Boolean b = booleanFlags.get(category);
            if (b == null) {
                booleanFlags.put(category, false);
                return false;
            }
            return b;
        }
        return false;
    }
}
