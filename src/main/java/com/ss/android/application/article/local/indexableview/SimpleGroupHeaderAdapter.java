package com.ss.android.application.article.local.indexableview;

import java.util.List;

/** A header section left out of the index bar, whose rows look like the adapter's own. */
public class SimpleGroupHeaderAdapter<T extends IndexableEntity> extends GroupHeaderAdapter<T> {
    public SimpleGroupHeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        super(adapter, index, title, items);
    }
}
