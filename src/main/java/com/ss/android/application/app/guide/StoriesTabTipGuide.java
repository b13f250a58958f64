/*
 * Shows a bubble on the stories tab with a preview image and a line of text, built on
 * AnchoredViewGuide. show stores the image URL and text and prepares the view. The guide reaches
 * GuideManager only if anchoring to the tab succeeds. canShow fills the text and image, counts a
 * show only when the base class allows it, and always returns true. A tap on the bubble dismisses
 * it with code 1.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.iconfont.IconFontTextView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.string.StringUtils;

public class StoriesTabTipGuide extends AnchoredViewGuide {

    private IconFontImageView arrowIcon;
    private SSImageView previewImage;
    private IconFontTextView textView;
    private String previewUrl;
    private String tipText;

    public StoriesTabTipGuide(Context context, FeedTabItemHolder storiesTab, ViewGroup rootView) {
        super(context, storiesTab, rootView);
    }

    @Override
    protected GuidePosition getPosition() {
        return GuidePosition.BottomTabTip;
    }

    @Override
    protected ViewGroup getGuideView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this.context).inflate(
                R.layout.stories_tab_tip, null);

        // textView and previewImage are assigned only here, so canShow needs this method to have
        // run first.
        textView = (IconFontTextView) view.findViewById(R.id.text);
        previewImage = (SSImageView) view.findViewById(R.id.stories_preview_gif);
        arrowIcon = (IconFontImageView) view.findViewById(R.id.arrow_down);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 marks a tap on the bubble; dismissAt is inherited from AnchoredViewGuide.
                StoriesTabTipGuide.this.dismissAt(1);
            }
        });

        return view;
    }

    /**
     * Both values are stored before prepareView so canShow can read them. GuideManager gets the
     * guide only when anchorTo on the inherited feedItem returns true.
     */
    public void show(String previewUrl, String tipText) {
        this.previewUrl = previewUrl;
        this.tipText = tipText;

        prepareView();

        if (this.anchorTo(feedItem)) {
            GuideManager.getInstance().showGuide(this);
        }
    }

    @Override
    protected boolean canShow() {
        // A null or empty tipText falls back to the stories_tip string resource.
        if (!StringUtils.isEmpty(this.tipText)) {
            textView.setText(this.tipText);
        } else {
            textView.setText(R.string.stories_tip);
        }

        // Loaded before the base check, so the image is requested even when the base refuses. It
        // is centre-cropped, shows the placeholder while loading and caches the source data on
        // disk.
        Glide.with(this.context)
                .load(this.previewUrl)
                .dontAnimate()
                .placeholder(R.drawable.default_simple_image_holder_listpage)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(previewImage);

        // Both branches return true; the base check only decides whether the scheduler's show
        // count is incremented.
        if (!super.canShow()) {
            return true;
        }

        GuideScheduler.getInstance().incrementShowCount();

        return true;
    }

}
