/*
 * Broadcasts change events to each registered DataObserver while holding the mObservers lock,
 * walking the list from the end so an observer that unregisters itself mid-callback does not shift
 * entries not yet visited.
 */
package com.ss.android.application.article.local.indexableview.a;

import android.database.Observable;

public class DataObservable extends Observable<DataObserver> {

    public DataObservable() {
    }

    public void onChanged() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }

    public void onItemChanged(int position) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemChanged(position);
            }
        }
    }
}
