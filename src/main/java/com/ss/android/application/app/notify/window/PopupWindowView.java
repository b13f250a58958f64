package com.ss.android.application.app.notify.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.notify.push.PushMessage;

/**
 * wrap of popup window view, which is constructed by
 * PopupBuilder, provides #{getView} to implement trailing logic.
 */

public class PopupWindowView {

    private BasePopupViewHolder viewHolder;

    protected PopupWindowView(PopupParams popupParams) {
        createViewHolder(popupParams);
    }

    /**
     * create holder based on popupParams and forward real work to it.
     * @param popupParams the parameters builder provided
     */
    private void createViewHolder(PopupParams popupParams) {
        // style 2 is the compact layout
        if (popupParams.style != 2) {
            viewHolder = new DefaultPopupViewHolder(popupParams);
        } else {
            viewHolder = new CompactPopupViewHolder(popupParams);
        }
    }

    /**
     * get view of implement
     * @return the view that inflated from resource
     */
    public View getView() {
        return viewHolder == null ? null : viewHolder.getView();
    }

    /**
     * {@code PopupParams} helps you adapt to different resource layout, such as
     * different messages linked to different layouts, to abstract the complicated work
     * in client code.
     * <p>
     * {@code PopupWindowView#getView} return the view of {@code BasePopupViewHolder} of
     * different styles.
     */
    protected static class PopupParams {
        Bitmap bitmap;
        int icon;
        String text;
        String title;
        int style;
        String source;
        View.OnClickListener dismissListener;
        View.OnClickListener configListener;
        View.OnClickListener actionListener;
        Context context;
    }

    /**
     * client use builder to construct a {@code PopupWindowView} easily,
     * <p>
     * for example:<br>
     * {@code
     * PopupWindowView.PopupBuilder builder = new PopupWindowView.PopupBuilder(context);
     * builder.setText("hello").setTitle("title").setBitmap(bitmap);
     * PopupWindowView windowView = builder.build();
     * windowView.getView(); // get the corresponding view
     * }
     */
    public static class PopupBuilder {
        private PopupParams params;

        public PopupBuilder(Context context) {
            params = new PopupParams();
            // Only the application context is kept, so the built view never holds an activity.
            params.context = context.getApplicationContext();
        }

        public PopupWindowView build() {
            return new PopupWindowView(params);
        }

        public PopupBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public PopupBuilder setText(String text) {
            params.text = text;
            return this;
        }

        public PopupBuilder setBitmap(Bitmap bitmap) {
            params.bitmap = bitmap;
            return this;
        }

        public PopupBuilder setIcon(int resId) {
            params.icon = resId;
            return this;
        }

        public PopupBuilder setStyle(int style) {
            params.style = style;
            return this;
        }

        public PopupBuilder setSource(String source) {
            params.source = source;
            return this;
        }

        /**
         * set the listener bound to the dismiss button.
         * @param dismissListener the listener to be bound to concrete operation
         * @return the current builder itself
         */
        public PopupBuilder setDismissListener(View.OnClickListener dismissListener) {
            params.dismissListener = dismissListener;
            return this;
        }

        public PopupBuilder setActionListener(View.OnClickListener actionListener) {
            params.actionListener = actionListener;
            return this;
        }

        public PopupBuilder setConfigListener(View.OnClickListener configListener) {
            params.configListener = configListener;
            return this;
        }
    }

    /**
     * the base holder to be extended by different holder.
     */
    public abstract static class BasePopupViewHolder {
        protected PopupParams params;
        protected View rootView;
        protected Context context;

        /**
         * Template order: inflate, then find views, then bind data, then bind listeners;
         * subclasses must not need their fields set before super() returns.
         */
        public BasePopupViewHolder(PopupParams params) {
            this.params = params;
            this.context = params.context;
            // Inflated with no parent, so root layout params come from the dialog window instead.
            rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            findViews();
            bindData();
            bindListeners();
        }

        public View getView() {
            return rootView;
        }

        protected abstract int getLayoutId();

        protected abstract void findViews();
        protected abstract void bindData();                    // bind data to views
        protected abstract void bindListeners();               // bind listeners to related operations on views

        /**
         * Null or empty text leaves the view unchanged; if HTML parsing throws, the raw text is
         * used.
         */
        protected void setTextOrFallback(TextView textView, String text) {
            if (textView == null || TextUtils.isEmpty(text)) {
                return;
            }
            try {
                textView.setText(PushMessage.parseHtml(text));
            } catch (Exception e) {
                textView.setText(text);
            }
        }

        /**
         * Like setTextOrFallback, but also makes the view visible; on a parse failure the text is
         * set without changing visibility.
         */
        protected void setVisibleText(TextView textView, String text) {
            if (textView == null || TextUtils.isEmpty(text)) {
                return;
            }
            try {
                textView.setText(PushMessage.parseHtml(text));
                textView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                textView.setText(text);
            }
        }
    }

}
