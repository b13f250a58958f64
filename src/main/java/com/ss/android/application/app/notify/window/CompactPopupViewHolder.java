/*
 * Fills the compact popup layout used for style 2 with content text, an optional source line and a
 * large image. Taps on the whole root view go to the action listener, and a separate button goes
 * to the dismiss listener. The base constructor calls findViews, bindData and bindListeners in
 * that order.
 */
package com.ss.android.application.app.notify.window;

import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;

public class CompactPopupViewHolder extends PopupWindowView.BasePopupViewHolder {
    private ImageView largeImage;
    private ImageView dismissButton;
    private TextView contentText;
    private TextView sourceText;

    protected CompactPopupViewHolder(PopupWindowView.PopupParams params) {
        super(params);
    }

    @Override
    protected void findViews() {
        largeImage = (ImageView) rootView.findViewById(R.id.notify_pop_large_image);
        dismissButton = (ImageView) rootView.findViewById(R.id.notify_pop_dismiss_btn);
        contentText = (TextView) rootView.findViewById(R.id.notify_pop_content_tv);
        sourceText = (TextView) rootView.findViewById(R.id.notify_pop_source_tv);
    }

    @Override
    protected void bindData() {
        setTextOrFallback(contentText, params.text);
        // The source line is made visible only when the source is non-empty; otherwise it keeps
        // the visibility set in the layout.
        setVisibleText(sourceText, params.source);
        largeImage.setImageBitmap(params.bitmap);

    }

    @Override
    protected void bindListeners() {
        rootView.setOnClickListener(params.actionListener);
        dismissButton.setOnClickListener(params.dismissListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notify_popup_window_v2;
    }
}
