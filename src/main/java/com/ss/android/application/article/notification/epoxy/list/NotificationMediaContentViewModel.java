/*
 * Epoxy model that carries the data for one notification row and copies it onto a
 * NotificationMediaContentView. Each setter marks its field in assignedFields, calls onMutation
 * and returns the model, so calls can be chained. bind(view) copies every value onto the view,
 * while bind(view, previousModel) re-applies only the values that differ from the previous model.
 * icon and predefinedIcon exclude each other, and the bit that was set decides which one is shown.
 * equals and hashCode compare values but treat listeners only as present or absent, and the row
 * always takes the full span.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.alvabex.buzzvideo.R;

import java.util.BitSet;

public class NotificationMediaContentViewModel extends EpoxyModel<NotificationMediaContentView>
        implements GeneratedModel<NotificationMediaContentView> {
    // Tracks which attributes were set; icon (4) and predefinedIcon (9) exclude each other.
    private final BitSet assignedFields = new BitSet(10);
    /**
     * Fields start as null or 0 until their setter runs; the setters use bit 0 mediaContent, 1
     * text, 2 time, 3 shiningView, 4 icon, 5 iconType, 6 contentListener, 7 avatarListener, 8
     * status and 9 predefinedIcon.
     */
    private String mediaContent = (String) null;
    private String text;
    private String time;
    private String shiningView;
    private String icon;
    private int iconType = 0;
    private View.OnClickListener contentListener = (View.OnClickListener) null;
    private View.OnClickListener avatarListener = (View.OnClickListener) null;
    private int status = 0;
    private int predefinedIcon = 0;

    @Override
    public EpoxyModel id(long id) {
        // Delegates to setId so the call returns this model type.
        return setId(id);
    }

    @Override
    public void bind(NotificationMediaContentView view) {
        super.bind(view);
        view.setContentListener(this.contentListener);
        view.setShiningView(this.shiningView);
        view.setIconType(this.iconType);
        // A string icon wins only when bit 4 is set; otherwise predefinedIcon is applied, and it
        // is 0 if it was never set.
        if (this.assignedFields.get(4)) {
            view.setIcon(this.icon);
        } else if (this.assignedFields.get(9)) {
            view.setPredefinedIcon(this.predefinedIcon);
        } else {
            view.setPredefinedIcon(this.predefinedIcon);
        }
        view.setMediaContent(this.mediaContent);
        view.setAvatarListener(this.avatarListener);
        view.setStatus(this.status);
        view.setText(this.text);
        view.setTime(this.time);
    }

    @Override
    public void bind(NotificationMediaContentView view, EpoxyModel previousModel) {
        // A previous model of another class gives no basis for comparison, so every value is
        // bound.
        if (!(previousModel instanceof NotificationMediaContentViewModel)) {
            bind(view);
            return;
        }
        NotificationMediaContentViewModel that = (NotificationMediaContentViewModel) previousModel;
        super.bind(view);
        // Listeners are compared only by whether they are null, as in equals, so replacing one
        // non-null listener with another leaves the view's listener unchanged.
        if ((this.contentListener == null) != (that.contentListener == null)) {
            view.setContentListener(this.contentListener);
        }
        if (this.shiningView != null ? !this.shiningView.equals(that.shiningView) : that.shiningView != null) {
            view.setShiningView(this.shiningView);
        }
        if (this.iconType != that.iconType) {
            view.setIconType(this.iconType);
        }
        // Example: the previous model had predefinedIcon 3 (bit 9) and this one has icon "a" (bit
        // 4), so the previous model lacks bit 4 and setIcon runs even though no string is
        // compared.
        if (this.assignedFields.get(4)) {
            if (!that.assignedFields.get(4)) {
                view.setIcon(this.icon);
            } else if (this.icon != null ? !this.icon.equals(that.icon) : that.icon != null) {
                view.setIcon(this.icon);
            }
        } else if (this.assignedFields.get(9)) {
            if (that.assignedFields.get(4) || this.predefinedIcon != that.predefinedIcon) {
                view.setPredefinedIcon(this.predefinedIcon);
            }
        } else if (that.assignedFields.get(4) || that.assignedFields.get(9)) {
            view.setPredefinedIcon(this.predefinedIcon);
        }
        if (this.mediaContent != null ? !this.mediaContent.equals(that.mediaContent) : that.mediaContent != null) {
            view.setMediaContent(this.mediaContent);
        }
        if ((this.avatarListener == null) != (that.avatarListener == null)) {
            view.setAvatarListener(this.avatarListener);
        }
        if (this.status != that.status) {
            view.setStatus(this.status);
        }
        if (this.text != null ? !this.text.equals(that.text) : that.text != null) {
            view.setText(this.text);
        }
        if (this.time != null ? !this.time.equals(that.time) : that.time != null) {
            view.setTime(this.time);
        }
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, NotificationMediaContentView view, int position) {
    }

    @Override
    public void handlePostBind(NotificationMediaContentView view, int position) {
        // Reports the adapter position to the optional bound listener after the view has been
        // bound.
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, view, position);
        }
    }

    public NotificationMediaContentViewModel setBoundListener(
            OnModelBoundListener<NotificationMediaContentViewModel, NotificationMediaContentView>
                    listener) {
        // Setting a bound listener marks no bit; equals and hashCode still see whether one is
        // present.
        onMutation();
        this.boundListener = listener;
        return this;
    }

    private OnModelBoundListener<NotificationMediaContentViewModel, NotificationMediaContentView>
            boundListener;
    private OnModelUnboundListener<NotificationMediaContentViewModel, NotificationMediaContentView>
            unboundListener;

    @Override
    public void unbind(NotificationMediaContentView view) {
        // After notifying the unbound listener, both click listeners are cleared so that a
        // recycled view does not keep this model's listeners.
        super.unbind(view);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, view);
        }
        View.OnClickListener on = (View.OnClickListener) null;
        view.setContentListener(on);
        view.setAvatarListener(on);
    }

    public NotificationMediaContentViewModel setMediaContent(String mediaContent) {
        this.assignedFields.set(0);
        onMutation();
        this.mediaContent = mediaContent;
        return this;
    }

    public NotificationMediaContentViewModel setText(String text) {
        this.assignedFields.set(1);
        onMutation();
        this.text = text;
        return this;
    }

    public NotificationMediaContentViewModel setTime(String time) {
        this.assignedFields.set(2);
        onMutation();
        this.time = time;
        return this;
    }

    public NotificationMediaContentViewModel setShiningView(String shiningView) {
        this.assignedFields.set(3);
        onMutation();
        this.shiningView = shiningView;
        return this;
    }

    public NotificationMediaContentViewModel setIcon(String icon) {
        // Choosing a string icon drops bit 9 and resets predefinedIcon to 0, so equals and
        // hashCode are not affected by an earlier predefined value.
        this.assignedFields.set(4);
        this.assignedFields.clear(9);
        this.predefinedIcon = 0;
        onMutation();
        this.icon = icon;
        return this;
    }

    public NotificationMediaContentViewModel setIconType(int iconType) {
        this.assignedFields.set(5);
        onMutation();
        this.iconType = iconType;
        return this;
    }

    public NotificationMediaContentViewModel setContentListener(View.OnClickListener contentListener) {
        this.assignedFields.set(6);
        onMutation();
        this.contentListener = contentListener;
        return this;
    }

    public NotificationMediaContentViewModel setAvatarListener(View.OnClickListener avatarListener) {
        this.assignedFields.set(7);
        onMutation();
        this.avatarListener = avatarListener;
        return this;
    }

    public NotificationMediaContentViewModel setStatus(int status) {
        this.assignedFields.set(8);
        onMutation();
        this.status = status;
        return this;
    }

    public NotificationMediaContentViewModel setPredefinedIcon(int predefinedIcon) {
        // The mirror of setIcon: bit 4 is cleared and icon is nulled.
        this.assignedFields.set(9);
        this.assignedFields.clear(4);
        this.icon = (String) null;
        onMutation();
        this.predefinedIcon = predefinedIcon;
        return this;
    }

    public NotificationMediaContentViewModel setId(long id) {
        super.id(id);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout that Epoxy inflates for this model when no other layout is given.
        return R.layout.notification_view;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NotificationMediaContentViewModel)) {
            return false;
        }
        // The base class comparison runs before any field is compared.
        if (!super.equals(o)) {
            return false;
        }
        NotificationMediaContentViewModel that = (NotificationMediaContentViewModel) o;
        if ((this.boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((this.unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        if (this.mediaContent != null ? !this.mediaContent.equals(that.mediaContent) : that
                .mediaContent != null) {
            return false;
        }
        if (this.text != null ? !this.text.equals(that.text) : that.text != null) {
            return false;
        }
        if (this.time != null ? !this.time.equals(that.time) : that.time != null) {
            return false;
        }
        if (this.shiningView != null ? !this.shiningView.equals(that.shiningView) : that
                .shiningView != null) {
            return false;
        }
        if (this.icon != null ? !this.icon.equals(that.icon) : that.icon != null) {
            return false;
        }
        if (this.iconType != that.iconType) {
            return false;
        }
        if ((this.contentListener == null) != (that.contentListener == null)) {
            return false;
        }
        if ((this.avatarListener == null) != (that.avatarListener == null)) {
            return false;
        }
        if (this.status != that.status) {
            return false;
        }
        return this.predefinedIcon == that.predefinedIcon;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Listeners add 1 or 0 here, in step with equals comparing them by presence only.
        result = 31 * result + (this.boundListener != null ? 1 : 0);
        result = 31 * result + (this.unboundListener != null ? 1 : 0);
        result = 31 * result + (this.mediaContent != null ? this.mediaContent.hashCode() : 0);
        result = 31 * result + (this.text != null ? this.text.hashCode() : 0);
        result = 31 * result + (this.time != null ? this.time.hashCode() : 0);
        result = 31 * result + (this.shiningView != null ? this.shiningView.hashCode() : 0);
        result = 31 * result + (this.icon != null ? this.icon.hashCode() : 0);
        result = 31 * result + this.iconType;
        result = 31 * result + (this.contentListener != null ? 1 : 0);
        result = 31 * result + (this.avatarListener != null ? 1 : 0);
        result = 31 * result + this.status;
        // Ints enter the hash directly; for example status 2 adds 2 at its step before the
        // remaining multiplications by 31.
        return 31 * result + this.predefinedIcon;
    }

    @Override
    public String toString() {
        // Lists every value and then appends the base class text.
        return "NotificationMediaContentViewModel_{" + "mediaContent_String=" + this.mediaContent +
                ", " + "text_String=" + this.text + ", " + "time_String=" + this.time + ", " +
                "shiningView_String=" + this.shiningView + ", " + "icon_String=" + this.icon + ", "
                + "iconType_Int=" + this.iconType + ", " + "contentListener_OnClickListener=" +
                this.contentListener + ", " + "avatarListener_OnClickListener=" + this
                .avatarListener + ", " + "status_Int=" + this.status + ", " +
                "predefinedIcon_Int=" + this.predefinedIcon + "}" + super.toString();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the whole span count makes the row fill a grid row; with 2 spans it returns 2.
        return totalSpanCount;
    }
}
