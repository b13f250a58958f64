/*
 * Plain holder pairing a label with an index; it has no behaviour.
 */
package com.ss.android.application.article.feed;

public class FeedPairHolder {
    public String mLabel;
    public int mIndex;
}
