/*
 * Holds a row with nothing to bind, used for dividers and blank spacing.
 */
package com.ss.android.application.app.me.holder;

import android.view.View;

public class MeDividerHolder extends MeViewHolder {
    public MeDividerHolder(View v) {
        super(v);
    }

    @Override
    public void bind() {

    }
}
