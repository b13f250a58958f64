/*
 * Merges feed cell lists. mergeWithCache replaces each article cell with one built on the cached
 * Article instance, so one article object is shared across lists. The merge methods dedupe cells
 * by cellKey, and cells with an empty key are always kept.
 */
package com.ss.android.application.article.article;

import com.ss.android.utils.kit.cache.MemoryCache;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CellRefListUtils {
    /**
     * A non-empty list must hold article cells with a non-null article. The first article seen for
     * a key is cached. A later distinct copy is folded into the cached instance, and the cell is
     * rebuilt around it with its other fields copied over.
     */
    public static List<CellRef> mergeWithCache(MemoryCache<String, Article> cache, List<CellRef> refs) {
        List<CellRef> result = new ArrayList<>();
        if (refs == null || refs.isEmpty()) {
            return result;
        }
        for (CellRef ref : refs) {
            if (!ref.isArticleCell()) {
                result.add(ref);
            } else if (ref.cellType == 0) {
                String key = ref.article.buildKey();
                Article cacheArticle = cache.get(key);
                if (cacheArticle == null || cacheArticle == ref.article) {
                    cache.put(key, ref.article);
                } else {
                    cacheArticle.copyFrom(ref.article);
                    CellRef newRef = new CellRef(ref.category, ref.listCategory, ref.behotTime, cacheArticle);
                    copyCellFields(newRef, ref);
                    ref = newRef;
                }
                result.add(ref);
            }
        }
        return result;
    }

    public static List<CellRef> mergeCellLists(List<CellRef> olderCells, List<CellRef> newerCells) {
        return mergeCellListsInto(olderCells, newerCells, true);
    }

    // Drops cells whose key already appears; when ignoreNullNew is false the old list is rewritten in place.
    public static List<CellRef> mergeCellListsInto(List<CellRef> oldList, List<CellRef> newList, boolean ignoreNullNew) {
        List<CellRef> result = new ArrayList<>();
        if (newList == null) {
            return result;
        }
        if (oldList == null) {
            return newList;
        }
        Map<String, CellRef> map = new HashMap<>();
        // When ignoreNullNew is true, the old list is deduped in place and the new cells whose
        // keys are not already present are returned. For example, old [a, b, a] and new [b, c]
        // leave old as [a, b] and return [c]. When false, the roles swap: new is deduped and old
        // keeps only the keys not in new.
        List<CellRef> tmpList = !ignoreNullNew ? newList : oldList;
        List<CellRef> rlist = !ignoreNullNew ? oldList : newList;
        Iterator<CellRef> iterator = tmpList.iterator();
        while (iterator.hasNext()) {
            CellRef ref = iterator.next();
            if (!StringUtils.isEmpty(ref.cellKey)) {
                if (map.containsKey(ref.cellKey)) {
                    iterator.remove();
                } else {
                    map.put(ref.cellKey, ref);
                }
            }
        }
        for (CellRef ref2 : rlist) {
            String key = ref2.cellKey;
            if (StringUtils.isEmpty(key)) {
                result.add(ref2);
            } else if (!map.containsKey(key)) {
                map.put(key, ref2);
                result.add(ref2);
            }
        }
        // In the false case, the caller receives the deduped new list, while the old list now
        // holds only its non-overlapping cells.
        if (ignoreNullNew) {
            return result;
        }
        oldList.clear();
        oldList.addAll(result);
        return newList;
    }

    private static void copyCellFields(CellRef into, CellRef from) {
        CellRef.copyFrom(into, from);
    }

    public static boolean isLargeCardStyle(int listStyle) {
        return listStyle == 5 || listStyle == 6;
    }
}
