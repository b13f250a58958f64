/*
 * Relative layout that inflates a swipe hint and picks its text from whether the content is a
 * video and whether related items exist.
 */
package com.ss.android.application.article.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;
import com.ss.android.buzz.locale.util.LocaleUpdaterKt;

public class SwipToRelatedGuide extends RelativeLayout {


    private View guideContainer;
    private TextView guideText;

    public SwipToRelatedGuide(Context context) {
        this(context, null);
    }

    public SwipToRelatedGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipToRelatedGuide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // With this view as the root, the inflated layout is attached and the root is returned.
        // guideContainer therefore refers to this view, and the text lookup searches its children.
        guideContainer = inflate(getContext(), R.layout.swip_to_related_tip_layout, this);
        guideText = (TextView) guideContainer.findViewById(R.id.swipe_to_next_tip);
    }

    public void setGuideText(boolean isVideo, boolean hasRelated) {
        // Applies the current locale to the context before the string resources are resolved.
        LocaleUpdaterKt.updateLocale(getContext());
        if(hasRelated) {
            if(isVideo) {
                guideText.setText(R.string.swipe_to_related_video);
            } else {
                guideText.setText(R.string.swipe_to_related_article);
            }
        } else {
            if(isVideo) {
                guideText.setText(R.string.swipe_to_next_video);
            } else {
                guideText.setText(R.string.swipe_to_next_article);
            }
        }
    }

}
