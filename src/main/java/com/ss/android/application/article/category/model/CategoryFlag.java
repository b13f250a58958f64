/*
 * Holds one public, mutable enabled flag set at construction.
 */
package com.ss.android.application.article.category.model;

/**
 * Flag for category
 */
public class CategoryFlag {
    public boolean enabled;

    public CategoryFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
