package com.ss.android.application.app.debug;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.ss.android.article.pagenewark.R;

/**
 * Epoxy model of a debug text row (what Epoxy's processor would generate from DebugTextViewModel):
 * each setter calls onMutation, so a model already added cannot change.
 */
public class DebugTextModel extends DebugTextViewModel {

    @Override
    protected int getDefaultLayout() {
        return R.layout.debug_text_item;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public DebugTextModel id(long id) {
        // Returns this type, so id can be chained with text and clickListener.
        super.id(id);
        return this;
    }

    public DebugTextModel text(String text) {
        onMutation();
        this.text = text;
        return this;
    }

    public DebugTextModel clickListener(OnModelClickListener<DebugTextModel, Holder> listener) {
        onMutation();
        // The Epoxy listener is wrapped into a plain click listener. Null removes the click.
        this.clickListener = listener == null ? null : new WrappedEpoxyModelClickListener<>(listener);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DebugTextModel) || !super.equals(o)) {
            return false;
        }
        DebugTextModel that = (DebugTextModel) o;
        // Listeners are compared only by presence. Swapping one listener for another counts as no
        // change.
        return (text == null ? that.text == null : text.equals(that.text))
                && (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        // Hashes the listener's presence only, to match equals.
        return 31 * result + (clickListener != null ? 1 : 0);
    }
}
