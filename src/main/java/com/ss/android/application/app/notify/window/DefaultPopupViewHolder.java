/*
 * Fills the default popup layout, used for every style other than 2, with a title, content, an
 * icon, and either a large image or an empty-image placeholder. It also attaches the dismiss,
 * action and config listeners. The base constructor runs findViews, bindData and bindListeners in
 * that order, so views are found before any data or listener touches them.
 */
package com.ss.android.application.app.notify.window;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class DefaultPopupViewHolder extends PopupWindowView.BasePopupViewHolder {

    /**
     * These fields get their values while the superclass constructor runs. They have no
     * initializers, so nothing resets them after that constructor returns.
     */
    private View floatView;
    private TextView dismissButton;
    private ImageView iconView;
    private TextView emptyImage;
    private ImageView largeImage;
    private TextView actionButton;
    private TextView configButton;
    private View contentContainer;
    private TextView titleView;
    private TextView contentView;

    protected DefaultPopupViewHolder(PopupWindowView.PopupParams params) {
        super(params);
    }

    @Override
    protected void findViews() {
        floatView = rootView.findViewById(R.id.float_view);

        dismissButton = rootView.findViewById(R.id.btn_dismiss);
        actionButton = rootView.findViewById(R.id.btn_action);
        configButton = rootView.findViewById(R.id.btn_config);
        emptyImage = rootView.findViewById(R.id.empty_image);
        largeImage = rootView.findViewById(R.id.large_image);
        iconView = rootView.findViewById(R.id.icon);
        titleView = rootView.findViewById(R.id.title);
        contentView = rootView.findViewById(R.id.content);
        contentContainer = rootView.findViewById(R.id.content_container);
    }

    @Override
    protected void bindData() {
        setTextOrFallback(contentView, params.text);

        // A null or empty title falls back to the app name.
        if (!StringUtils.isEmpty(params.title)) {
            titleView.setText(params.title);
        } else {
            titleView.setText(context.getString(R.string.app_name));
        }

        // Exactly one of the large image and the placeholder is visible, chosen by whether a
        // bitmap was supplied.
        if (params.bitmap != null) {
            ViewUtils.setVisibilitySafely(largeImage, View.VISIBLE);
            ViewUtils.setVisibilitySafely(emptyImage, View.GONE);
            largeImage.setImageBitmap(params.bitmap);
        } else {
            ViewUtils.setVisibilitySafely(largeImage, View.GONE);
            ViewUtils.setVisibilitySafely(emptyImage, View.VISIBLE);
        }

        // An icon id of 0, which is the builder's default, leaves the layout's own icon in place.
        if (params.icon > 0) {
            iconView.setImageResource(params.icon);
        }
    }

    @Override
    protected void bindListeners() {
        dismissButton.setOnClickListener(params.dismissListener);
        actionButton.setOnClickListener(params.actionListener);
        configButton.setOnClickListener(params.configListener);

        // The float view and the content container send taps to the same action listener as the
        // action button, so tapping the card body works like pressing that button.
        floatView.setOnClickListener(params.actionListener);
        contentContainer.setOnClickListener(params.actionListener);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.notify_popup_window;
    }
}
