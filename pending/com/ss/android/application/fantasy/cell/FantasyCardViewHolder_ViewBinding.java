/*
 * Finds the five views of FantasyCardViewHolder in a source view by id and stores them in the
 * holder's fields, and clears them again on unbind. If a view is missing or has the wrong type,
 * the constructor fails, and the quoted field name appears in the message.
 */
package com.ss.android.application.fantasy.cell;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.facebook.ads.R;
import com.ss.android.uilib.base.SSImageView;

public class FantasyCardViewHolder_ViewBinding implements Unbinder {

    private FantasyCardViewHolder target;

    public FantasyCardViewHolder_ViewBinding(FantasyCardViewHolder target, View source) {
        this.target = target;

        target.image = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.image, "field 'image'",
                SSImageView.class);
        target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'",
                TextView.class);
        target.time = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.time, "field 'time'",
                TextView.class);
        target.text = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text, "field 'text'",
                TextView.class);
        target.button = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button,
                "field 'button'", Button.class);
    }

    @Override
    public void unbind() {
        FantasyCardViewHolder target = this.target;
        // A binding can be cleared only once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.image = null;
        target.title = null;
        target.time = null;
        target.text = null;
        target.button = null;
    }
}
