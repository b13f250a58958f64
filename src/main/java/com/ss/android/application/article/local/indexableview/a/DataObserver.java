package com.ss.android.application.article.local.indexableview.a;

/**
 * Base class for objects that observe data changes.
 */
public class DataObserver {
    public DataObserver() {
    }

    public void onChanged() {
        // Do nothing
    }

    /**
     * Receives the position passed to DataObservable.onItemChanged, unchecked against any range.
     */
    public void onItemChanged(int position) {
    }
}
