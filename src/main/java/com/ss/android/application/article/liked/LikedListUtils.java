/*
 * Prunes liked cell lists in place: each helper collects the matching cells, removes them in a
 * single removeAll after its loop and returns the same list, or returns the input unchanged when
 * it is null or empty. Cells without an article are always kept.
 */
package com.ss.android.application.article.liked;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;

import java.util.ArrayList;
import java.util.List;

public class LikedListUtils {

    /**
     * 移除 list 中与 arr 对应的元素
     */
    public static List<CellRef> removeMatchedEntries(long[] arr, List<CellRef> list) {
        List<CellRef> itemsToRemove = new ArrayList<>();

        // Also returns unchanged when arr is longer than the list, because arr[i] is paired with
        // list position i.
        if (null == list ||
                null == arr ||
                0 == list.size() ||
                0 == arr.length ||
                list.size() < arr.length) {
            return list;
        }

        for (int i = 0; i < arr.length; ++i) {
            CellRef ref = list.get(i);
            Article article = ref.article;
            // A cell is removed if its item id equals the id at the same index or it is dropped;
            // e.g. arr {5, 7} removes list[1] only when its id is 7 or it is dropped.
            if (null != article && (article.mItemId == arr[i] || article.mDropped == true)) {
                itemsToRemove.add(ref);
            }
        }

        list.removeAll(itemsToRemove);

        return list;
    }

    /**
     * 移除 list 中的'已删除'元素
     */
    public static List<CellRef> removeDroppedEntries(List<CellRef> list) {
        List<CellRef> itemsToRemove = new ArrayList<>();

        if (null == list ||
                0 == list.size()) {
            return list;
        }

        for (int i = 0; i < list.size(); ++i) {
            CellRef ref = list.get(i);
            Article article = ref.article;
            if (null != article && article.mDropped == true) {
                itemsToRemove.add(ref);
            }
        }

        list.removeAll(itemsToRemove);

        return list;
    }
}
