package com.ss.android.application.article.local.indexableview;

import java.util.List;

/** An indexed header section whose rows look like the adapter's own. */
public class SimpleIndexHeaderAdapter<T extends IndexableEntity> extends IndexHeaderAdapter<T> {
    public SimpleIndexHeaderAdapter(IndexableAdapter<T> adapter, String index, String title, List<T> items) {
        super(adapter, index, title, items);
    }
}
