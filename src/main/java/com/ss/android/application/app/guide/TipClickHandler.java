/*
 * Handles clicks on a tip's close button, confirm button and container: close reports false to the
 * listener, confirm or the container reports true, and in every case the container is hidden.
 */
package com.ss.android.application.app.guide;

import android.view.View;

import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class TipClickHandler implements View.OnClickListener {
    private IconFontImageView closeButton;
    private SSTextView confirmButton;
    private View container;
    private DiscoverTipManager.DiscoverTipListener listener;

    public TipClickHandler(IconFontImageView closeButton, SSTextView confirmButton, View container,
                           DiscoverTipManager.DiscoverTipListener listener) {
        this.closeButton = closeButton;
        this.confirmButton = confirmButton;
        this.container = container;
        this.listener = listener;
    }

    public void setVisible(Boolean result) {
        // GONE rather than INVISIBLE, so the hidden tip takes no layout space.
        ViewUtils.setVisibilitySafely(container, result ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, and clicks from any other view do nothing.
        if (v == closeButton) {
            listener.setVisible(false);
            setVisible(false);
        } else if (v == confirmButton || v == container) {
            listener.setVisible(true);
            setVisible(false);
        }
    }
}
