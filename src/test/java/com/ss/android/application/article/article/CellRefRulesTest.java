package com.ss.android.application.article.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.utils.kit.cache.MemoryCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The article model's rules the feed and the detail pages rest on: block cells, sub-cells, list merging and the shared article cache. */
@RunWith(RobolectricTestRunner.class)
public class CellRefRulesTest {
    /**
     * group_id and item_id are both set to id, so cells built with the same id count as the same
     * article when lists are merged.
     */
    private static String article(long id, String title) {
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,\"title\":\"" + title + "\"}";
    }

    private static CellRef row(long id, String title) throws Exception {
        CellRef cell = new CellRef(0, "all", "all", 1765500300L);
        assertTrue(CellRef.extractArticle(cell, new JSONObject(article(id, title))));
        return cell;
    }

    @Test
    public void blockAndSubCellParsing() throws Exception {
        CellRef block = new CellRef(11, "all", "all", 0L);
        assertTrue(CellRef.parseByType(block, new JSONObject("{\"id\":7,\"sub_style\":3,\"loadmore_category\":\"more\",\"items\":["
                + article(1, "a") + ",{\"cell_type\":5,\"ad_id\":3}," + article(2, "b") + "]}")));
        // only the article items make the block's list; a style-3 block needs three of them
        assertEquals(2, block.items.size());
        assertEquals("b", block.items.get(1).article.mTitle);
        // sub_style 3 with only two article items ends as subStyle 2.
        assertEquals(2, block.subStyle);
        assertEquals("more", block.loadMoreCategory);

        CellRef group = new CellRef(21, "all", "all", 99L);
        assertTrue(CellRef.parseByType(group, new JSONObject("{\"id\":8,\"items\":[" + article(3, "c") + "," + article(4, "d") + "]}")));
        assertEquals(2, group.cellList.size());
        // Sub-cells take the group's behot time (99) instead of the one in their own JSON.
        assertEquals(99L, group.cellList.get(0).behotTime);

        CellRef broken = new CellRef(21, "all", "all", 0L);
        // A group without items fails to parse and returns false.
        assertEquals(false, CellRef.parseByType(broken, new JSONObject("{\"id\":9}")));
    }

    @Test
    public void mergingDropsKnownCellsAndSharesOneArticlePerKey() throws Exception {
        CellRef old1 = row(11, "old");
        CellRef keyless = new CellRef(5, "all", "all", 0L);
        // Example: old [11] merged with new [11 "again", 12, keyless] gives [12, keyless]. 11 is
        // known and dropped, the old cell is not returned, and a cell with no article key is kept.
        List<CellRef> merged = CellRefListUtils.mergeCellLists(new ArrayList<>(Arrays.asList(old1)),
                new ArrayList<>(Arrays.asList(row(11, "again"), row(12, "new"), keyless)));
        assertEquals(2, merged.size());
        assertEquals("new", merged.get(0).article.mTitle);
        assertSame(keyless, merged.get(1));

        MemoryCache<String, Article> cache = new MemoryCache<>();
        CellRef first = CellRefListUtils.mergeWithCache(cache, Arrays.asList(row(13, "v1"))).get(0);
        // The second merge with key 13 reuses the cached Article object and overwrites its title
        // with v2. The extra block cell does not change the first result.
        CellRef second = CellRefListUtils.mergeWithCache(cache, Arrays.asList(row(13, "v2"), new CellRef(11, "all", "all", 0L))).get(0);
        assertSame(first.article, second.article);
        assertEquals("v2", first.article.mTitle);
    }
}
