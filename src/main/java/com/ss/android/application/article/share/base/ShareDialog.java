/*
 * Abstract base for share dialogs built through a fluent Builder: the constructor copies the
 * context, theme, outside-touch cancel flag and dismiss listener from the builder. onCreate fixes
 * the order of the subclass hooks: it sets the layout from getLayoutId, then calls bindData, then
 * initViews.
 */
package com.ss.android.application.article.share.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public abstract class ShareDialog<Y extends ShareDialog.Builder> extends Dialog {

    public interface DismissListener {
        void onDismiss();
    }

    protected Context context;
    protected boolean cancelableOnTouch;
    protected DismissListener dismissListener;
    protected int dialogStyle = 0;

    protected ShareDialog(Y builder) {
        // builder.context must be set before build; styleRes stays 0 when setStyle was not called,
        // which Dialog takes as its default theme.
        super(builder.context, builder.styleRes);
        this.context = builder.context;
        this.cancelableOnTouch = builder.cancelable;
        this.dismissListener = builder.dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(cancelableOnTouch);
        // bindData runs before initViews, so any state it sets is already in place when the views
        // are set up.
        bindData();
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Called only when the Builder set a dismiss listener.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    protected abstract void initViews();

    protected abstract void bindData();

    protected abstract int getLayoutId();

    /**
     * Each setter returns this cast to T, so chained calls keep the concrete builder type up to
     * build. cancelable starts true and has no setter here; only subclasses can change the
     * protected field.
     */
    public abstract static class Builder<T extends Builder, V extends ShareDialog> {
        protected Context context;
        protected int styleRes;
        protected boolean cancelable = true;
        protected DismissListener dismissListener;

        public T setContext(Context context) {
            this.context = context;
            return (T) this;
        }

        public T setStyle(int styleRes) {
            this.styleRes = styleRes;
            return (T) this;
        }

        public T setOnDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return (T) this;
        }

        public abstract V build();
    }
}
