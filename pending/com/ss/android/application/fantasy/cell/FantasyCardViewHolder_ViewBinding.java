package com.ss.android.application.fantasy.cell;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.facebook.ads.R;
import com.ss.android.uilib.base.SSImageView;

public class FantasyCardViewHolder_ViewBinding implements Unbinder {

    private FantasyCardViewHolder target;

    /**
     * Looks up each bound view in source by id and assigns it to the matching field on target.
     */
    public FantasyCardViewHolder_ViewBinding(FantasyCardViewHolder target, View source) {
        this.target = target;

        target.image = butterknife.internal.Utils.a(source, R.id.image, "field 'image'",
                SSImageView.class);
        target.title = butterknife.internal.Utils.a(source, R.id.title, "field 'title'",
                TextView.class);
        target.time = butterknife.internal.Utils.a(source, R.id.time, "field 'time'",
                TextView.class);
        target.text = butterknife.internal.Utils.a(source, R.id.text, "field 'text'",
                TextView.class);
        // The button id comes from a different R class than the other four views, so the layout
        // must use that id for the button.
        target.button = butterknife.internal.Utils.a(source, com.facebook.R.id.button,
                "field 'button'", Button.class);
    }
}
