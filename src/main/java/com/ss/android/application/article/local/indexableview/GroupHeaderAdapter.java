package com.ss.android.application.article.local.indexableview;

import java.util.List;

/** A section shown above the indexed items, under its own title, that the index bar leaves out. */
public abstract class GroupHeaderAdapter<T extends IndexableEntity> extends IndexHeaderAdapter<T> {
    protected GroupHeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        super(adapter, index, title, items);
    }

    /**
     * The section and its title still show and count in the section numbers; only the bar key is
     * left out.
     */
    @Override
    boolean isIndexed() {
        return false;
    }
}
