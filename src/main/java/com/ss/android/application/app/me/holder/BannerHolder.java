/*
 * Holds the banner image row of the Me list and exposes the image view for callers to fill.
 */
package com.ss.android.application.app.me.holder;

import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.base.SSImageView;

public class BannerHolder extends MeViewHolder {
    public SSImageView banner;

    public BannerHolder(View v) {
        super(v);
        banner = v.findViewById(R.id.banner);
    }

    @Override
    public void bind() {
    }
}
