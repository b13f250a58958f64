/*
 * Pairs an int count with a string label in public, mutable fields.
 */
package com.ss.android.application.article.feed.model;

public class IntStringPair {
    public int count;
    public String label;

    public IntStringPair(int count, String label) {
        this.count = count;
        this.label = label;
    }

}
