package com.ss.android.application.app.mine.locale;

import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.ss.android.article.pagenewark.R;

/**
 * Epoxy model of one language row (what Epoxy's processor would generate from
 * LocaleSettingViewModel): each setter calls onMutation, so a model already added cannot change.
 */
public class LocaleItemModel extends LocaleSettingViewModel {

    @Override
    protected int getDefaultLayout() {
        return R.layout.locale_setting_item;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public LocaleItemModel id(CharSequence key) {
        // Returns this subclass, so calls can chain on into the setters below.
        super.id(key);
        return this;
    }

    public LocaleItemModel title(String title) {
        // Called before the field changes, so a model already added throws instead of changing
        // silently.
        onMutation();
        this.title = title;
        return this;
    }

    public LocaleItemModel checked(boolean checked) {
        onMutation();
        this.checked = checked;
        return this;
    }

    public LocaleItemModel clickListener(OnModelClickListener<LocaleItemModel, Holder> listener) {
        onMutation();
        // Wrapped so Epoxy hands the listener this model and its holder. null removes the
        // listener.
        this.clickListener = listener == null ? null : new WrappedEpoxyModelClickListener<>(listener);
        return this;
    }

    /** Rows differ by title and check mark, so a row whose mark moved is bound again. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocaleItemModel) || !super.equals(o)) {
            return false;
        }
        LocaleItemModel that = (LocaleItemModel) o;
        // The listener is compared only by presence, so a new listener each build does not rebind
        // an unchanged row.
        return checked == that.checked && (title == null ? that.title == null : title.equals(that.title))
                && (clickListener == null) == (that.clickListener == null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with the listener again by presence, so equal models
        // hash alike.
        int result = super.hashCode();
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        return 31 * result + (clickListener != null ? 1 : 0);
    }
}
