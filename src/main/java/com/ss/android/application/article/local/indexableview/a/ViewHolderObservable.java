package com.ss.android.application.article.local.indexableview.a;

import android.database.Observable;

/**
 * Helper class to manage registered observers.
 */
public class ViewHolderObservable extends Observable<TypedWrapper> {
    public ViewHolderObservable() {
        super();
    }

}
