package com.ss.android.application.article.local.indexableview;

/** An item of an indexed list; its index title decides its section (by first letter) and order. */
public interface IndexableEntity {
    /**
     * A title that is null, empty or starts with a non-letter puts the item under "#".
     */
    String getIndexTitle();

    void setIndexTitle(String title);
}
