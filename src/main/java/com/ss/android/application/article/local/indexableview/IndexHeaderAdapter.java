package com.ss.android.application.article.local.indexableview;

import java.util.ArrayList;
import java.util.List;

/**
 * A section shown above the indexed items, under its own title; its index key also stands in the
 * side index bar.
 */
public abstract class IndexHeaderAdapter<T extends IndexableEntity> {
    final IndexableAdapter<T> adapter;
    final String index;
    final String title;
    /**
     * A copy of the constructor's list, empty for null. The layout reads these fields on each
     * rebuild, so changes show only after the next one.
     */
    final List<T> items = new ArrayList<>();

    protected IndexHeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        this.adapter = adapter;
        this.index = index;
        this.title = title;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Whether the section's key stands in the side index bar. */
    boolean isIndexed() {
        return true;
    }
}
