/*
 * Compound row for an ad's body text, source, call-to-action and a pop icon. The constructors
 * inflate a fixed layout into this LinearLayout and cache the four child views, and the setters
 * forward text, visibility and click listeners to them.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSTextView;

public class TTAdInfoLayout extends LinearLayout {
    private static final String logTag = TTAdInfoLayout.class.getSimpleName();
    private SSTextView bodyText;
    private SSTextView sourceText;
    private SSTextView callToAction;
    private IconFontImageView popIcon;
    private Context context;

    public TTAdInfoLayout(Context context) {
        this(context, null);
    }

    public TTAdInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be stored before initViews, which inflates with it.
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout here, so the returned view is this
        // layout and the lookups search its new children.
        View view = inflater.inflate(R.layout.tt_ad_info_layout, this);

        bodyText = (SSTextView) view.findViewById(R.id.body);
        // The source view id comes from a different R class than the other three.
        sourceText = (SSTextView) view.findViewById(com.ss.android.ad.mopub.R.id.source);
        popIcon = (IconFontImageView) view.findViewById(R.id.pop_icon);
        callToAction = (SSTextView) view.findViewById(R.id.call_to_action);
    }

    public void setBodyText(String bodyText) {
        this.bodyText.setText(bodyText);
    }

    public void setSourceText(String sourceText) {
        this.sourceText.setText(sourceText);
    }

    public void setCallToActionClickListener(OnClickListener callToActionClickListener) {
        this.callToAction.setOnClickListener(callToActionClickListener);
    }

    public void setCallToActionVisible(boolean isCallToActionVisible) {
        // Uses GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        this.callToAction.setVisibility(isCallToActionVisible ? View.VISIBLE : View.GONE);
    }

    public void setCallToActionText(String callToActionText) {
        this.callToAction.setText(callToActionText);
    }

    public void setPaddingVertical(int verticalPadding) {
        // Applies the same value to top and bottom and keeps the current left and right padding.
        setPadding(getPaddingLeft(), verticalPadding, getPaddingRight(), verticalPadding);
    }

    public void setPopIconClickListener(OnClickListener popIconClickListener) {
        this.popIcon.setOnClickListener(popIconClickListener);
    }
}
