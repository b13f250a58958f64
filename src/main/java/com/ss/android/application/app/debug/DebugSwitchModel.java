package com.ss.android.application.app.debug;

import android.view.View;
import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.ss.android.article.pagenewark.R;

/**
 * Epoxy model of a debug switch row: its text, its state, and the listener that stores a change.
 */
public class DebugSwitchModel extends EpoxyModelWithHolder<DebugSwitchModel.Holder> {
    private String text;
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    protected int getDefaultLayout() {
        return R.layout.debug_switch_item;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // Text is set on every bind, since holders are reused across rows.
        holder.button.setText(text);
        // the listener comes after the state, so binding a row does not report a change
        holder.button.setOnCheckedChangeListener(null);
        holder.button.setChecked(checked);
        // Set after setChecked, so the bind itself does not report a change to the new listener.
        holder.button.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public DebugSwitchModel id(long id) {
        // Overridden only to return this type, so the calls can be chained.
        super.id(id);
        return this;
    }

    public DebugSwitchModel text(String text) {
        // onMutation lets Epoxy reject a change to a model that is already added.
        onMutation();
        this.text = text;
        return this;
    }

    public DebugSwitchModel checked(boolean checked) {
        onMutation();
        this.checked = checked;
        return this;
    }

    public DebugSwitchModel checkedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onMutation();
        this.checkedChangeListener = listener;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DebugSwitchModel) || !super.equals(o)) {
            return false;
        }
        DebugSwitchModel that = (DebugSwitchModel) o;
        // The listener is left out of equality. A changed listener alone does not make Epoxy
        // rebind the row.
        return checked == that.checked && (text == null ? that.text == null : text.equals(that.text));
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal models hash alike.
        int result = super.hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return 31 * result + (checked ? 1 : 0);
    }

    public static class Holder extends EpoxyHolder {
        CompoundButton button;

        @Override
        protected void bindView(View itemView) {
            button = (CompoundButton) itemView;
        }
    }
}
