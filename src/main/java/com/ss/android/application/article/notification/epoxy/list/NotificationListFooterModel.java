/*
 * Epoxy model for the notification list footer, whose view is built in code rather than inflated
 * from a layout. It carries a status int and a FooterLoadMoreListener, and both are passed to
 * NotificationListFooter on bind. The two-argument bind sends only what changed against the
 * previous footer model. unbind removes the listener from the view. equals and hashCode treat each
 * listener only as present or absent.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import java.util.BitSet;

public class NotificationListFooterModel extends EpoxyModel<NotificationListFooter>
        implements GeneratedModel<NotificationListFooter> {

    @Override
    public void handlePostBind(NotificationListFooter notificationListFooter, int position) {
        if (this.boundListener != null) {
            this.boundListener.onModelBound(this, notificationListFooter, position);
        }
    }

    @Override
    public int getSpanSize(int spanCount, int position, int itemCount) {
        return spanCount;
    }

    private OnModelBoundListener<NotificationListFooterModel, NotificationListFooter> boundListener;
    private OnModelUnboundListener<NotificationListFooterModel, NotificationListFooter> unboundListener;
    /**
     * Bit 0 marks status and bit 1 the load-more listener as assigned. Neither bit is read in this
     * class.
     */
    private final BitSet assignedFields = new BitSet(2);
    private int status = 0;
    private FooterLoadMoreListener loadMoreListener = null;

    @Override
    public void bind(NotificationListFooter notificationListFooter) {
        super.bind(notificationListFooter);
        notificationListFooter.setLoadMoreListener(this.loadMoreListener);
        notificationListFooter.setStatus(this.status);
    }

    @Override
    public void bind(NotificationListFooter notificationListFooter, EpoxyModel epoxyModel) {
        if (epoxyModel instanceof NotificationListFooterModel) {
            NotificationListFooterModel notificationListFooterModel = (NotificationListFooterModel) epoxyModel;
            super.bind(notificationListFooter);
            if ((this.loadMoreListener == null) != (notificationListFooterModel.loadMoreListener == null)) {
                notificationListFooter.setLoadMoreListener(this.loadMoreListener);
            }
            if (this.status != notificationListFooterModel.status) {
                notificationListFooter.setStatus(this.status);
                return;
            }
            return;
        }
        bind(notificationListFooter);
    }

    public NotificationListFooterModel setBoundListener(OnModelBoundListener<NotificationListFooterModel, NotificationListFooter> listener) {
        onMutation();
        this.boundListener = listener;
        return this;
    }

    @Override
    public void unbind(NotificationListFooter notificationListFooter) {
        super.unbind(notificationListFooter);
        if (this.unboundListener != null) {
            this.unboundListener.onModelUnbound(this, notificationListFooter);
        }
        notificationListFooter.setLoadMoreListener(null);
    }

    public NotificationListFooterModel setStatus(int status) {
        this.assignedFields.set(0);
        onMutation();
        this.status = status;
        return this;
    }

    /**
     * Same order as setStatus: mark bit 1, call onMutation, store, return this.
     */
    public NotificationListFooterModel setLoadMoreListener(FooterLoadMoreListener listener) {
        this.assignedFields.set(1);
        onMutation();
        this.loadMoreListener = listener;
        return this;
    }

    public NotificationListFooterModel id(long id) {
        super.id(id);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NotificationListFooterModel)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        NotificationListFooterModel notificationListFooterModel = (NotificationListFooterModel) obj;
        if ((this.boundListener == null) != (notificationListFooterModel.boundListener == null)) {
            return false;
        }
        if ((this.unboundListener == null) != (notificationListFooterModel.unboundListener == null)) {
            return false;
        }
        if (this.status != notificationListFooterModel.status) {
            return false;
        }
        return (this.loadMoreListener == null) == (notificationListFooterModel.loadMoreListener == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 31 + (this.boundListener != null ? 1 : 0);
        result = result * 31 + (this.unboundListener != null ? 1 : 0);
        result = result * 31 + this.status;
        result = result * 31 + (this.loadMoreListener != null ? 1 : 0);
        return result;
    }

    @Override
    protected int getViewType() {
        return 0;
    }

    @Override
    protected NotificationListFooter buildView(ViewGroup viewGroup) {
        // Width -1 and height -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so the footer
        // fills the row width and wraps its content.
        NotificationListFooter object = new NotificationListFooter(viewGroup.getContext());
        object.setLayoutParams(new ViewGroup.MarginLayoutParams(-1, -2));
        return object;
    }


    @Override
    public String toString() {
        return "NotificationListFooterModel_{status_Int=" + this.status + ", loadMoreListener_FooterLoadMoreListener=" + this.loadMoreListener + "}" + super.toString();
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, NotificationListFooter object, int position) {

    }
}
