package com.ss.android.application.app.debug;

import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

/**
 * A debug page's text row: its text, and the click that runs its action.
 */
public abstract class DebugTextViewModel extends EpoxyModelWithHolder<DebugTextViewModel.Holder> {
    /**
     * Package-private so the DebugTextModel subclass can set them.
     */
    String text;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        holder.text.setText(text);
        // Set on every bind, so a null listener clears the click left by a reused holder.
        holder.text.setOnClickListener(clickListener);
    }

    public static class Holder extends EpoxyHolder {
        TextView text;

        @Override
        protected void bindView(View itemView) {
            text = (TextView) itemView;
        }
    }
}
